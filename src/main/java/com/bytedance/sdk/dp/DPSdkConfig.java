/*
 * Init settings for the content SDK: a debug flag fixed when the object is built, and an init
 * listener that can be replaced later and reports through onInitComplete whether init succeeded.
 */
package com.bytedance.sdk.dp;

public class DPSdkConfig {
    private final boolean mIsDebug;
    private InitListener mInitListener;

    public DPSdkConfig(boolean isDebug, InitListener initListener) {
        mIsDebug = isDebug;
        mInitListener = initListener;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public InitListener getInitListener() {
        return mInitListener;
    }

    public void setInitListener(InitListener initListener) {
        mInitListener = initListener;
    }

    public interface InitListener {
        void onInitComplete(boolean success);
    }
}
