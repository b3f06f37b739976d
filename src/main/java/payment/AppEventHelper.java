/*
 * Runs the Alipay SDK's PayTask.payV2 on a new thread, using the activity that ActivityHolder
 * holds. It turns the result map into JSON and sends it to the mini-app with the given appId as
 * the alipayInfoToTiny event.
 */
package payment;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.valsatia.manage.mPaaS.customApi.CustomApiBridgeExtension;

import java.util.Map;

import util.ActivityHolder;

public class AppEventHelper {
    /**
     * 支付宝支付，结果发送给发起支付的小程序
     */
    public static void pay(String orderInfo, String appId) {
        // The activity is read on the calling thread, before the worker starts.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        // 支付是耗时操作，不能在主线程调用
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // JSON.toJSON turns a Map into a JSONObject, so the cast holds.
            CustomApiBridgeExtension.nativeToTiny(appId, "alipayInfoToTiny", (JSONObject) JSON.toJSON(result));
        }).start();
    }
}
