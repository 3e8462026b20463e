/*
 * A widget made by createDraw: a Fragment to place in a screen, plus destroy.
 */
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void destroy();
}
