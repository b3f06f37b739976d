// Stand-in for the mPaaS mini-program container (a host program, not served): one saved proxy per activity class.
package com.mpaas.mriver.integration.keepalive.singletask;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class FragmentKeepAliveUtils {
    private static final Map<String, KeepAliveActivityProxy> PROXIES = new HashMap<>();

    public static KeepAliveActivityProxy getKeepAliveActivityHelper(String className) {
        return PROXIES.get(className);
    }

    public static void saveKeepAliveInfo(Activity activity, KeepAliveActivityProxy proxy) {
        PROXIES.put(activity.getClass().getName(), proxy);
    }
}
