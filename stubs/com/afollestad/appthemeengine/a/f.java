// Stand-in for the vendor's menu customizer of App Theme Engine (obfuscated name a.f): menu items that carry their own icon.
package com.afollestad.appthemeengine.a;

public interface f {

    /**
     * True when the item with this id gets its icon from {@link #b(int)} instead of a tint.
     */
    boolean a(int id);

    /**
     * The drawable resource of the item's icon, 0 for none.
     */
    int b(int id);
}
