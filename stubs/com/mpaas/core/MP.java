// Stand-in for the mPaaS mini-program container (a host program, not served): its init runs each component's init callback,
// serves running mini-apps through RVProxy's AppManager and marks setup done.
package com.mpaas.core;

import android.app.Application;
import android.util.Log;

import com.alibaba.ariver.app.api.AppManager;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.init.MriverInitParam;
import com.mpaas.mriver.base.setup.MRSetupComposer;
import com.mpaas.mriver.integration.app.MRApp;

public class MP {
    public static void init(Application application, MPInitParam param) {
        for (MriverInitParam component : param.components) {
            MriverInitParam.MriverInitCallback callback = component.getMriverInitCallback();
            try {
                callback.onInit();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
        RVProxy.set(AppManager.class, appId -> {
            for (MRApp app : MriverApp.getAppStack()) {
                if (app.getAppId().equals(appId)) {
                    return app;
                }
            }
            return null;
        });
        MRSetupComposer.initialized = true;
        Log.i("MP", "setup done");
    }
}
