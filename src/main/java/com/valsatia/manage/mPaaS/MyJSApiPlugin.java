/*
 * Declares an empty H5 container plugin that adds nothing to H5SimplePlugin.
 */
package com.valsatia.manage.mPaaS;

import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class MyJSApiPlugin extends H5SimplePlugin {

}
