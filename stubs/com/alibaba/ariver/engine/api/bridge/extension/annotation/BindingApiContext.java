// Stand-in for the mPaaS mini-program container (a host program, not served): binds a JS API parameter.
package com.alibaba.ariver.engine.api.bridge.extension.annotation;

public @interface BindingApiContext {
}
