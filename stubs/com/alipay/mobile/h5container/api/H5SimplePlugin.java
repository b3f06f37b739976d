// Stand-in for the mPaaS mini-program container (a host program, not served): a JS API plugin, plain.
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin {
}
