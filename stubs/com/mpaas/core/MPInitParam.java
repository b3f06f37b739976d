// Stand-in for the mPaaS mini-program container (a host program, not served): the components to initialise.
package com.mpaas.core;

import com.mpaas.mriver.api.init.MriverInitParam;

import java.util.ArrayList;
import java.util.List;

public class MPInitParam {
    final List<MriverInitParam> components = new ArrayList<>();

    public static MPInitParam obtain() {
        return new MPInitParam();
    }

    public MPInitParam addComponentInitParam(MriverInitParam param) {
        components.add(param);
        return this;
    }
}
