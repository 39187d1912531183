// Stand-in for the vendor's ad SDK settings (com.zjsoft.baseadlib.config.AdConfig): whether ads are on, as AdSdk was started.
package com.zjsoft.baseadlib.config;

import android.content.Context;

import com.zjsoft.baseadlib.AdSdk;

public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAdEnabled(Context context) {
        return AdSdk.isEnabled();
    }
}
