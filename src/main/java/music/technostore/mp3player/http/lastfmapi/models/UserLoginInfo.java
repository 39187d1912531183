/*
 * Gson model wrapping the "session" member as a LastfmUserSession.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class UserLoginInfo {
    private static final String SESSION = "session";
    @SerializedName(SESSION) public LastfmUserSession mSession;
}
