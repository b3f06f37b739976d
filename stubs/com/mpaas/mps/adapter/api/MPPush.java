// Stand-in for the mPaaS mini-program container (a host program, not served): push service, plain.
package com.mpaas.mps.adapter.api;

import android.content.Context;
import android.util.Log;

public class MPPush {
    public static void init(Context context) {
        Log.i("MPPush", "init");
    }
}
