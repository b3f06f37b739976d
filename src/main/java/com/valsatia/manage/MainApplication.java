/*
 * Stores the application context in a static field when the process starts, then starts the
 * mini-program container and creates the React Native module.
 */
package com.valsatia.manage;

import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.mpaas.core.MP;
import com.valsatia.manage.mPaaS.MriverInitImpl;
import com.valsatia.manage.reactnative.MPaaSModule;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs. getContext and getAppContext both return this same value.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the container starts, so code run during startup can already read the
        // context.
        context = getApplicationContext();
        // 初始化小程序容器
        MP.init(this, new MriverInitImpl().initParam(this));
        // React Native 模块
        new MPaaSModule(new ReactApplicationContext(this));
    }
}
