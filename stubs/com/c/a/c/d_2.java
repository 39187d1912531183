// Stand-in for com.jakewharton.rxbinding2.widget.RxSeekBar (obfuscated name com.c.a.c.d_2): a(seekBar) is changeEvents(seekBar).
package com.c.a.c;

import android.widget.SeekBar;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;

public final class d_2 {
    private d_2() {
    }

    /** changeEvents: each real event is handed on as the stand-in of its kind. */
    public static a.b.m<f> a(SeekBar view) {
        return new a.b.m<f>(RxSeekBar.changeEvents(view).map(d_2::event));
    }

    private static f event(SeekBarChangeEvent event) {
        if (event instanceof SeekBarProgressChangeEvent) {
            SeekBarProgressChangeEvent progress = (SeekBarProgressChangeEvent) event;
            return new h(progress.progress(), progress.fromUser());
        }
        if (event instanceof SeekBarStartChangeEvent) {
            return new i();
        }
        return new j();
    }
}
