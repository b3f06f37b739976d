/*
 * Implements the custom JavaScript APIs that mini-programs call through the Mriver bridge; each
 * @ActionFilter method gets its bound parameters, starts the native work and answers through the
 * BridgeCallback. The work takes three routes. Payments go through a WeChat helper object or
 * AppEventHelper. Video capture and permission requests go through the current MainActivity taken
 * from ActivityHolder. Logout and navigation are forwarded as events to React Native through
 * SendEventModule. The video, permission, logout and navigation handlers reply right after
 * dispatching, so their reply never carries the outcome of the activity or event they started.
 * nativeToTiny works in the other direction, pushing a message from native code to a running
 * mini-program's active page.
 */
package com.valsatia.manage.mPaaS.customApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppManager;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingExecutor;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingId;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.SimpleBridgeExtension;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.valsatia.manage.MainActivity;
import com.valsatia.manage.MainApplication;
import com.valsatia.manage.file.SelectVideoActivity;
import com.valsatia.manage.reactnative.MPaaSModule;
import com.valsatia.manage.reactnative.SendEventModule;
import com.valsatia.manage.wxapi.WXPayEntryActivity;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.integration.app.MRApp;

import java.util.Enumeration;
import java.util.concurrent.Executor;

import payment.AppEventHelper;
import util.ActivityHolder;
import util.PreferenceHelper;

public class CustomApiBridgeExtension extends SimpleBridgeExtension {
    private static final String TAG = "CustomApiBridgeExtension";

    /**
     * Read once when the extension is created. It serves as the context for the notification check
     * and the WeChat toast, and it is passed on to permission requests.
     */
    Context mainContext = MainApplication.getContext();
    /**
     * Created with new and kept for each extension instance. It is used only as a helper object
     * for initWxApi, the install check and pay, and is not started as an activity here.
     */
    WXPayEntryActivity wxEntry = new WXPayEntryActivity();

    public interface Callback {
        void onResult(String accesstoken);
    }

    private JSONObject getMiniAppInfo() {
        Enumeration enumeration = MriverApp.getAppStack().elements();
        JSONArray ret = new JSONArray();
        while (enumeration.hasMoreElements()) {
            JSONObject json = new JSONObject();
            AppNode node = (MRApp) enumeration.nextElement();
            json.put("AppId", node.getAppId());
            json.put("AppVersion", node.getAppVersion());
            ret.add(json);
        }
        Log.i("customApi--", ret.toJSONString());
        return ret.getJSONObject(ret.size() - 1);
    }

    /**
     * Static, so native code can call it without an extension instance. It finds the running app
     * by id through the AppManager proxy and sends msg with data to that app's active page through
     * sendToRender, with no callback. If either the manager or the app is not found, nothing is
     * sent and no error is raised.
     */
    public static void nativeToTiny(String appId, String msg, JSONObject data) {
        AppManager appManager = RVProxy.get(AppManager.class);
        if (appManager != null) {
            App app = appManager.findAppByAppId(appId);
            if (app != null) {
                Page activePage = app.getActivePage();
                MriverEngine.sendToRender(activePage, msg, data, null);
            }
        }
    }

/*---------------------------------------------customApi---------------------------------------------*/

    /**
     * 支付宝支付
     */
    @ActionFilter
    public void alipay(@BindingId String id, @BindingNode(App.class) App app,
                       @BindingNode(Page.class) Page page,
                       @BindingApiContext ApiContext apiContext,
                       @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                       @BindingRequest JSONObject req,
                       @BindingParam(value = "param") String param,
                       @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        String appId = app.getAppId();
        Log.i("customApi--", "微信支付了");
        // Passes the raw param string and the calling mini-program's id to AppEventHelper.pay.
        // success is then set to true whatever pay does, and info stays empty.
        AppEventHelper.pay(param, appId);
        ret.put("success", true);
        ret.put("info", "");
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 选择视频
     */
    @ActionFilter
    public void chooseVideo(@BindingId String id, @BindingNode(App.class) App app,
                            @BindingNode(Page.class) Page page,
                            @BindingApiContext ApiContext apiContext,
                            @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                            @BindingRequest JSONObject req,
                            @BindingParam(value = "accesstoken") String accesstoken,
                            @BindingParam(value = "sizeLimit") Float sizeLimit,
                            @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        MainActivity mainActivity = (MainActivity) ActivityHolder.getInstance().getCurrentActivity();
        String appId = app.getAppId();
        Log.i("customApi--appID", appId);
        // The extras carry the mode string that SelectVideoActivity receives (chooseVideo here,
        // shootVideo in shootVideo), along with the size limit, the access token and the calling
        // app's id.
        Intent selector = new Intent(mainActivity, SelectVideoActivity.class);
        selector.putExtra("type", "chooseVideo");
        selector.putExtra("sizeLimit", sizeLimit);
        selector.putExtra("accesstoken", accesstoken);
        selector.putExtra("appId", appId);
        // The selector opens on the UI thread, and the bridge reply below is sent without waiting
        // for the user's choice.
        mainActivity.runOnUiThread(() -> {
            mainActivity.openVideoSelector(selector);
        });
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 退出小程序
     */
    @ActionFilter
    public void exitMiniProgram(@BindingId String id, @BindingNode(App.class) App app,
                                @BindingNode(Page.class) Page page,
                                @BindingApiContext ApiContext apiContext,
                                @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                                @BindingRequest JSONObject req,
                                @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        // 退出小程序
        app.exit();
        bridgeCallback.sendJSONResponse(ret);
    }

    // 视频选择结果回调
    public void handleVideoPickerResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            result.getData().getData();
        }
    }

