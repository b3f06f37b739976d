/*
 * Emits a named event with a map payload to JavaScript listeners through the given context's
 * RCTDeviceEventEmitter module. Nothing is stored here, and the caller chooses the context.
 */
package com.valsatia.manage.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SendEventModule {
    public static void sendEvent(ReactApplicationContext context, String eventName, WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
