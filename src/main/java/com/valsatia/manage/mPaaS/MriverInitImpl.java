/*
 * Supplies the mPaaS init parameters for the Mriver mini-program component, leaving the real setup
 * to a callback that is registered here and run later. initParam takes the default
 * MriverInitParam, attaches the callback and wraps the result in an MPInitParam. In any process
 * the callback may start push, depending on a stored preference. Only in the main process does it
 * then write the engine config switches, install the JSI native-library loader and register the
 * two bridge extensions that serve the custom JavaScript APIs.
 */
package com.valsatia.manage.mPaaS;

import android.content.Context;
import android.os.Build;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.v8worker.V8WorkerJsiLoader;
import com.valsatia.manage.mPaaS.customApi.CanIUseApiBridgeExtension;
import com.valsatia.manage.mPaaS.customApi.CustomApiBridgeExtension;
import com.mpaas.MPInitParamManifest;
import com.mpaas.core.MPInitParam;
import com.mpaas.mps.adapter.api.MPPush;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.init.MriverInitParam;
import com.mpaas.mriver.api.integration.Mriver;

import util.PreferenceHelper;

public class MriverInitImpl implements MPInitParamManifest {
    public MriverInitImpl() {
    }

    @Override
    public MPInitParam initParam(Context context) {
        // Starts from the library default, so every init setting other than the callback keeps its
        // default value.
        MriverInitParam mriverInitParam = MriverInitParam.getDefault();
        mriverInitParam.setMriverInitCallback(new MriverInitParam.MriverInitCallback() {
            @Override
            public void onInit() {
                // 推送消息通知初始化
                boolean isReceiveNotifications = PreferenceHelper.getBoolean("isReceiveNotifications", false);
                // The preference defaults to false, so push stays off until the flag has been
                // stored as true. An exception from MPPush.init is caught and printed so that the
                // main-process setup below still runs.
                if (isReceiveNotifications) {
                    try {
                        MPPush.init(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Config keys, the JSI loader and the bridge registrations are applied only in the
                // main process; any other process gets at most the push init above.
                if (ProcessUtils.isMainProcess()) { //主进程初始化内容
                    /**
                     * nbManConfig 配置：{"config":{"al":"3","pr":{"4":"86400","common":"864000"},"ur":"180","fpr":{"common":"3888000"}},"switch":"yes"}
                     */
                    String PREFIX_MR_NB_MAN_CONFIG = "h5_nbmngconfig";
                    // The JSON is passed as one Java string with escaped quotes, so any edit must
                    // keep it valid JSON after unescaping.
                    String VALUE_MR_NB_MAN_CONFIG = "{\"config\":{\"al\":\"3\",\"pr\":{\"4\":\"86400\",\"common\":\"864000\"},\"ur\":\"180\",\"fpr\":{\"common\":\"3888000\"}},\"switch\":\"yes\"}";
                    Mriver.setConfig(PREFIX_MR_NB_MAN_CONFIG,
                            VALUE_MR_NB_MAN_CONFIG);
                    String NB_USE_INNER_NET_PREFIX = "mr_use_inner_net";
                    String NB_USE_INNER_NET_VALUE = "YES";
                    Mriver.setConfig(NB_USE_INNER_NET_PREFIX,
                            NB_USE_INNER_NET_VALUE);
                    /**
                     * 配置 "mriver_support_chooseFile"，表示 chooseFile API 是否可用
                     */
                    Mriver.setConfig("mriver_support_chooseFile","YES");
                    Mriver.setConfig("mr_tiny_video_type","3");

                    // 仅在 API 21、22 上开启 ta_worker_init_low_version_compat
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        // LOLLIPOP is API 21 and LOLLIPOP_MR1 is API 22, so only those two levels
                        // get YES; the else branch writes NO explicitly for every other level.
                        Mriver.setConfig("ta_worker_init_low_version_compat", "YES");
                    } else {
                        Mriver.setConfig("ta_worker_init_low_version_compat", "NO");
                    }

                    // 加载 JSI 所需的 so
                    RVProxy.set(V8WorkerJsiLoader.class, new V8WorkerJsiLoader() {
                        @Override
                        public boolean loadJsiSo() {
                            // System.loadLibrary maps the name to libmpj.so among the app's native
                            // libraries and throws UnsatisfiedLinkError if it is absent, so true
                            // is returned only after a successful load.
                            System.loadLibrary("mpj");
                            return true;
                        }
                    });

                    /**
                     * canIUse api实现
                     */
                    MriverEngine.registerBridge(CanIUseApiBridgeExtension.class);
                    /**
                     * 自定义api实现
                     */
                    MriverEngine.registerBridge(CustomApiBridgeExtension.class);
                }

            }

            @Override
            public void onError(Exception e) {
            }
        });
        // initParam never calls onInit itself; it only hands the callback to the framework inside
        // the returned parameter.
        return MPInitParam.obtain().addComponentInitParam(mriverInitParam);
    }

}
