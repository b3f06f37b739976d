// Stand-in for the mPaaS mini-program container (a host program, not served): a mini-app on the app stack, with one page.
package com.alibaba.ariver.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.mpaas.mriver.api.app.MriverApp;

public class AppNode implements App {
    private final String appId;
    private final String appVersion;
    private final Page activePage = () -> this;

    public AppNode(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Page getActivePage() {
        return activePage;
    }

    public void exit() {
        MriverApp.getAppStack().remove(this);
    }
}
