// Stand-in for the mPaaS mini-program container (a host program, not served): keeps the services set into it.
package com.alibaba.ariver.kernel.common;

import java.util.HashMap;
import java.util.Map;

public class RVProxy {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static <T> void set(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
