package music.technostore.mp3player.display;

import android.app.Activity;

/**
 * Layout numbers the list adapters share: the album grid's column count and how often a list row
 * may hold an ad.
 */
public class DisplayUtils {

    /** The album grid's span (AlbumFragment lays albums out in two columns). */
    private static final int ALBUM_COLUMNS = 2;
    /** Every tenth row of a song or folder list may show an ad. */
    private static final int AD_INTERVAL = 10;

    public static int getColumnCount(Activity activity) {
        return ALBUM_COLUMNS;
    }

    /**
     * Never 0: the adapters take positions modulo this.
     */
    public static int getAdInterval(Activity activity) {
        return AD_INTERVAL;
    }
}
