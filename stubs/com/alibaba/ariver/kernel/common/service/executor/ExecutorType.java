// Stand-in for the mPaaS mini-program container (a host program, not served): executor kinds.
package com.alibaba.ariver.kernel.common.service.executor;

public enum ExecutorType {
    UI
}
