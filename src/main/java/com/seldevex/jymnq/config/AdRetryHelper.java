/*
 * Shows a dialog saying the short video is still loading and to try again later; its one button
 * only closes the dialog.
 */
package com.seldevex.jymnq.config;

import android.app.Activity;
import android.app.AlertDialog;

public class AdRetryHelper {
    public static void showRetryTip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("小视频还在加载中，请稍后再试")
                .setPositiveButton("确定", null)
                .show();
    }
}
