// Stand-in for com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent (obfuscated name com.c.a.c.h): b() progress, c() fromUser.
package com.c.a.c;

public final class h extends f {
    private final int progress;
    private final boolean fromUser;

    h(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }

    /** progress */
    public int b() {
        return progress;
    }

    /** fromUser */
    public boolean c() {
        return fromUser;
    }
}
