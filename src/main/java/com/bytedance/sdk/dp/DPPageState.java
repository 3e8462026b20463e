/*
 * The two page states that the draw widget passes to onDPPageStateChanged.
 */
package com.bytedance.sdk.dp;

public enum DPPageState {
    ON_RESUME, ON_PAUSE
}
