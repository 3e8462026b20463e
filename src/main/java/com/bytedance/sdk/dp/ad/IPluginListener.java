package com.bytedance.sdk.dp.ad;

import android.content.res.Resources;
import android.os.Bundle;

/**
 * Asks the ad SDK's plugin fetcher for a plugin and hears how its fetch and load went.
 */
public interface IPluginListener {
    Bundle config();

    String packageName();

    void onPluginListener(int eventType, ClassLoader classLoader, Resources resources, Bundle extras);
}
