/*
 * Stand-in for the emulator check library, which can't be had here: checks on the device's build
 * properties, on the files that emulators leave, and on the emulator's system property.
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Method;

public final class c_2 {
    private static final String[] BUILD_SIGNS = {"generic", "emulator", "sdk_gphone", "goldfish",
            "ranchu", "vbox", "genymotion", "nox", "android sdk built for"};
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    private c_2() {
    }

    /**
     * True when a build property names an emulator; the callback hears which.
     */
    public static boolean b(Context context, d_2 callback) {
        String[] properties = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE, Build.BOARD};
        for (String property : properties) {
            String value = property == null ? "" : property.toLowerCase();
            for (String sign : BUILD_SIGNS) {
                if (value.contains(sign)) {
                    callback.a(property);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a file that emulators leave exists.
     */
    public static boolean a() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * True when the system property ro.kernel.qemu says the kernel runs in an emulator.
     */
    public static boolean c() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return "1".equals(get.invoke(null, "ro.kernel.qemu"));
        } catch (Exception e) {
            return false;
        }
    }
}
