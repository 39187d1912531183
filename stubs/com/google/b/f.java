// Stand-in for com.google.gson.Gson (obfuscated name com.google.b.f): a(element) toJson, a(json, class) fromJson.
package com.google.b;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class f {
    private final Gson gson = new Gson();

    /** toJson */
    public String a(l jsonElement) {
        return gson.toJson(jsonElement.element);
    }

    /** fromJson; a JsonObject comes back as its stand-in o. */
    public <T> T a(String json, Class<T> classOfT) {
        if (classOfT == o.class) {
            return classOfT.cast(new o(gson.fromJson(json, JsonObject.class)));
        }
        return gson.fromJson(json, classOfT);
    }
}
