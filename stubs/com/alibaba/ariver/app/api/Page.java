// Stand-in for the mPaaS mini-program container (a host program, not served): a mini-app's page.
package com.alibaba.ariver.app.api;

public interface Page {
    App getApp();
}
