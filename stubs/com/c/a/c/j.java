// Stand-in for com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent (obfuscated name com.c.a.c.j): the user stopped touching the bar.
package com.c.a.c;

public final class j extends f {
}
