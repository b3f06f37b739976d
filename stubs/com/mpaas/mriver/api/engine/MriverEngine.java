// Stand-in for the mPaaS mini-program container (a host program, not served): keeps the registered bridge extensions and logs
// what it would deliver to a page.
package com.mpaas.mriver.api.engine;

import android.util.Log;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class MriverEngine {
    public static final Set<Class<?>> BRIDGES = new LinkedHashSet<>();

    public static void registerBridge(Class<?> bridgeExtension) {
        BRIDGES.add(bridgeExtension);
        Log.i("MriverEngine", "registerBridge " + bridgeExtension.getName());
    }

    public static void sendToRender(Page page, String action, JSONObject data, Object callback) {
        Log.i("MriverEngine", "sendToRender " + page.getApp().getAppId() + " " + action + " " + data);
    }
}
