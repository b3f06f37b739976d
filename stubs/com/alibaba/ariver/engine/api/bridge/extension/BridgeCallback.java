// Stand-in for the mPaaS mini-program container (a host program, not served): takes a JS API's answer.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendJSONResponse(JSONObject response);
}
