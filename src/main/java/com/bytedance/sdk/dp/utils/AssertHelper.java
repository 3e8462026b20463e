/*
 * Argument checks that throw with the given message: throwNull throws IllegalArgumentException on
 * null, and throwFalse throws IllegalStateException on false.
 */
package com.bytedance.sdk.dp.utils;

public final class AssertHelper {
    private AssertHelper() {
    }

    public static void throwNull(Object object, String msg) {
        if (object == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static void throwFalse(boolean condition, String msg) {
        if (!condition) {
            throw new IllegalStateException(msg);
        }
    }
}
