// Stand-in for com.jakewharton.rxbinding2.widget.SeekBarChangeEvent (obfuscated name com.c.a.c.f): the kinds of seek bar events.
package com.c.a.c;

public abstract class f {
    f() {
    }
}
