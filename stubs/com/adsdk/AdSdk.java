/*
 * Stand-in for the ad SDK, which can't be had here. It shows placeholder ads labelled with their
 * type, each with a close button: a full-screen ad in a dialog, a banner or native ad as a view.
 * It tells its listener of a click and of the close; a reward ad closed after showing has earned
 * its reward. Starting it also starts the content SDK's plugin fetcher, as the real SDK does.
 */
package com.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.ad.AdSdkAdapter;

import java.util.UUID;

public final class AdSdk {
    public static final String PLATFORM_NAME = "placeholder";
    private static boolean sStarted;

    public interface Listener {
        void onClick();

        void onClose(String requestId, boolean rewardVerify);
    }

    private AdSdk() {
    }

    public static void start(Context context) {
        sStarted = true;
        AdSdkAdapter.start(context);
    }

    /**
     * A full-screen ad ready to show; null before start.
     */
    public static Ad load(String name, boolean reward) {
        return sStarted ? new Ad(name, reward) : null;
    }

    /**
     * A banner or native ad view; null before start.
     */
    public static AdView loadView(Context context, String name, Listener listener) {
        return sStarted ? new AdView(context, name, listener) : null;
    }

    public static final class Ad {
        private final String requestId = UUID.randomUUID().toString();
        private final String name;
        private final boolean reward;

        private Ad(String name, boolean reward) {
            this.name = name;
            this.reward = reward;
        }

        public void show(Activity activity, Listener listener) {
            new AlertDialog.Builder(activity)
                    .setTitle(name + "广告")
                    .setMessage("广告位")
                    .setCancelable(false)
                    .setNeutralButton("查看详情", (dialog, which) -> listener.onClick())
                    .setPositiveButton("关闭", null)
                    .setOnDismissListener(dialog -> listener.onClose(requestId, reward))
                    .show();
        }
    }

    public static final class AdView extends LinearLayout {
        private final String requestId = UUID.randomUUID().toString();
        private final Listener listener;

        private AdView(Context context, String name, Listener listener) {
            super(context);
            this.listener = listener;
            setBackgroundColor(0xFFFFE0B2);
            TextView label = new TextView(context);
            label.setText(name + "广告");
            label.setTextColor(Color.BLACK);
            label.setOnClickListener(v -> listener.onClick());
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button close = new Button(context);
            close.setText("关闭");
            close.setOnClickListener(v -> close());
            addView(close);
        }

        /**
         * Takes the ad away, if it still shows.
         */
        public void close() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
                listener.onClose(requestId, false);
            }
        }
    }
}
