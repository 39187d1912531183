package music.technostore.mp3player.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.EditText;

import android.widget.Toast;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;

/**
 * Device and formatting helpers the screens share: platform version checks, times and counts as
 * text, sharing a song, setting it as ringtone, its info dialog, playlist rename and delete, and
 * where a queue entry came from ({@link SourceType}).
 */
public class DeviceUtils {

    /**
     * What a queue entry was started from; the value is what the service binder and the stored
     * queue carry.
     */
    public enum SourceType {
        NA(0),
        Album(1),
        Genre(2);

        public final int value;

        SourceType(int value) {
            this.value = value;
        }

        /**
         * An unknown value gives NA.
         */
        public static SourceType fromValue(int value) {
            for (SourceType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NA;
        }
    }

    /** The last song info dialog, dismissed by {@link #release()}. */
    private static WeakReference<Dialog> infoDialog;

    // ---- platform ----

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrAbove() {
        return isLollipop();
    }

    public static boolean hasLollipop() {
        return isLollipop();
    }

    public static boolean supportsTransitions() {
        return isLollipop();
    }

    /**
     * Permissions are granted at run time from Android 6.
     */
    public static boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsRuntimePermission() {
        return hasRuntimePermissions();
    }

    /**
     * Looper.quitSafely exists from Android 4.3.
     */
    public static boolean canQuitSafely() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * From Android 5 stopForeground(boolean) takes whether the notification goes.
     */
    public static boolean useSimpleStopForeground() {
        return isLollipop();
    }

    /**
     * Before Android 7 a notification shows its time unless told not to; the player's does not.
     */
    public static boolean needsPlainNotification() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean needsNotificationWorkaround() {
        return needsPlainNotification();
    }

