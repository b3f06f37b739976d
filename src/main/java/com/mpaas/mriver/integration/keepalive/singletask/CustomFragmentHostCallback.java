/*
 * Wraps an existing fragment host callback so that fragment code sees a different FragmentActivity
 * as its host while other host work still reaches the wrapped callback. The constructor points the
 * inherited fragment-manager field at the given activity's support manager through reflection.
 * onGetHost returns that activity. Most other overrides forward unchanged, so views, inflater,
 * permissions and activity starts still go through the original host.
 */
package com.mpaas.mriver.integration.keepalive.singletask;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;

public class CustomFragmentHostCallback extends FragmentHostCallback<FragmentActivity> {
    private static final String TAG = "CustomFragmentCallback";
    private FragmentHostCallback<FragmentActivity> mRealCallback;
    private FragmentActivity mActivity;

    public CustomFragmentHostCallback(FragmentActivity activityProxy, FragmentHostCallback realCallback) {
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one, such as the main thread during onCreate. The
        // window-animation resource is fixed at 0.
        super(activityProxy, new Handler(), 0);
        mActivity = activityProxy;
        mRealCallback = realCallback;
        // If the field lookup or write fails, the failure is only logged and the callback keeps
        // the fragment manager its superclass set up.
        try {
            // Point the callback's fragment manager at the proxy activity's manager
            Field fieldFragmentManager = FragmentHostCallback.class.getDeclaredField("mFragmentManager");
            fieldFragmentManager.setAccessible(true);
            fieldFragmentManager.set(this, activityProxy.getSupportFragmentManager());
        } catch (Throwable e) {
            RVLogger.w(TAG, "", e);
        }
    }

    @Override
    public FragmentActivity onGetHost() {
        return mActivity;
    }

    @Override
    public void onDump(String prefix, @Nullable FileDescriptor fileDescriptor, PrintWriter printWriter, @Nullable String[] args) {
        mRealCallback.onDump(prefix, fileDescriptor, printWriter, args);
    }

    @Nullable
    @Override
    public View onFindViewById(int id) {
        return mRealCallback.onFindViewById(id);
    }

    @Override
    public LayoutInflater onGetLayoutInflater() {
        return mRealCallback.onGetLayoutInflater();
    }

    @Override
    public int onGetWindowAnimations() {
        return mRealCallback.onGetWindowAnimations();
    }

    @Override
    public boolean onHasView() {
        return mRealCallback.onHasView();
    }

    @Override
    public boolean onHasWindowAnimations() {
        return mRealCallback.onHasWindowAnimations();
    }

    @Override
    public void onRequestPermissionsFromFragment(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode) {
        mRealCallback.onRequestPermissionsFromFragment(fragment, permissions, requestCode);
    }

    @Override
    public boolean onShouldSaveFragmentState(Fragment fragment) {
        // Returns the negation of the wrapped callback's answer: if the real host says true, this
        // host reports false, and the reverse.
        return !mRealCallback.onShouldSaveFragmentState(fragment);
    }

    @Override
    public boolean onShouldShowRequestPermissionRationale(@NonNull String permission) {
        return mRealCallback.onShouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mRealCallback.onStartActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void onSupportInvalidateOptionsMenu() {
        mRealCallback.onSupportInvalidateOptionsMenu();
    }
}
