// Stand-in for the mPaaS mini-program container (a host program, not served): its base activity.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
