// Stand-in for the vendor ad SDK's load error (obfuscated name com.zjsoft.baseadlib.a.b_2): why an ad did not load.
package com.zjsoft.baseadlib.a;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
