/*
 * Robolectric tests of the single-task keep-alive scheme. In it, each SingletonActivity class gets
 * one KeepAliveActivityProxy that is found by the class name, outlives the activity and logs each
 * call it receives under its own tag. The tests drive lifecycles through ActivityController and
 * then check, through proxyGot, which calls reached the proxy. Each test uses its own
 * SingletonActivity class, and so its own proxy key.
 */
package com.mpaas.mriver.integration.keepalive.singletask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.mpaas.mriver.base.setup.MRSetupComposer;
import com.mpaas.mriver.integration.app.MRApp;
import com.mpaas.mriver.integration.keepalive.singletask.FragmentKeepAliveBase.SingletonActivity1;
import com.mpaas.mriver.integration.keepalive.singletask.FragmentKeepAliveBase.SingletonActivity2;
import com.mpaas.mriver.integration.keepalive.singletask.FragmentKeepAliveBase.SingletonActivity3;
import com.mpaas.mriver.integration.keepalive.singletask.FragmentKeepAliveBase.SingletonActivity4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * Matches whole messages, so a "finishAndRemoveTask" line does not satisfy proxyGot("finish").
     */
    private static boolean proxyGot(String call) {
        return ShadowLog.getLogsForTag("KeepAliveActivityProxy").stream().anyMatch(item -> item.msg.equals(call));
    }

    /**
     * The mr_single_keep_alive extra marks a return to a kept-alive activity, and the tests use it
     * for the second launch of a class.
     */
    private static Intent relaunch(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("mr_single_keep_alive", true);
    }

    @Test
    public void keepAliveCycleReusesTheSavedProxy() {
        // The test later expects the first MRKeepAliveUtil log line to end with this app id.
        new MRApp("2021000000000003", "1.0.0");
        ActivityController<SingletonActivity1> first = Robolectric.buildActivity(SingletonActivity1.class).setup();
        // The proxy is registered under the activity's class name and holds the running instance
        // as its real activity.
        KeepAliveActivityProxy proxy = FragmentKeepAliveUtils.getKeepAliveActivityHelper(SingletonActivity1.class.getName());
        assertSame(first.get(), proxy.getRealActivity());
        assertTrue(proxyGot("onCreate") && proxyGot("onResume"));
        assertTrue(ShadowLog.getLogsForTag("MRKeepAliveUtil").get(0).msg.endsWith("2021000000000003"));

        // The activity is moved back before it is destroyed. After that, the proxy is expected to
        // have dropped the real activity without ever receiving onDestroy, so it survives for the
        // relaunch.
        first.get().moveBackForKeepAlive();
        first.pause().stop().destroy();
        assertTrue(proxyGot("moveBackForKeepAlive") && proxyGot("checkWhenExit"));
        assertNull(proxy.getRealActivity());
        assertFalse(proxyGot("onDestroy"));

        // The relaunch must find the very same proxy, now bound to the new instance. Saved
        // fragments are restored and the intent arrives as onNewIntent, and the new activity keeps
        // running.
        SingletonActivity1 second = Robolectric.buildActivity(SingletonActivity1.class, relaunch(SingletonActivity1.class)).setup().get();
        assertSame(proxy, FragmentKeepAliveUtils.getKeepAliveActivityHelper(SingletonActivity1.class.getName()));
        assertSame(second, proxy.getRealActivity());
        assertTrue(proxyGot("restoreFragment") && proxyGot("onNewIntent"));
        assertFalse(second.isFinishing());
    }

    @Test
    public void aRelaunchWhileTheActivityLivesFinishes() {
        SingletonActivity2 alive = Robolectric.buildActivity(SingletonActivity2.class).setup().get();
        KeepAliveActivityProxy proxy = FragmentKeepAliveUtils.getKeepAliveActivityHelper(SingletonActivity2.class.getName());
        // A second launch while the first instance is alive finishes the newcomer. The proxy stays
        // with the first instance and is never asked to finishAndRemoveTask.
        SingletonActivity2 again = Robolectric.buildActivity(SingletonActivity2.class, relaunch(SingletonActivity2.class)).setup().get();
        assertTrue(again.isFinishing());
        assertSame(alive, proxy.getRealActivity());
        assertFalse(proxyGot("finishAndRemoveTask"));
    }

    @Test
    public void aLaunchBeforeSetupFinishes() {
        // This static flag marks the container as not set up and stays false after the test. A
        // launch is then expected to finish at once, with no proxy registered.
        MRSetupComposer.initialized = false;
        SingletonActivity3 activity = Robolectric.buildActivity(SingletonActivity3.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(FragmentKeepAliveUtils.getKeepAliveActivityHelper(SingletonActivity3.class.getName()));
    }

    @Test
    public void fragmentsAreHostedByTheProxyAndCallsReachIt() {
        SingletonActivity4 activity = Robolectric.buildActivity(SingletonActivity4.class).setup().get();
        KeepAliveActivityProxy proxy = FragmentKeepAliveUtils.getKeepAliveActivityHelper(SingletonActivity4.class.getName());
        // The activity's fragment manager is the proxy's, so a fragment added through the activity
        // reports the proxy as its activity.
        assertSame(proxy.getSupportFragmentManager(), activity.getSupportFragmentManager());
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        assertSame(proxy, fragment.getActivity());

        // Each input call made on the activity must reach the proxy. The key log line carries the
        // numeric code, 82 for KEYCODE_MENU, and the permission line carries request code 3.
        activity.onBackPressed();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onUserInteraction();
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertTrue(proxyGot("onBackPressed") && proxyGot("onKeyDown 82") && proxyGot("onUserInteraction") && proxyGot("onRequestPermissionsResult 3"));
        // finishActivity marks the activity finishing without passing finish on to the proxy. Only
        // the direct finish() call below does that.
        activity.finishActivity();
        assertTrue(activity.isFinishing());
        assertFalse(proxyGot("finish"));
        activity.finish();
        assertTrue(proxyGot("finish"));
    }
}
