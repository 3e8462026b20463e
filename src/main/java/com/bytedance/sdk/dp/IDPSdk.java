package com.bytedance.sdk.dp;

import android.content.Context;

public interface IDPSdk {
    void initDp(Context context, String configName, DPSdkConfig config);

    boolean isInitSuccess();

    /**
     * Made by the content plugin's impl; the loader itself makes no widgets.
     */
    default IDPWidget createDraw(DPWidgetDrawParams params) {
        throw new UnsupportedOperationException("the content plugin is not loaded");
    }
}
