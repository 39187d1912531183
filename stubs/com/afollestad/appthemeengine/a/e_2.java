// Stand-in for App Theme Engine's ATEToolbarCustomizer (obfuscated name a.e_2): an activity that picks its own toolbar colour.
package com.afollestad.appthemeengine.a;

public interface e_2 {

    /**
     * The toolbar colour, used in place of the stored one.
     */
    int w_();

    /**
     * The light toolbar mode (Config LIGHT_TOOLBAR_AUTO, _ON or _OFF), used in place of the stored
     * one.
     */
    int c();
}
