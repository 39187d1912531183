package music.technostore.mp3player.ads;

import android.content.Context;

/**
 * Whether ads are switched off: they are on only once the ad SDK was started with ads enabled
 * (MainActivity.loadAds).
 */
public class AdSwitch {

    private static AdSwitch instance;

    public static synchronized AdSwitch getInstance() {
        if (instance == null) instance = new AdSwitch();
        return instance;
    }

    public boolean isDisabled(Context context) {
        return !com.zjsoft.baseadlib.config.AdConfig.getInstance().isAdEnabled(context);
    }
}
