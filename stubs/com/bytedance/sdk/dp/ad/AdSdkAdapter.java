/*
 * Stand-in for the ad SDK's entry to its plugin fetcher, which can't be had here: there is no
 * fetcher until the ad SDK (the com.adsdk.AdSdk stand-in) has started.
 */
package com.bytedance.sdk.dp.ad;

import android.content.Context;

public final class AdSdkAdapter {
    private static AdManagerAdpater sAdManager;

    private AdSdkAdapter() {
    }

    public static AdManagerAdpater getAdManager() {
        return sAdManager;
    }

    public static void start(Context context) {
        sAdManager = new AdManagerAdpater(context.getApplicationContext());
    }
}
