// Stand-in for the mPaaS mini-program container (a host program, not served): finds running mini-apps.
package com.alibaba.ariver.app.api;

public interface AppManager {
    App findAppByAppId(String appId);
}
