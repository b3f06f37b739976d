// Stand-in for the mPaaS mini-program container (a host program, not served): gives the container its init parameters.
package com.mpaas;

import android.content.Context;

import com.mpaas.core.MPInitParam;

public interface MPInitParamManifest {
    MPInitParam initParam(Context context);
}
