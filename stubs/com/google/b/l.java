// Stand-in for com.google.gson.JsonElement (obfuscated name com.google.b.l): d() getAsLong, e() getAsInt.
package com.google.b;

import com.google.gson.JsonElement;

public class l {
    final JsonElement element;

    l(JsonElement element) {
        this.element = element;
    }

    /** getAsLong */
    public long d() {
        return element.getAsLong();
    }

    /** getAsInt */
    public int e() {
        return element.getAsInt();
    }
}
