/*
 * Single shared reporter that writes plugin register start and finish events as debug lines
 * through LG. Because of that, they reach the log only while LG.DEBUG is true.
 */
package com.bytedance.sdk.dp.plugin;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Reports the plugin's register events to the SDK's log.
 */
public final class DPSdkPluginReporter {
    private static final String TAG = "DPSdkPluginReporter";
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final DPSdkPluginReporter INSTANCE = new DPSdkPluginReporter();

    private DPSdkPluginReporter() {
    }

    public static DPSdkPluginReporter getInstance() {
        return INSTANCE;
    }

    public void logEventRegisterStart(boolean installed, String sdkVersion) {
        LG.d(TAG, "register start: installed = " + installed + ", sdk version = " + sdkVersion);
    }

    /**
     * status, code and pluginVersion are logged as given; duration is printed with an ms suffix.
     */
    public void logEventRegisterFinish(boolean installed, String sdkVersion, int status, int code,
                                       String pluginVersion, long duration) {
        LG.d(TAG, "register finish: installed = " + installed + ", sdk version = " + sdkVersion
                + ", status = " + status + ", code = " + code + ", plugin version = " + pluginVersion
                + ", duration = " + duration + "ms");
    }
}
