/*
 * Wraps the WeChat open SDK. initWxApi builds and registers the API object from the app id string
 * resource, using the application context. pay then copies the server's prepay JSON into a PayReq
 * and sends it.
 */
package com.valsatia.manage.wxapi;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valsatia.manage.MainApplication;
import com.valsatia.manage.R;

public class WXPayEntryActivity extends Activity {
    /**
     * Null until initWxApi runs, so initWxApi must come before isWxAppInstalled or pay.
     */
    private IWXAPI api;

    public void initWxApi() {
        Context context = MainApplication.getAppContext();
        String wxAppId = context.getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(context, wxAppId, true);
        api.registerApp(wxAppId);
    }

    public boolean isWxAppInstalled() {
        return api.isWXAppInstalled();
    }

    // appId 为发起支付的小程序，随请求带回
    public boolean pay(JSONObject param, String appId) {
        PayReq req = new PayReq();
        // The keys are the lowercase field names of the prepay JSON, for example "partnerid" and
        // "noncestr". A missing key leaves that field null.
        req.appId = param.getString("appid");
        req.partnerId = param.getString("partnerid");
        req.prepayId = param.getString("prepayid");
        req.packageValue = param.getString("package");
        req.nonceStr = param.getString("noncestr");
        req.timeStamp = param.getString("timestamp");
        req.sign = param.getString("sign");
        req.extData = appId;
        // The boolean only says whether the SDK took the request. It does not report the outcome
        // of the payment.
        return api.sendReq(req);
    }
}
