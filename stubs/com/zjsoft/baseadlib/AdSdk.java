// Stand-in for the vendor's ad SDK entry point (com.zjsoft.baseadlib.AdSdk): keeps its config and shows its privacy notice once; ads are placeholders, nothing goes over the network.
package com.zjsoft.baseadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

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
     * Shows the ad privacy notice when one is due and returns whether it did. It is due once: a
     * plain dialog that names where the app shows the privacy policy (settingsPath); the SDK's own
     * preferences remember that it was shown.
     */
    public static boolean showPrivacyNotice(Activity activity, String settingsPath) {
        SharedPreferences preferences = activity.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
        if (preferences.getBoolean("privacy_notice_shown", false)) {
            return false;
        }
        preferences.edit().putBoolean("privacy_notice_shown", true).apply();
        new AlertDialog.Builder(activity)
                .setMessage("Ads in this app may use data of your device. Read how in " + settingsPath + ".")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
