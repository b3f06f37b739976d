// Stand-in for the mPaaS mini-program container (a host program, not served): resource verification, plain.
package com.mpaas.mriver.api.resource;

import android.util.Log;

public class MriverResource {
    public static void disableVerify() {
        Log.i("MriverResource", "disableVerify");
    }
}
