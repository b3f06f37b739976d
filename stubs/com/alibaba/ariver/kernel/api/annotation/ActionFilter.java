// Stand-in for the mPaaS mini-program container (a host program, not served): marks a JS API method.
package com.alibaba.ariver.kernel.api.annotation;

public @interface ActionFilter {
}
