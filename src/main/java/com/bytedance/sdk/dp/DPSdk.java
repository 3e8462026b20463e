package com.bytedance.sdk.dp;

import android.content.Context;

import com.bytedance.sdk.dp.plugin.DPSdkPlugin;

/**
 * Entry point of the content SDK: loading and init go through the plugin loader, widgets come from
 * the impl that the loaded plugin hands over.
 */
public final class DPSdk {
    private DPSdk() {
    }

    public static void init(Context context, String configName, DPSdkConfig config) {
        DPSdkPlugin.INSTANCE.initDp(context, configName, config);
    }

    public static boolean isInitSuccess() {
        return DPSdkPlugin.INSTANCE.isInitSuccess();
    }

    /**
     * The loaded plugin's impl; null until the plugin has loaded.
     */
    public static IDPSdk factory() {
        return DPSdkPlugin.mDPSdk;
    }
}
