/*
 * Keeps the application context of whatever Context init receives; getContext returns null until
 * init runs.
 */
package com.bytedance.sdk.dp.utils;

import android.content.Context;

public final class ContextHolder {
    private static Context sContext;

    private ContextHolder() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
