// Stand-in for the mPaaS mini-program container (a host program, not served): keep-alive timers, plain.
package com.mpaas.mriver.integration.keepalive;

import android.util.Log;

import com.alibaba.ariver.app.api.App;

public class MRKeepAliveUtil {
    public static void cancelDestroyAfterKeepAlive(App app) {
        Log.i("MRKeepAliveUtil", "cancelDestroyAfterKeepAlive " + (app == null ? null : app.getAppId()));
    }
}
