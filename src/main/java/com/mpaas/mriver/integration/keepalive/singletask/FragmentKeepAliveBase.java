/*
 * Runs an app page in a FragmentActivity whose lifecycle, input and result callbacks are forwarded
 * to a KeepAliveActivityProxy that can outlive the activity. onCreate either reattaches a proxy
 * looked up by class name, when the intent asks for single keep-alive and that proxy has no live
 * activity, or builds a new proxy. In both cases it swaps the fragment host callbacks by
 * reflection and saves keep-alive info. moveBackForKeepAlive closes the window without finishing
 * the proxy and sets a flag that onStop uses to detach the proxy. The nested Singleton subclasses
 * give distinct class names for that lookup.
 */
package com.mpaas.mriver.integration.keepalive.singletask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;

import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.mpaas.mriver.base.setup.MRSetupComposer;
import com.mpaas.mriver.integration.keepalive.MRKeepAliveUtil;

import java.lang.reflect.Field;

@SuppressLint("Registered")
public class FragmentKeepAliveBase extends FragmentActivity {
    private static final String TAG = "NebulaActivity";
    /**
     * Null until onCreate assigns it and reset to null in onStop after a keep-alive exit, so the
     * forwarding overrides check it for null before use.
     */
    protected KeepAliveActivityProxy mActivityProxy;
    /**
     * Set only by moveBackForKeepAlive and cleared by onStop once it has detached the proxy.
     */
    private boolean mKeepAliveFinish;

    // Replaces the fragment host callbacks so fragments are hosted by the given proxy
    private void reflectSetHostActivity(KeepAliveActivityProxy proxy) {
        // Stays null if the first swap throws, which tells the second block to build its own
        // wrapper.
        CustomFragmentHostCallback fragmentHostCallback = null;
        try {
            // The field is looked up on the manager's runtime class, and getDeclaredField only
            // sees fields declared on that exact class, so a subclassed manager makes this throw
            // and the swap is skipped.
            Field fieldManagerHost = getSupportFragmentManager().getClass().getDeclaredField("mHost");
            fieldManagerHost.setAccessible(true);
            FragmentHostCallback<FragmentActivity> realCallback = (FragmentHostCallback<FragmentActivity>) fieldManagerHost.get(getSupportFragmentManager());
            fragmentHostCallback = new CustomFragmentHostCallback(proxy, realCallback);
            fieldManagerHost.set(getSupportFragmentManager(), fragmentHostCallback);
        } catch (Throwable e) {
            RVLogger.w(TAG, "", e);
        }
        try {
            // Also replaces the host of mFragments. If the first swap failed, this wraps that
            // field's own callback instead, so each target is patched independently.
            Field fieldFragments = FragmentActivity.class.getDeclaredField("mFragments");
            fieldFragments.setAccessible(true);
            FragmentController fragments = (FragmentController) fieldFragments.get(this);
            Field fieldControllerHost = FragmentController.class.getDeclaredField("mHost");
            fieldControllerHost.setAccessible(true);
            FragmentHostCallback innerCallback = (FragmentHostCallback) fieldControllerHost.get(fragments);
            fieldControllerHost.set(fragments, null == fragmentHostCallback ? new CustomFragmentHostCallback(proxy, innerCallback) : fragmentHostCallback);
        } catch (Throwable e) {
            RVLogger.w(TAG, "", e);
        }
    }

    /**
     * Finishes this window and also the proxy, unlike finishActivity and moveBackForKeepAlive,
     * which call super.finish only.
     */
    @Override
    public void finish() {
        super.finish();
        if (mActivityProxy != null) {
            mActivityProxy.finish();
        }
    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        if (mActivityProxy != null) {
            mActivityProxy.finishAndRemoveTask();
        }
    }

