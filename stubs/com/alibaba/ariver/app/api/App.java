// Stand-in for the mPaaS mini-program container (a host program, not served): a running mini-app.
package com.alibaba.ariver.app.api;

public interface App {
    String getAppId();

    Page getActivePage();

    void exit();
}
