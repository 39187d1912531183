/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, one key per setting,
 * each getter supplying its own default when the key is absent. getInstance builds one instance
 * lazily on the application context, and every method reads and writes the single static
 * preferences object that the constructor assigns. Most writers use apply, which writes
 * asynchronously; the backup timestamps and counts, the last non-premium theme and the
 * playlist-backup flag use commit, which writes synchronously. The rate-prompt delay is derived
 * from a stored counter that incrementDelayRateTime raises, and skin unlocks are stored under keys
 * built from a colour's hex form.
 */
package music.technostore.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees the fully
     * constructed instance another thread published.
     */
    private static volatile AppPreferences instance;
    /**
     * Static and shared by every instance; each constructor run replaces it, so the most recently
     * built instance decides which store all instances read and write.
     */
    private static SharedPreferences preferences;

    /**
     * Wraps the default SharedPreferences of the given context in com.zjsoft.simplecache.a_2, so
     * every read and write below goes through that wrapper rather than the default store directly.
     */
    public AppPreferences(Context context) {
        preferences = new com.zjsoft.simplecache.a_2(
                PreferenceManager.getDefaultSharedPreferences(context));

    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from building two instances. The stored
     * instance is built on the application context, not the caller's.
     */
    public final static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null)
                    instance = new AppPreferences(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Registers the wrapper as a change listener on another SharedPreferences, which requires the
     * wrapper to implement that listener interface; a null argument is ignored.
     */
    public void bindPreferences(SharedPreferences obj) {
        if (obj == null) {
            return;
        }

        obj.registerOnSharedPreferenceChangeListener((com.zjsoft.simplecache.a_2) preferences);
    }

    /**
     * The listener is attached to the wrapper, not to the underlying default preferences.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public boolean isAnimationsEnabled() {
        return preferences.getBoolean("toggle_animations", true);
    }

    public boolean isSystemAnimationsEnabled() {
        return preferences.getBoolean("toggle_system_animations", true);
    }

    public boolean isArtistGrid() {
        return preferences.getBoolean("toggle_artist_grid", false);
    }

    public boolean isAlbumGrid() {
        return preferences.getBoolean("toggle_album_grid", false);
    }

    public boolean isHeadphonePause() {
        return preferences.getBoolean("toggle_headphone_pause", true);
    }

    public boolean isScreenLockPlay() {
        return preferences.getBoolean("toggle_screen_lock_play", true);
    }

    public void disableScreenLockPlay() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toggle_screen_lock_play", false);
        editor.apply();
    }

    public boolean isWifiOnly() {
        return preferences.getBoolean("wifi_only", false);
    }

    public void disableWifiOnly() {
        preferences.edit().putBoolean("wifi_only", false).apply();
    }

    /**
     * Default 0 when no start page has been saved.
     */
    public int getStartPageIndex() {
        return preferences.getInt("start_page_index", 0);
    }

    public void setStartPageIndex(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("start_page_index", position);
        editor.apply();
    }

    public boolean isStartPageLastOpened() {
        return preferences.getBoolean("start_page_preference_latopened", true);
    }

    /**
     * Used only by setAlbumSongSortOrder; the write goes through apply.
     */
    private void saveString(String key, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();

    }

    public final String getArtistSortOrder() {
        return preferences.getString("artist_sort_order", "artist_key");
    }

    public final String getAlbumSortOrder() {
        return preferences.getString("album_sort_order", "album_key");
    }

    /**
     * The stored value is a sort-order string; the default sorts by track first and title_key
     * second.
     */
    public final String getAlbumSongSortOrder() {
        return preferences.getString("album_song_sort_order", "track, title_key");
    }

    public void setAlbumSongSortOrder(String sortOrder) {
        saveString("album_song_sort_order", sortOrder);
    }

    public final String getSongSortOrder() {
        return preferences.getString("song_sort_order", "title_key");
    }

    public final boolean isNowPlayingTheme() {
        return preferences.getBoolean("now_playing_theme_value", false);
    }

    public void setNowPlayingTheme(boolean nowPlayingTheme) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("now_playing_theme_value", nowPlayingTheme);
        editor.apply();
    }

    public boolean isShowAutoPlaylist() {
        return preferences.getBoolean("toggle_show_auto_playlist", true);
    }

    public boolean hasRatedUs() {
        return preferences.getBoolean("has_rated_us", false);
    }

    public void setHasRatedUs(boolean has) {
        preferences.edit().putBoolean("has_rated_us", has).apply();
    }

    /**
     * Doubles the multiplier up to 8 and then grows it by 8 per step, then scales by 1800. Counter
     * 1 gives 1 * 1800 = 1800, 2 gives 3600, 3 gives 7200, 4 gives 14400, 5 gives 8 * 2 * 1800 =
     * 28800, 6 gives 8 * 3 * 1800 = 43200.
     */
    public long getRateDelay() {
        long delayLong = getDelayRateTime();
        // Above 4 the formula is 8 * (d - 3), so d = 5 gives 16 and continues from the 8 reached
        // at d = 4.
        if (delayLong > 4) {
            delayLong = (long) (Math.pow(2, (long) 3) * (delayLong - 4 + 1));
        } else {
            delayLong = (long) Math.pow(2, delayLong - 1);
        }
        return delayLong * 60 * 30;
    }

    /**
     * Defaults to 1 and lifts anything below 1 to 1, so getRateDelay never computes a negative
     * power of two.
     */
    private long getDelayRateTime() {
        long time = preferences.getLong("delay_rate_time", 1);
        if (time < 1) time = 1;
        return time;
    }

    /**
     * Increments the clamped value, so a stored 0 or negative becomes 2 rather than 1.
     */
    public void incrementDelayRateTime() {
        long delayRateTime = getDelayRateTime();
        delayRateTime++;
        preferences.edit().putLong("delay_rate_time", delayRateTime).apply();
    }

    public long getLastCheckRatePlayTime() {
        return preferences.getLong("last_check_rate_play_time", 0);
    }

    public void setLastCheckRatePlayTime(long time) {
        preferences.edit().putLong("last_check_rate_play_time", time).apply();
    }

    public long getLastAddedCutoff() {
        return preferences.getLong("last_added_cutoff", 0);
    }

    public void setLastAddedCutoff(long value) {
        preferences.edit().putLong("last_added_cutoff", value).apply();
    }

    public boolean isGesturesEnabled() {
        return preferences.getBoolean("gestures", true);
    }

    /**
     * Stored values are only found under this exact key string; changing any key in this class
     * leaves earlier saved values unread.
     */
    public long getInterstitialShowTime() {
        return preferences.getLong("INTERSTIAL_SHOW_TIME", 0L);
    }

    public void setInterstitialShowTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("INTERSTIAL_SHOW_TIME", time);
        editor.apply();
    }

    public long getPlayingCardShowTime() {
        return preferences.getLong("Playing_Card_Show_Time", 0L);
    }

    public void setPlayingCardShowTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("Playing_Card_Show_Time", time);
        editor.apply();
    }

    /**
     * -1 when no language has been chosen.
     */
    public int getLanguage() {
        return preferences.getInt("Language", -1);
    }

    public void setLanguage(int value) {
        preferences.edit().putInt("Language", value).apply();
    }

    public int getStartVersion() {
        return preferences.getInt("StartVersion", 0);
    }

    public void setStartVersion(int value) {
        preferences.edit().putInt("StartVersion", value).apply();
    }

    /**
     * When nothing is stored, the default is the installed version code read through
     * ContextHolder, so ContextHolder.initialize must have run first or getInstance throws
     * IllegalStateException.
     */
    public int getCurrentVersion() {
        return preferences.getInt("CurrentVersion", DeviceUtils.getVersionCode(ContextHolder.getInstance().getContext()));
    }

    public void setCurrentVersion(int value) {
        preferences.edit().putInt("CurrentVersion", value).apply();
    }

    /**
     * null when no document tree has been saved.
     */
    public String getDocumentTreeUri() {
        return preferences.getString("document_tree_uri", null);
    }

    public void setDocumentTreeUri(String value) {
        preferences.edit().putString("document_tree_uri", value).apply();
    }

    /**
     * True if either the no-ads flag or the VIP flag is set; each is read from its own key.
     */
    public boolean isPremiumUser() {
        return isNoAdUser() || isVipUser();
    }

    public boolean isNoAdUser() {
        return preferences.getBoolean("NoAdUser", false);
    }

    public void setNoAdUser(boolean value) {
        preferences.edit().putBoolean("NoAdUser", value).apply();
    }

    public boolean isVipUser() {
        return preferences.getBoolean("VIP_User", false);
    }

    public void setVipUser(boolean value) {
        preferences.edit().putBoolean("VIP_User", value).apply();
    }

    public void setIgnoreShortFile(boolean value) {
        preferences.edit().putBoolean("ignore_short_file", value).apply();
    }

    public boolean isIgnoreShortFile() {
        return preferences.getBoolean("ignore_short_file", false);
    }

    public void setIgnoreShortSong(boolean value) {
        preferences.edit().putBoolean("ignore_short_song", value).apply();
    }

    public boolean isIgnoreShortSong() {
        return preferences.getBoolean("ignore_short_song", false);
    }

    public long getLastUserBackupPlaylist() {
        return preferences.getLong("last_user_backup_playlist", 0);
    }

    /**
     * commit writes synchronously and reports success, which this setter ignores.
     */
    public void setLastUserBackupPlaylist(long value) {
        preferences.edit().putLong("last_user_backup_playlist", value).commit();
    }

    public long getLastAutoBackupPlaylist() {
        return preferences.getLong("last_auto_backup_playlist", 0);
    }

    public void setLastAutoBackupPlaylist(long value) {
        preferences.edit().putLong("last_auto_backup_playlist", value).commit();
    }

    public int getLastUserBackupSongCount() {
        return preferences.getInt("last_user_backup_song_count", 0);
    }

    public void setLastUserBackupSongCount(int value) {
        preferences.edit().putInt("last_user_backup_song_count", value).commit();
    }

    public int getLastUserBackupPlaylistCount() {
        return preferences.getInt("last_user_backup_playlist_count", 0);
    }
    public void setLastUserBackupPlaylistCount(int value) {
        preferences.edit().putInt("last_user_backup_playlist_count", value).commit();
    }
    public int getLastAutoBackupSongCount() {
        return preferences.getInt("last_auto_backup_song_count", 0);
    }

    public void setLastAutoBackupSongCount(int value) {
        preferences.edit().putInt("last_auto_backup_song_count", value).commit();
    }

    public int getLastAutoBackupPlaylistCount() {
        return preferences.getInt("last_auto_backup_playlist_count", 0);
    }
    public void setLastAutoBackupPlaylistCount(int value) {
        preferences.edit().putInt("last_auto_backup_playlist_count", value).commit();
    }

    public int getLastNotPremiumTheme() {
        return preferences.getInt("last_not_premium_theme", 0);
    }

    public void setLastNotPremiumTheme(int value) {
        preferences.edit().putInt("last_not_premium_theme", value).commit();
    }

    public boolean isPlaylistBackupNew() {
        return preferences.getBoolean("playlist_backup_new", true);
    }

    public void setPlaylistBackupNew(boolean isNew) {
        preferences.edit().putBoolean("playlist_backup_new", isNew).commit();
    }

    /**
     * The key is skin_premium_ plus the colour in upper-case hex, e.g. 0xFF2196F3 gives
     * skin_premium_FF2196F3.
     */
    public boolean isSkinPremium(int color) {
        return preferences.getBoolean("skin_premium_" + FormatUtils.toHex(color), false);
    }

    public void unlockSkinPremium(int color) {
        preferences.edit().putBoolean("skin_premium_" + FormatUtils.toHex(color), true).apply();
    }

    /**
     * Writes false instead of removing the key, so the skin reads as locked just like a skin never
     * unlocked.
     */
    public void lockSkinPremium(int color) {
        preferences.edit().putBoolean("skin_premium_" + FormatUtils.toHex(color), false).apply();
    }

    public long getPlaylistSyncTime() {
        return preferences.getLong("playlist_sync_time", 0);
    }

    public void setPlaylistSyncTime(long value) {
        preferences.edit().putLong("playlist_sync_time", value).apply();
    }

    public void setPlayerType(int value) {
        preferences.edit().putInt("player_type", value).apply();
    }

    /**
     * Default 0; PlayerBroadcasts treats 0 specially and resets any other value to 0 when a
     * type-change broadcast arrives.
     */
    public int getPlayerType() {
        return preferences.getInt("player_type", 0);
    }

    public void setPowerSavingTipHidden(boolean value) {
        preferences.edit().putBoolean("do_not_show_power_saving_tip", value).apply();
    }

    public boolean isPowerSavingTipHidden() {
        return preferences.getBoolean("do_not_show_power_saving_tip", false);
    }

    /**
     * 0 turns the YouTube power saving player off; it is on (1) until set.
     */
    public int getPowerSavingMode() {
        return preferences.getInt("power_saving_mode", 1);
    }
}
