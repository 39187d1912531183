package music.technostore.mp3player.http.lastfmapi.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "session" of an auth.getMobileSession answer (see UserLoginInfo): the user's
 * name and the session key that signed calls such as track.scrobble carry. The logged-in session
 * is kept in its own preferences file.
 */
public class LastfmUserSession {
    private static final String PREFERENCES_NAME = "lastfm_session";
    private static final String USERNAME = "name";
    private static final String SESSION_KEY = "key";
    @SerializedName(USERNAME) public String mUsername;
    @SerializedName(SESSION_KEY) public String mSessionKey;

    /**
     * Returns the saved session, or null when no user is logged in to Last.fm.
     */
    public static LastfmUserSession getSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String sessionKey = preferences.getString(SESSION_KEY, null);
        if (sessionKey == null) {
            return null;
        }
        LastfmUserSession session = new LastfmUserSession();
        session.mUsername = preferences.getString(USERNAME, null);
        session.mSessionKey = sessionKey;
        return session;
    }

    /**
     * Saves this session as the logged-in one.
     */
    public void update(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(USERNAME, mUsername)
                .putString(SESSION_KEY, mSessionKey)
                .apply();
    }
}
