// Stand-in for the mPaaS mini-program container (a host program, not served): keeps the configs.
package com.mpaas.mriver.api.integration;

import java.util.HashMap;
import java.util.Map;

public class Mriver {
    public static final Map<String, String> CONFIGS = new HashMap<>();

    public static void setConfig(String key, String value) {
        CONFIGS.put(key, value);
    }
}
