package music.technostore.mp3player.config;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ad settings of the library screen: whether a network is up, and the interstitial config.
 */
public class DisplayUtils {

    /** At most one interstitial every five minutes. */
    static final long INTERSTITIAL_INTERVAL_MS = 5 * 60 * 1000L;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Interstitials are on, at most one every five minutes (no remote setting is fetched).
     */
    public static InterstitialConfig getInterstitialConfig(Activity activity) {
        return new InterstitialConfig(true, INTERSTITIAL_INTERVAL_MS);
    }
}