    /**
     * The name of the process with the id, or null when it is not one of this app's.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The status bar's height: how far down a toast drawn in the window's root goes.
     */
    public static int d(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void cancelTask(AsyncTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * Dismisses a song info dialog still showing, so a closing screen doesn't leak it.
     */
    public static void release() {
        Dialog dialog = infoDialog == null ? null : infoDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        infoDialog = null;
    }

    // ---- text ----

    /**
     * @param seconds the time in seconds, shown as m:ss or h:mm:ss
     */
    public static String formatTime(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    public static String formatDuration(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    /**
     * A plural resource with the count filled in, e.g. "3 songs".
     */
    public static String getQuantityString(Context context, int pluralRes, int count) {
        return context.getResources().getQuantityString(pluralRes, count, count);
    }

    public static String getQuantityText(Context context, int pluralRes, int count) {
        return getQuantityString(context, pluralRes, count);
    }

    public static String formatQuantity(Context context, int pluralRes, int count) {
        return getQuantityString(context, pluralRes, count);
    }

    public static String formatSongCount(Context context, int pluralRes, int count) {
        return getQuantityString(context, pluralRes, count);
    }

    public static String makeLabel(Context context, int pluralRes, int count) {
        return getQuantityString(context, pluralRes, count);
    }

    /**
     * The last part of a path ("/storage/1234-ABCD" gives "1234-ABCD"); fallback when there is
     * none.
     */
    public static String getDisplayName(String path, String fallback) {
        String name = getPathLabel(path);
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    /**
     * A folder's title: the last part of its path.
     */
    public static String getPathLabel(String path) {
        if (path == null) {
            return "";
        }
        return new File(path).getName();
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "Bundle[null]";
        }
        StringBuilder builder = new StringBuilder("Bundle[");
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(bundle.get(key));
            first = false;
        }
        return builder.append(']').toString();
    }

    public static int getContrastColor(int color) {
        return ThemeUtils.getContrastColor(color);
    }

    // ---- songs ----

    /**
     * The media store URI of the file, or null when the media store doesn't know it.
     */
    static Uri getMediaUri(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Offers the file to other apps through the share chooser.
     */
    public static void shareTrack(Activity activity, String path) {
        Uri uri = getMediaUri(activity, path);
        if (uri == null) {
            CustomToast.makeText(activity, activity.getString(R.string.found_share_failed), Toast.LENGTH_SHORT).show2();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void shareSong(Activity activity, String path) {
        shareTrack(activity, path);
    }

    public static void shareFile(Activity activity, String path) {
        shareTrack(activity, path);
    }

    /**
     * Makes the song the phone's ringtone. Without the right to change system settings, their
     * screen is opened first.
     */
    public static void setAsRingtone(Activity activity, Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        }
        Uri uri = getMediaUri(activity, song.path);
        if (uri == null) {
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        CustomToast.makeText(activity, activity.getString(R.string.found_ringtone_set, song.title), Toast.LENGTH_SHORT).show2();
    }

    public static void setRingtone(Activity activity, Song song) {
        setAsRingtone(activity, song);
    }

    /**
     * A dialog with the song's artist, album, length, size and path.
     */
    public static Dialog createSongInfoDialog(Activity activity, Song song) {
        File file = song.path == null ? null : new File(song.path);
        long size = song.size > 0 ? song.size : (file != null ? file.length() : 0);
        String message = activity.getString(R.string.found_song_info,
                song.artist, song.album, formatDuration(activity, song.duration / 1000),
                Formatter.formatFileSize(activity, size), song.path);
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(song.title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        infoDialog = new WeakReference<>(dialog);
        return dialog;
    }

    // ---- queue and playlists ----

    /**
     * Takes the songs out of the playing queue. Returns how many were taken out.
     */
    public static int removeFromQueue(Activity activity, long[] ids) {
        int removed = 0;
        if (PlaybackController.service == null) {
            return removed;
        }
        for (long id : ids) {
            try {
                // The binder's indexOfTrack removes every entry of the track (removeSongById);
                // its removeFromQueue takes a queue position, not a source type.
                if (PlaybackController.service.indexOfTrack(id) > 0) {
                    removed++;
                }
            } catch (android.os.RemoteException e) {
                Logger.error("DeviceUtils", "removeFromQueue failed", e);
            }
        }
        return removed;
    }

    public static void showSongsAdded(Activity activity, int count) {
        CustomToast.makeText(activity, activity.getResources().getQuantityString(
                R.plurals.found_songs_added, count, count), 0).show2();
    }

    /**
     * Songs were added to a playlist from the song picker: tells the user how many.
     */
    public static void setPlaylistCount(Activity activity, int count) {
        showSongsAdded(activity, count);
    }

    /**
     * Asks for a new name; an empty name or one another playlist has is refused.
     */
    public static void showRenamePlaylistDialog(Context context, Playlist playlist) {
        final EditText input = new EditText(context);
        input.setHint(R.string.playlist_edit_hint);
        input.setText(playlist.name);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(R.string.found_rename_playlist)
                .setView(input)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        CustomToast.makeText(context, context.getString(R.string.title_is_null), Toast.LENGTH_SHORT).show2();
                        return;
                    }
                    if (name.equals(playlist.name)) {
                        return;
                    }
                    a.b.u.b(() -> {
                        if (PlaylistProvider.findPlaylistId(name) != -1) {
                            return false;
                        }
                        ContentValues values = new ContentValues();
                        values.put("name", name);
                        return DataManager.getInstance().getDatabase().a("playlist", values,
                                "_id = ?", new String[]{String.valueOf(playlist.id)}) > 0;
                    })
                            .b(Schedulers.io())
                            .a(AndroidSchedulers.mainThread())
                            .a(renamed -> {
                                if (renamed) {
                                    // The shown row keeps its old name until the reload, so the
                                    // list's diff sees the change.
                                    PlaylistFragment.notifyPlaylistUpdated(context, playlist.id);
                                } else {
                                    CustomToast.makeText(context, context.getString(R.string.playlist_already_exist, name), Toast.LENGTH_SHORT).show2();
                                }
                            }, e -> Logger.error("DeviceUtils", "rename playlist failed", e));
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Asks before deleting the playlist and its entries.
     */
    public static void showDeletePlaylistDialog(Activity activity, Playlist playlist) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_playlist_title)
                .setMessage(activity.getString(R.string.delete_playlist_message, playlist.name))
                .setPositiveButton(R.string.delete, (dialog, which) ->
                        BackgroundExecutor.execute(() -> {
                            PlaylistProvider.deletePlaylist(playlist);
                            PlaylistFragment.notifyPlaylistUpdated(activity, playlist.id);
                        }))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * The last added list starts over: only songs added from now on are in it.
     */
    public static void clearLastAdded(Activity activity) {
        AppPreferences.getInstance(activity).setLastAddedCutoff(System.currentTimeMillis());
    }

    public static void clearRecentlyPlayed(Activity activity) {
        DataManager.getInstance().getDatabase().b("recent_history", null);
    }

    public static void clearTopTracks(Activity activity) {
        DataManager.getInstance().getDatabase().b("play_count", null);
    }
}
