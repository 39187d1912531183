// Stand-in for the vendor's ad SDK entry point (com.zjsoft.baseadlib.AdSdk): keeps its config; ads are placeholders, nothing goes over the network.
package com.zjsoft.baseadlib;

import android.app.Activity;
import android.content.Context;

import com.zjsoft.config.RemoteConfig;

public class AdSdk {

    /**
     * What the app starts the SDK with.
     */
    public static class Config {
        /** Where the ad placements would be fetched from; never fetched here. */
        public String configUrl;
        /** The app's storage the SDK may keep its files in. */
        public Object storage;
        public boolean debug;
        public RemoteConfig remoteConfig;
        /** Whether ads are shown at all. */
        public boolean enabled;
    }

    private static Config config;

    public static synchronized void init(Context context, Config config) {
        AdSdk.config = config;
    }

    /**
     * Ads are enabled once the SDK was started with enabled set.
     */
    public static synchronized boolean isEnabled() {
        return config != null && config.enabled;
    }

    /**
     * Shows the ad privacy notice when one is due and returns whether it did. Placeholder ads
     * collect nothing, so none is ever due.
     */
    public static boolean showPrivacyNotice(Activity activity, String settingsPath) {
        return false;
    }
}
