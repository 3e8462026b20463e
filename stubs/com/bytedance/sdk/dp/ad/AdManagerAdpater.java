/*
 * Stand-in for the ad SDK's plugin fetcher, which can't be had here. The plugin's classes ship with
 * the app, so a "fetch" installs the named plugin in Zeus with the app's own class loader. Each
 * listener stays registered for its package (once each), and every one of them hears the result of
 * each fetch of that package. With no active network and nothing installed the fetch fails.
 */
package com.bytedance.sdk.dp.ad;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdpater {
    public static final int STATUS_LOADED = 1000;
    public static final int STATUS_FAILED = 1001;
    public static final int CODE_NO_NETWORK = 1;
    private final Context mContext;
    private final Map<String, List<IPluginListener>> mListeners = new HashMap<>();

    AdManagerAdpater(Context context) {
        mContext = context;
    }

    public void register(IPluginListener listener) {
        String packageName = listener.packageName();
        List<IPluginListener> listeners = mListeners.get(packageName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(packageName, listeners);
        }
        if (!listeners.contains(listener)) listeners.add(listener);
        if (!Zeus.isPluginInstalled(packageName)) {
            if (!NetworkUtils.isActive(mContext)) {
                Bundle extras = new Bundle();
                extras.putInt("code", CODE_NO_NETWORK);
                for (IPluginListener each : listeners) {
                    each.onPluginListener(STATUS_FAILED, null, null, extras);
                }
                return;
            }
            String version = listener.config().getString("plugin_version", "0");
            Zeus.installPlugin(new Plugin(packageName, Integer.parseInt(version.replace(".", "")), getClass().getClassLoader()));
        }
        for (IPluginListener each : listeners) {
            each.onPluginListener(STATUS_LOADED, Zeus.getPlugin(packageName).mClassLoader, mContext.getResources(), null);
        }
    }
}
