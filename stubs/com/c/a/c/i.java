// Stand-in for com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent (obfuscated name com.c.a.c.i): the user started touching the bar.
package com.c.a.c;

public final class i extends f {
}
