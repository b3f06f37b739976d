// Stand-in for the mPaaS mini-program container (a host program, not served): a JS API call's context.
package com.alibaba.ariver.engine.api.bridge.model;

public class ApiContext {
}