    /**
     * 是否开启接收消息推送
     */
    @ActionFilter
    public void isPushNotificationEnabled(@BindingId String id, @BindingNode(App.class) App app,
                                          @BindingNode(Page.class) Page page,
                                          @BindingApiContext ApiContext apiContext,
                                          @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                                          @BindingRequest JSONObject req,
                                          @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        boolean enabled = NotificationManagerCompat.from(mainContext).areNotificationsEnabled();
        boolean isReceiveNotifications = PreferenceHelper.getBoolean("isReceiveNotifications", false);
        // Both the system-level notification setting for the app and the stored preference
        // (default false) must be on. For example, if the system allows notifications but the
        // preference was never set, data is false.
        boolean isEnabled = enabled && isReceiveNotifications;
        ret.put("success", true);
        ret.put("info", "");
        ret.put("data", isEnabled);
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * rn 登出事件，发送到rn进行处理
     */
    @ActionFilter
    public void logout(@BindingId String id, @BindingNode(App.class) App app,
                       @BindingNode(Page.class) Page page,
                       @BindingApiContext ApiContext apiContext,
                       @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                       @BindingRequest JSONObject req,
                       @BindingParam(value = "reason") String reason,
                       @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        WritableMap eventData = Arguments.createMap();
        eventData.putString("reason", reason);
        // The reason is wrapped in a React Native map and emitted as SendEventLogout on
        // MPaaSModule.reactContext. The mini-program gets success at once, whatever the React
        // Native side does with the event.
        SendEventModule.sendEvent(MPaaSModule.reactContext, "SendEventLogout", eventData);
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 小程序跳转事件发送给rn进行处理
     */
    @ActionFilter
    public void navigateTo(@BindingId String id, @BindingNode(App.class) App app,
                           @BindingNode(Page.class) Page page,
                           @BindingApiContext ApiContext apiContext,
                           @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                           @BindingRequest JSONObject req,
                           @BindingParam(value = "router") String router,
                           @BindingParam(value = "params") String params,
                           @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        WritableMap eventData = Arguments.createMap();
        eventData.putString("router", router);
        eventData.putString("params", params);
        // Router and params are forwarded as plain strings under SendEventNavigateTo, so any
        // structured params must already be serialised by the mini-program.
        SendEventModule.sendEvent(MPaaSModule.reactContext, "SendEventNavigateTo", eventData);
        bridgeCallback.sendJSONResponse(ret);

    }

    /**
     * 请求软应用所需权限
     */
    @ActionFilter
    public void requestPermission(@BindingId String id, @BindingNode(App.class) App app,
                                  @BindingNode(Page.class) Page page,
                                  @BindingApiContext ApiContext apiContext,
                                  @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                                  @BindingRequest JSONObject req,
                                  @BindingParam(value = "param") String param,
                                  @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        // param is a comma-separated list of permission names, split without trimming. For
        // example, "a,b" gives two entries, while "a, b" keeps the leading space in the second
        // entry.
        String[] permissions = param.split(",");
        MainActivity mainActivity = (MainActivity) ActivityHolder.getInstance().getCurrentActivity();
        // Runtime permission requests exist from API 23 (M). Below that level nothing is
        // requested, and the reply is still success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainActivity.requestAppPermissions(mainActivity, permissions, mainContext);
        }
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 拍摄视频
     */
    @ActionFilter
    public void shootVideo(@BindingId String id, @BindingNode(App.class) App app,
                           @BindingNode(Page.class) Page page,
                           @BindingApiContext ApiContext apiContext,
                           @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                           @BindingRequest JSONObject req,
                           @BindingParam(value = "accesstoken") String accesstoken,
                           @BindingParam(value = "sizeLimit") Float sizeLimit,
                           @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        MainActivity mainActivity = (MainActivity) ActivityHolder.getInstance().getCurrentActivity();
        String appId = app.getAppId();
        // When there is no current activity, no selector opens, but success is still sent.
        if (mainActivity != null) {
            Intent selector = new Intent(mainActivity, SelectVideoActivity.class);
            selector.putExtra("type", "shootVideo");
            selector.putExtra("sizeLimit", sizeLimit);
            selector.putExtra("accesstoken", accesstoken);
            selector.putExtra("appId", appId);
            mainActivity.runOnUiThread(() -> {
                mainActivity.openVideoSelector(selector);
            });
        }
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 拉起微信支付
     */
    @ActionFilter
    public void wxpay(@BindingId String id, @BindingNode(App.class) App app,
                      @BindingNode(Page.class) Page page,
                      @BindingApiContext ApiContext apiContext,
                      @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                      @BindingRequest JSONObject req,
                      @BindingParam(value = "param") JSONObject param,
                      @BindingCallback BridgeCallback bridgeCallback) {
        JSONObject ret = BridgeResponse.SUCCESS.get();
        String appId = app.getAppId();
        // initWxApi runs on every call, before the install check. If WeChat is missing, a toast is
        // shown on the application context and the method returns at that point.
        wxEntry.initWxApi();
        if (!wxEntry.isWxAppInstalled()) {
            Toast.makeText(mainContext, "未检测到微信APP，请先安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        // success carries the boolean that the helper's pay returns for this param object and app
        // id.
        ret.put("success", wxEntry.pay(param, appId));
        ret.put("info", "");
        bridgeCallback.sendJSONResponse(ret);
    }
}
