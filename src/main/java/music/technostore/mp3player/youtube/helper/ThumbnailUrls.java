/*
 * Builds YouTube thumbnail and watch URLs from a video id, picking the thumbnail file name from
 * the screen density read through ContextHolder.
 */
package music.technostore.mp3player.youtube.helper;

import android.net.Uri;

import music.technostore.mp3player.utils.ContextHolder;

public class ThumbnailUrls {
    private static String getThumbnailFileName() {
        float scale = ContextHolder.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Worked example: density 0.75 gives default.jpg, 1.0 gives mqdefault.jpg, 1.5 gives
        // hqdefault.jpg, and 2.0 or more gives sddefault.jpg.
        String sizePrefix = scale <= 0.75 ? "" : (scale <= 1 ? "mq" : (scale <= 1.5 ? "hq" : "sd"));
        return sizePrefix + "default.jpg";
    }

    public static String getThumbnailUrl(String videoId) {

        return "https://i.ytimg.com/vi/" + videoId + "/" + getThumbnailFileName();
    }

    public static Uri getWatchUri(String videoId) {
        return Uri.parse("https://m.youtube.com/watch?v=" + videoId);
    }

    public static String getDefaultThumbnailUrl(String videoId) {
        // Always the smallest file, whatever the density.
        return "https://i.ytimg.com/vi/" + videoId + "/default.jpg";
    }
}
