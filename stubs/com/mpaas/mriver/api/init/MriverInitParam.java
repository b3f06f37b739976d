// Stand-in for the mPaaS mini-program container (a host program, not served): the mini-program component's init parameter.
package com.mpaas.mriver.api.init;

public class MriverInitParam {
    private MriverInitCallback callback;

    public static MriverInitParam getDefault() {
        return new MriverInitParam();
    }

    public void setMriverInitCallback(MriverInitCallback callback) {
        this.callback = callback;
    }

    public MriverInitCallback getMriverInitCallback() {
        return callback;
    }

    public interface MriverInitCallback {
        void onInit();

        void onError(Exception e);
    }
}
