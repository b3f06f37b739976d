// Stand-in for the mPaaS container's keep-alive proxy (a host program, not served): a
// FragmentActivity that holds the real activity and hosts its fragments. It forwards nothing back
// into the real activity; each call that reaches it is logged.
package com.mpaas.mriver.integration.keepalive.singletask;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentController;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.mpaas.mriver.api.app.MriverApp;

import java.lang.reflect.Field;

public class KeepAliveActivityProxy extends FragmentActivity {
    private static final String TAG = "KeepAliveActivityProxy";
    private final App app = MriverApp.getAppStack().isEmpty() ? null : MriverApp.getAppStack().peek();
    private Activity realActivity;

    public KeepAliveActivityProxy(Activity activity) {
        realActivity = activity;
    }

    public Activity getRealActivity() {
        return realActivity;
    }

    public void setActivity(Activity activity) {
        RVLogger.d(TAG, "setActivity " + activity);
        realActivity = activity;
    }

    public App getApp() {
        return app;
    }

    // Attaches the proxy's fragment manager to the host that the real activity's fragments now have.
    private void attachFragmentHost() {
        try {
            Field field = FragmentActivity.class.getDeclaredField("mFragments");
            field.setAccessible(true);
            FragmentController fragments = (FragmentController) field.get(realActivity);
            fragments.attachHost(null);
            fragments.dispatchCreate();
        } catch (ReflectiveOperationException e) {
            RVLogger.w(TAG, "", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RVLogger.d(TAG, "onCreate");
        attachFragmentHost();
    }

    public void restoreFragment() {
        RVLogger.d(TAG, "restoreFragment");
        if (getSupportFragmentManager().isDestroyed()) {
            attachFragmentHost();
        }
    }

    public void moveBackForKeepAlive() {
        RVLogger.d(TAG, "moveBackForKeepAlive");
    }

    public void checkWhenExit() {
        RVLogger.d(TAG, "checkWhenExit");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        RVLogger.d(TAG, "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RVLogger.d(TAG, "onActivityResult " + requestCode);
    }

    @Override
    public void onBackPressed() {
        RVLogger.d(TAG, "onBackPressed");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        RVLogger.d(TAG, "onConfigurationChanged");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RVLogger.d(TAG, "onKeyDown " + keyCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        RVLogger.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    @Override
    protected void onResume() {
        RVLogger.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        RVLogger.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        RVLogger.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        RVLogger.d(TAG, "onDestroy");
    }

    @Override
    public void onUserInteraction() {
        RVLogger.d(TAG, "onUserInteraction");
    }

    @Override
    protected void onUserLeaveHint() {
        RVLogger.d(TAG, "onUserLeaveHint");
    }

    @Override
    public void finish() {
        RVLogger.d(TAG, "finish");
    }

    @Override
    public void finishAndRemoveTask() {
        RVLogger.d(TAG, "finishAndRemoveTask");
    }
}
