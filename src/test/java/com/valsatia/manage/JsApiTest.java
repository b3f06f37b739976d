/*
 * Robolectric tests of the mini-app JS APIs that CustomApiBridgeExtension and
 * CanIUseApiBridgeExtension offer. Each API is called directly, with the arguments the container
 * would bind and a callback that keeps the latest answer. Building MainActivity makes Robolectric
 * create the manifest's application first, so MainApplication.onCreate and then
 * MainActivity.onCreate run before each test. Effects that reach the mini-app or React Native are
 * checked through log lines tagged MriverEngine and ReactNative, and LogWait polls where they
 * arrive later.
 */
package com.valsatia.manage;

import static com.valsatia.manage.LogWait.logged;
import static com.valsatia.manage.LogWait.waitForLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.integration.Mriver;
import com.mpaas.mriver.base.setup.MRSetupComposer;
import com.mpaas.mriver.integration.app.MRApp;
import com.valsatia.manage.mPaaS.customApi.CanIUseApiBridgeExtension;
import com.valsatia.manage.mPaaS.customApi.CustomApiBridgeExtension;
import com.valsatia.manage.reactnative.MPaaSModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.ActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private MainActivity mainActivity;
    private MRApp app;
    private JSONObject answer;
    /**
     * JUnit builds a new test instance for each test, so answer starts null every time, and the
     * wxpay test relies on that.
     */
    private final BridgeCallback callback = response -> answer = response;

    @Before
    public void start() {
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test gets a fresh MRApp. The sendToRender lines checked below carry this id.
        app = new MRApp("2021000000000001", "1.0.0");
    }

    @Test
    public void startSetsUpTheContainer() {
        // Checks what startup should leave behind: the container marked initialized, both bridge
        // classes registered, two config switches set, the React context filled and MainActivity
        // held as the current activity.
        assertTrue(MRSetupComposer.initialized);
        assertTrue(MriverEngine.BRIDGES.contains(CanIUseApiBridgeExtension.class));
        assertTrue(MriverEngine.BRIDGES.contains(CustomApiBridgeExtension.class));
        assertEquals("YES", Mriver.CONFIGS.get("mriver_support_chooseFile"));
        assertEquals("NO", Mriver.CONFIGS.get("ta_worker_init_low_version_compat"));
        assertNotNull(MPaaSModule.reactContext);
        assertSame(mainActivity, ActivityHolder.getInstance().getCurrentActivity());
    }

    @Test
    public void canIUseAnswersForListedApisOnly() {
        CanIUseApiBridgeExtension bridge = new CanIUseApiBridgeExtension();
        // Only "chooseVideo" is expected to be usable. "scanCode" and an empty name both get
        // canUse false.
        for (String api : new String[]{"chooseVideo", "scanCode", ""}) {
            bridge.canIUse("1", app, app.getActivePage(), null, null, null, api, callback);
            assertEquals(api.equals("chooseVideo"), answer.getBoolean("canUse"));
        }
    }

    @Test
    public void alipaySendsTheUnpaidResultToTheMiniApp() throws InterruptedException {
        // The immediate answer only says that the call was accepted. The payment result reaches
        // the app later as an alipayInfoToTiny event, so the test polls the log and expects
        // resultStatus 6001 inside it.
        new CustomApiBridgeExtension().alipay("1", app, app.getActivePage(), null, null, null, "app_id=1&biz_content={}", callback);
        assertTrue(answer.getBoolean("success"));
        assertTrue(waitForLog("MriverEngine", "sendToRender 2021000000000001 alipayInfoToTiny").contains("\"resultStatus\":\"6001\""));
    }

    @Test
    public void wxpayWithoutWeChatToastsAndSendsNoAnswer() {
        // Robolectric has no WeChat app installed, so wxpay is expected to show the install toast
        // and leave the callback uncalled.
        JSONObject param = JSONObject.parseObject("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"sign\":\"s\"}");
        new CustomApiBridgeExtension().wxpay("1", app, app.getActivePage(), null, null, null, param, callback);
        assertEquals("未检测到微信APP，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(answer);
    }

    @Test
    public void exitMiniProgramTakesTheAppOffTheStack() {
        // Exiting must remove this app from MriverApp's stack as well as answer success.
        new CustomApiBridgeExtension().exitMiniProgram("1", app, app.getActivePage(), null, null, null, callback);
        assertFalse(MriverApp.getAppStack().contains(app));
        assertTrue(answer.getBoolean("success"));
    }

    @Test
    public void pushIsEnabledOnlyWithTheUsersPreference() {
        CustomApiBridgeExtension bridge = new CustomApiBridgeExtension();
        // With no stored value the answer is false. commit then writes isReceiveNotifications
        // synchronously into the default preferences, the same file that PreferenceHelper reads,
        // so the next call answers true.
        bridge.isPushNotificationEnabled("1", app, app.getActivePage(), null, null, null, callback);
        assertFalse(answer.getBoolean("data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isReceiveNotifications", true).commit();
        bridge.isPushNotificationEnabled("1", app, app.getActivePage(), null, null, null, callback);
        assertTrue(answer.getBoolean("data"));
    }

    @Test
    public void logoutAndNavigateToReachReactNative() {
        CustomApiBridgeExtension bridge = new CustomApiBridgeExtension();
        // logout and navigateTo become React Native events. navigateTo's params JSON string
        // travels unparsed under "params".
        bridge.logout("1", app, app.getActivePage(), null, null, null, "expired", callback);
        assertTrue(logged("ReactNative", "emit SendEventLogout {reason=expired}"));
        bridge.navigateTo("1", app, app.getActivePage(), null, null, null, "/order", "{\"id\":7}", callback);
        assertTrue(logged("ReactNative", "emit SendEventNavigateTo {router=/order, params={\"id\":7}}"));
    }

    @Test
    public void requestPermissionAsksAndroidThroughMainActivity() {
        // The comma-separated string is expected to be split, in order, into the array that
        // MainActivity passes to Android. Robolectric grants neither permission by default, so
        // both are requested.
        new CustomApiBridgeExtension().requestPermission("1", app, app.getActivePage(), null, null, null,
                "android.permission.CAMERA,android.permission.RECORD_AUDIO", callback);
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                shadowOf(mainActivity).getLastRequestedPermission().requestedPermissions);
        assertTrue(answer.getBoolean("success"));
    }

    @Test
    public void nativeToTinyReachesOnlyARunningMiniApp() {
        JSONObject data = JSONObject.parseObject("{\"n\":1}");
        // Only a running app receives the event. logged matches substrings, so the second check
        // rules out any sendToRender line for "unknown".
        CustomApiBridgeExtension.nativeToTiny("2021000000000001", "hello", data);
        assertTrue(logged("MriverEngine", "sendToRender 2021000000000001 hello {\"n\":1}"));
        CustomApiBridgeExtension.nativeToTiny("unknown", "hello", data);
        assertFalse(logged("MriverEngine", "sendToRender unknown"));
    }
}
