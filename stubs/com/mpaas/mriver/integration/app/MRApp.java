// Stand-in for the mPaaS mini-program container (a host program, not served): opening a mini-app pushes it on the app stack.
package com.mpaas.mriver.integration.app;

import com.alibaba.ariver.app.AppNode;
import com.mpaas.mriver.api.app.MriverApp;

public class MRApp extends AppNode {
    public MRApp(String appId, String appVersion) {
        super(appId, appVersion);
        MriverApp.getAppStack().push(this);
    }
}
