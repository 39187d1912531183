// Stand-in for the vendor ad SDK's ad request (obfuscated name com.zjsoft.baseadlib.a.d_2): the listener and the ad source configs to try, in order.
package com.zjsoft.baseadlib.a;

import java.util.ArrayList;

/**
 * The configs are kept as given; placeholder ads need none of them.
 */
public class d_2 extends ArrayList<Object> {

    private final com.zjsoft.baseadlib.a.b.a_2 listener;

    public d_2(com.zjsoft.baseadlib.a.b.a_2 listener) {
        this.listener = listener;
    }

    public com.zjsoft.baseadlib.a.b.a_2 getListener() {
        return listener;
    }
}
