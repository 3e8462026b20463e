package com.bytedance.sdk.dp.core;

public class DevInfo {
    public static boolean sIsDebug = false;
}
