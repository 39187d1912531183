package music.technostore.mp3player.youtube.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

/**
 * Small key/value store of the online player (e.g. "TotalPlayedTime", the seconds played so far),
 * kept in its own SharedPreferences file. Values are stored as text.
 */
public class PlayerStorage {
    private static final String FILE_NAME = "youtube_player_storage";

    private final SharedPreferences preferences;

    PlayerStorage(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key (the pair's first and second). Written at once, so it may run on a
     * background thread.
     */
    public void put(Pair<String, String> entry) {
        preferences.edit().putString(entry.first, entry.second).commit();
    }

    /**
     * The stored value as a number, or defaultValue when it is missing or not a number.
     */
    public long getLong(String key, long defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
