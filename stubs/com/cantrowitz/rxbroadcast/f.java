// Stand-in for com.cantrowitz.rxbroadcast.RxBroadcast (obfuscated name com.cantrowitz.rxbroadcast.f): a() fromBroadcast, b() fromLocalBroadcast.
package com.cantrowitz.rxbroadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class f {
    private f() {
    }

    /** fromBroadcast */
    public static a.b.m<Intent> a(Context context, IntentFilter intentFilter) {
        return new a.b.m<Intent>(RxBroadcast.fromBroadcast(context, intentFilter));
    }

    /** fromLocalBroadcast */
    public static a.b.m<Intent> b(Context context, IntentFilter intentFilter) {
        return new a.b.m<Intent>(RxBroadcast.fromLocalBroadcast(context, intentFilter));
    }
}
