/*
 * Gson model for an artist response whose "artist" member maps to LastfmArtist. getImageUrl
 * chooses one URL from that artist's artwork by size preference.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistInfo {
    private static final String ARTIST = "artist";
    @SerializedName(ARTIST) public LastfmArtist mArtist;

    /**
     * Null when the artist or its artwork list is missing or empty. The result can also be null
     * when no artwork matches any label.
     */
    public String getImageUrl() {
        if (mArtist != null && mArtist.mArtwork != null && !mArtist.mArtwork.isEmpty()) {
            return getBestImageUrl(mArtist.mArtwork);
        }
        return null;
    }

    /**
     * Tries the sizes from the largest down: "mega", "extralarge", "large", "medium", then "" and
     * "small", and returns the first match.
     */
    public static String getBestImageUrl(List<Artwork> list) {
        Artwork artwork;
        // For example, with medium and extralarge entries present, extralarge comes earlier in
        // this order and its URL is returned.
        String[] sizes = {"mega", "extralarge", "large", "medium", "", "small"};
        for (String size : sizes) {
            artwork = findSize(list, size);
            if (artwork != null) {
                return artwork.mUrl;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose size equals the label, so list order decides between
     * duplicates.
     */
    private static Artwork findSize(List<Artwork> list, String size) {
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            Artwork artwork = list.get(i);
            if (artwork.mSize.equals(size)) {
                return artwork;
            }
        }
        return null;
    }
}
