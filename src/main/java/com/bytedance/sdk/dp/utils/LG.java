package com.bytedance.sdk.dp.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines only while DEBUG is on, errors always.
 */
public final class LG {
    private static final String TAG = "DPSdk";
    public static boolean DEBUG = false;

    private LG() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
