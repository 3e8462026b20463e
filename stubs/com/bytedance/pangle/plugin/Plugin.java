/*
 * Stand-in for the plugin framework's installed plugin, which can't be had here.
 */
package com.bytedance.pangle.plugin;

public class Plugin {
    public final String mPkgName;
    public final ClassLoader mClassLoader;
    private final int mVersion;

    public Plugin(String pkgName, int version, ClassLoader classLoader) {
        mPkgName = pkgName;
        mVersion = version;
        mClassLoader = classLoader;
    }

    public int getVersion() {
        return mVersion;
    }
}
