/*
 * Gson model for an artist biography that maps the published, summary, content and yearformed
 * members to strings.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistBio {
    private static final String PUBLISHED = "published";
    private static final String SUMMARY = "summary";
    private static final String CONTENT = "content";
    private static final String YEARFORMED = "yearformed";
    @SerializedName(PUBLISHED) public String mPublished;
    @SerializedName(SUMMARY) public String mSummary;
    @SerializedName(CONTENT) public String mContent;
    @SerializedName(YEARFORMED) public String mYearFormed;
}
