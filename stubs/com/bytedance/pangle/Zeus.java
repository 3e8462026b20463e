/*
 * Stand-in for the plugin framework, which can't be had here: it keeps the installed plugins by
 * package name.
 */
package com.bytedance.pangle;

import com.bytedance.pangle.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public final class Zeus {
    private static final Map<String, Plugin> sPlugins = new HashMap<>();

    private Zeus() {
    }

    public static boolean isPluginInstalled(String packageName) {
        return sPlugins.containsKey(packageName);
    }

    public static Plugin getPlugin(String packageName) {
        return sPlugins.get(packageName);
    }

    public static void installPlugin(Plugin plugin) {
        sPlugins.put(plugin.mPkgName, plugin);
    }
}
