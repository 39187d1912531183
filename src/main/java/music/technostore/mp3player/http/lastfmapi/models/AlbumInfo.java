/*
 * Gson model for an album response whose "album" member maps to LastfmAlbum. getImageUrl picks one
 * artwork URL by trying size labels in a fixed order.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumInfo {
    private static final String ALBUM = "album";
    @SerializedName(ALBUM) public LastfmAlbum mAlbum;


    /**
     * Returns null when the album or its image list is missing or empty. Otherwise it returns
     * getBestImageUrl's result, which is also null when no label matches.
     */
    public String getImageUrl() {
        if (mAlbum != null && mAlbum.image != null && !mAlbum.image.isEmpty()) {
            return getBestImageUrl(mAlbum.image);
        }
        return null;
    }

    public static String getBestImageUrl(List<Artwork> list) {
        Artwork artwork;
        // This order tries "large" and "medium" before "mega". For example, a list with mega and
        // medium entries returns the medium URL, whereas ArtistInfo would return the mega one.
        String[] sizes = {"large", "medium", "mega", "extralarge", "", "small"};
        for (String size : sizes) {
            artwork = findSize(list, size);
            if (artwork != null) {
                return artwork.mUrl;
            }
        }
        return null;
    }

    /**
     * A linear scan that returns the first artwork whose size equals the label, so duplicates
     * resolve to the earliest entry in the list.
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
