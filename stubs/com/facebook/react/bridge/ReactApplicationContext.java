// Stand-in for React Native's application context (its JS side runs only on a device): the device
// event emitter that it serves logs each event with its map.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsModule) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> Log.i("ReactNative", "emit " + eventName + " " + data);
        return jsModule.cast(emitter);
    }
}
