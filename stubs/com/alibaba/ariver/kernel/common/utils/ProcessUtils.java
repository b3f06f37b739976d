// Stand-in for the mPaaS mini-program container (a host program, not served): the app runs in one process.
package com.alibaba.ariver.kernel.common.utils;

public class ProcessUtils {
    public static boolean isMainProcess() {
        return true;
    }
}
