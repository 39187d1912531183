// Stand-in for the vendor's Firebase Remote Config wrapper (com.zjsoft.config.RemoteConfig): one instance, no network, no values fetched.
package com.zjsoft.config;

import android.content.Context;

public class RemoteConfig {

    private static RemoteConfig instance;

    private RemoteConfig() {
    }

    public static synchronized RemoteConfig get(Context context) {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }
}
