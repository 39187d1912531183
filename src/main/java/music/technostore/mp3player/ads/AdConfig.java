package music.technostore.mp3player.ads;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * The app's ad placements: which ad sources a request tries, first listed first.
 */
public class AdConfig {

    /**
     * Banners come from AdMob (initialised through com.zjsoft.admob before each load).
     */
    private static final String[] BANNER_SOURCES = {"admob"};

    /**
     * The sources a banner request tries, in order; handed to the SDK's request as they are.
     */
    public static List<String> getBannerConfigs(Activity activity) {
        return Arrays.asList(BANNER_SOURCES);
    }
}
