// Stand-in for com.google.gson.JsonObject (obfuscated name com.google.b.o): a(name, number) addProperty, a(name) get.
package com.google.b;

import com.google.gson.JsonObject;

public final class o extends l {
    private final JsonObject object;

    public o() {
        this(new JsonObject());
    }

    o(JsonObject object) {
        super(object);
        this.object = object;
    }

    /** addProperty */
    public void a(String property, Number value) {
        object.addProperty(property, value);
    }

    /** get */
    public l a(String memberName) {
        return new l(object.get(memberName));
    }
}
