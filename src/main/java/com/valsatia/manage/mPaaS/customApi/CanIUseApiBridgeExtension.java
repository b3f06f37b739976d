/*
 * Answers the mini-program canIUse call from a fixed in-memory allow-list rather than from the
 * handlers that are actually registered. canIUse reads the api parameter, asks checkAPIUseEnable,
 * and replies with a success payload whose canUse field holds the boolean. The allow-list maps
 * each API name to a small map whose canUse entry must be the string "true"; canUse() builds a
 * fresh entry for each key when the class initialises the static map.
 */
package com.valsatia.manage.mPaaS.customApi;

import androidx.annotation.NonNull;

import com.alibaba.ariver.app.api.App;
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
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Contract;

public class CanIUseApiBridgeExtension extends SimpleBridgeExtension {

    /**
     * When the api parameter is absent it defaults to the empty string, and an empty name is
     * answered with canUse false without any map lookup.
     */
    @ActionFilter
    public void canIUse(@BindingId String id, @BindingNode(App.class) App app,
                        @BindingNode(Page.class) Page page,
                        @BindingApiContext ApiContext apiContext,
                        @BindingExecutor(ExecutorType.UI) Executor uIThreadExecutor,
                        @BindingRequest JSONObject req,
                        @BindingParam(value = "api", stringDefault = "") String api,
                        @BindingCallback BridgeCallback bridgeCallback) {
        //校验
        JSONObject ret = BridgeResponse.SUCCESS.get();
        //从配置中映射判断该jsApi是否可用
        //映射结构为Map<String, Map<String,String>> [ Map<"your can use api msg" , Map("canUse", "true/false")>
        if (Objects.equals(api, "")) {
            ret.put("canUse", false);
        } else {
            // For example, "wxpay" gives true and a name that is not in the allow-list gives
            // false.
            ret.put("canUse", checkAPIUseEnable(api));
        }
        bridgeCallback.sendJSONResponse(ret);
    }

    /**
     * 校验jsApi是否可用
     *
     * @param api 正在校验的jsapi
     * @return true or false：是否可用
     */
    public Boolean checkAPIUseEnable(String api) {
        // Checks the outer map for the name and then its canUse entry. A missing API, a missing
        // canUse key or any value other than exactly "true" (case-sensitive) yields false. For
        // example, "alipay" finds {canUse: "true"} and returns true, while "getLocation" finds no
        // entry and returns false.
        return Objects.nonNull(CAN_USE_APIS_MAP.get(api)) && Objects.nonNull(CAN_USE_APIS_MAP.get(api).get("canUse")) ? "true".equals(CAN_USE_APIS_MAP.get(api).get("canUse")) : false;
    }

    /**
     * 全局可用jsapi配置
     */
    public static final Map<String, Map<String, String>> CAN_USE_APIS_MAP = new HashMap<String, Map<String, String>>() {
        {
            // Keys must match the API name exactly as the mini-program passes it to canIUse.
            // Adding a name here changes only the canIUse answer, not whether a handler exists for
            // that API.
            put("requestPermission", canUse());
            put("wxpay", canUse());
            put("alipay", canUse());
            put("chooseVideo", canUse());
            put("shootVideo", canUse());
            put("logout", canUse());
            put("exitMiniProgram", canUse());
            put("navigateTo", canUse());
            put("notification", canUse());
        }
    };

    /**
     * 可使用的jsapi配置
     *
     * @return map ：{canUse: "true"}
     */
    @NonNull
    @Contract(" -> new")
    public static Map canUse() {
        // Each call returns a new anonymous HashMap subclass, so no two allow-list entries share a
        // map, and changing one entry leaves the others untouched.
        return new HashMap<String, String>() {{
            put("canUse", "true");
        }};
    }
}
