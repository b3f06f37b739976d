// Stand-in for the mPaaS mini-program container (a host program, not served): the stack of running mini-apps.
package com.mpaas.mriver.api.app;

import com.mpaas.mriver.integration.app.MRApp;

import java.util.Stack;

public class MriverApp {
    private static final Stack<MRApp> APP_STACK = new Stack<>();

    public static Stack<MRApp> getAppStack() {
        return APP_STACK;
    }
}
