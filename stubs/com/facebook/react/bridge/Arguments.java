// Stand-in for React Native's Arguments (native code, which runs only on a device).
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
