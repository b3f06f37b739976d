// Stand-in for the mPaaS mini-program container (a host program, not served): loads the JSI library.
package com.alibaba.ariver.v8worker;

public interface V8WorkerJsiLoader {
    boolean loadJsiSo();
}
