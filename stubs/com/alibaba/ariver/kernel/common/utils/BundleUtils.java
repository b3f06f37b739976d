// Stand-in for the mPaaS mini-program container (a host program, not served): null-safe Bundle reads.
package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;
import android.os.Parcelable;

public class BundleUtils {
    public static Parcelable getParcelable(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getParcelable(key);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return bundle == null ? defaultValue : bundle.getBoolean(key, defaultValue);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }
}
