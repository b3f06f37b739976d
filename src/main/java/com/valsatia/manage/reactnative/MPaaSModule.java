/*
 * Keeps a React Native context in a static field, which each construction overwrites.
 */
package com.valsatia.manage.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;

public class MPaaSModule {
    public static ReactApplicationContext reactContext;

    public MPaaSModule(ReactApplicationContext context) {
        reactContext = context;
    }
}