    /**
     * Notifies the proxy first, then calls super.finish to skip this class's finish override so
     * the proxy is not finished. The flag then tells onStop to release the proxy.
     */
    public void moveBackForKeepAlive() {
        mActivityProxy.moveBackForKeepAlive();
        super.finish();
        mKeepAliveFinish = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mActivityProxy) {
            mActivityProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (null != mActivityProxy) {
            mActivityProxy.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (null != mActivityProxy) {
            mActivityProxy.onConfigurationChanged(configuration);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without global setup the task is closed before any proxy exists, leaving every
        // forwarding override a no-op.
        if (!MRSetupComposer.initialized) {
            finishAndRemoveTask();
            return;
        }
        if (getIntent() != null) {
            // Used only for a debug log of the start scene parameters.
            StartClientBundle bundle = (StartClientBundle) BundleUtils.getParcelable(getIntent().getExtras(), "ariverStartBundle");
            if (bundle != null) {
                RVLogger.d(TAG, "sceneParams: " + BundleUtils.getBoolean(bundle.sceneParams, "needWaitIpc", false) + " " + BundleUtils.getLong(bundle.sceneParams, "ariverStartClientTime", 0));
            }
        }
        RVLogger.d(TAG, "onCreate: ");
        try {
            KeepAliveActivityProxy activityProxy = null;
            // Reuse is attempted only when the intent flag is true. The lookup key is the concrete
            // class name, for example "...FragmentKeepAliveBase$SingletonActivity2" for that
            // subclass.
            if (getIntent() != null && getIntent().getBooleanExtra("mr_single_keep_alive", false)) {
                activityProxy = FragmentKeepAliveUtils.getKeepAliveActivityHelper(getClass().getName());
            }
            if (activityProxy != null) {
                // The proxy is still attached to a live activity, so this duplicate instance
                // closes itself and its task.
                if (activityProxy.getRealActivity() != null) {
                    RVLogger.d(TAG, "onCreate: isAlive");
                    finishAndRemoveTask();
                    return;
                }
                mActivityProxy = activityProxy;
                RVLogger.d(TAG, "onCreate: mActivityProxy not null");
                // The proxy is bound to this activity before the host swap, and restoreFragment
                // runs only after it, so any fragment work it triggers already sees the proxy as
                // host. A reused proxy then receives onNewIntent instead of onCreate, and
                // savedInstanceState is not passed to it.
                mActivityProxy.setActivity(this);
                RVLogger.d(TAG, "onCreate: reflectSetHostActivity");
                reflectSetHostActivity(mActivityProxy);
                RVLogger.d(TAG, "onCreate: restoreFragment");
                mActivityProxy.restoreFragment();
                RVLogger.d(TAG, "onCreate: onNewIntent");
                mActivityProxy.onNewIntent(getIntent());
                RVLogger.d(TAG, "onCreate: saveKeepAliveInfo");
                FragmentKeepAliveUtils.saveKeepAliveInfo(this, mActivityProxy);
                RVLogger.d(TAG, "onCreate: after saveKeepAliveInfo");
                return;
            }
        } catch (Throwable e) {
            // Anything thrown on the reuse path falls through to creating a fresh proxy.
            // mActivityProxy may already hold the reused proxy here and is overwritten below.
            RVLogger.w(TAG, "", e);
        }
        try {
            RVLogger.d(TAG, "onCreate: new mActivityProxy");
            // Fresh path: the host swap runs before the proxy's onCreate, and keep-alive info is
            // saved last.
            mActivityProxy = new KeepAliveActivityProxy(this);
            reflectSetHostActivity(mActivityProxy);
            RVLogger.d(TAG, "onCreate: mActivityProxy.onCreate");
            mActivityProxy.onCreate(savedInstanceState);
            FragmentKeepAliveUtils.saveKeepAliveInfo(this, mActivityProxy);
            RVLogger.d(TAG, "onCreate: after save keepalive info");
        } catch (Throwable e) {
            RVLogger.w(TAG, "", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The proxy is destroyed before the superclass. Both calls share one try, so anything
        // thrown is logged rather than propagated.
        try {
            if (null != mActivityProxy) {
                mActivityProxy.onDestroy();
            }
            super.onDestroy();
        } catch (Throwable e) {
            RVLogger.w(TAG, "", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called. With no proxy every key is reported unhandled (false).
        if (null != mActivityProxy) {
            return mActivityProxy.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != mActivityProxy) {
            mActivityProxy.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mActivityProxy) {
            mActivityProxy.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != mActivityProxy) {
            mActivityProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mActivityProxy) {
            mActivityProxy.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mActivityProxy) {
            mActivityProxy.onStop();
        }
        RVLogger.d(TAG, "onStop: " + mKeepAliveFinish + " " + isFinishing() + " " + mActivityProxy);
        // Runs only after moveBackForKeepAlive and only while the activity is really finishing.
        // The proxy is checked, unbound from this activity and dropped, so any later callbacks
        // skip it and the flag is ready for reuse.
        if (mKeepAliveFinish && isFinishing()) {
            if (mActivityProxy != null) {
                mActivityProxy.checkWhenExit();
                mActivityProxy.setActivity(null);
            }
            mActivityProxy = null;
            mKeepAliveFinish = false;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mActivityProxy != null) {
            mActivityProxy.onUserInteraction();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (mActivityProxy != null) {
            mActivityProxy.onUserLeaveHint();
        }
    }

    /**
     * The five identical subclasses differ only in class name, which gives five separate lookup
     * keys in onCreate; their onCreate only defers to the base.
     */
    public static class SingletonActivity1 extends KeepAliveActivityBase {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public static class SingletonActivity2 extends KeepAliveActivityBase {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public static class SingletonActivity3 extends KeepAliveActivityBase {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public static class SingletonActivity4 extends KeepAliveActivityBase {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    public static class SingletonActivity5 extends KeepAliveActivityBase {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Closes only this window through super.finish, leaving the proxy untouched.
     */
    public void finishActivity() {
        super.finish();
    }

    /**
     * On each resume, after the base onResume has forwarded to the proxy, this passes the proxy's
     * app to MRKeepAliveUtil.cancelDestroyAfterKeepAlive.
     */
    public static class KeepAliveActivityBase extends FragmentKeepAliveBase {

        @Override
        protected void onResume() {
            super.onResume();
            if (mActivityProxy != null) {
                MRKeepAliveUtil.cancelDestroyAfterKeepAlive(mActivityProxy.getApp());
            }
        }
    }
}
