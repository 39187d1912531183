// Stand-in for App Theme Engine's ATEActivityThemeCustomizer (obfuscated name a.a_2): an activity that picks its own theme.
package com.afollestad.appthemeengine.a;

public interface a_2 {

    /**
     * The style resource the activity is created with, used in place of the stored activity theme.
     */
    int b();
}
