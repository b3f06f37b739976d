// Stand-in for the mPaaS mini-program container (a host program, not served): a JS API's answer.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public class BridgeResponse {
    public static final BridgeResponse SUCCESS = new BridgeResponse();

    public JSONObject get() {
        JSONObject response = new JSONObject();
        response.put("success", true);
        return response;
    }
}
