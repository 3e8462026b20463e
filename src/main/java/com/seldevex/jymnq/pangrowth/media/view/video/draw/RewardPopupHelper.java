/*
 * Builds the video screen's popups and the floating reward notice. Each popup goes through popup,
 * which sets the layout, the optional title and the dismiss hook and makes the dialog
 * non-cancelable. Each button goes through button, which runs the caller's listener and then
 * dismisses the dialog, so the dismiss hook fires after the listener.
 */
package com.seldevex.jymnq.pangrowth.media.view.video.draw;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldevex.jymnq.R;

/**
 * The video screen's reward popups. A popup closes only through its buttons; each button runs its
 * listener, then closes the popup.
 */
public class RewardPopupHelper {

    /**
     * @param title     null keeps the popup's own title
     * @param onDismiss run once the popup has closed; may be null
     */
    public static void showNewPlayerDialog(Activity activity, View anchor, String title, String amount,
                                           Runnable onDismiss, View.OnClickListener onReceive) {
        // Appends 元 to the amount, e.g. "0.3" shows as 0.3元.
        Dialog dialog = popup(activity, R.layout.dialog_new_player, title, onDismiss);
        ((TextView) dialog.findViewById(R.id.amount)).setText(amount + "元");
        // onReceive must not be null: the wrapper calls it without a check before closing the
        // popup.
        button(dialog, R.id.receive, onReceive);
        dialog.show();
    }

    public static void showTimeHbDialog(Activity activity, View anchor, String title, String amount, String tickets,
                                        String singleText, Runnable onDismiss,
                                        View.OnClickListener onReceiveAll, View.OnClickListener onReceiveSingle) {
        // Amounts get a leading plus and a unit, e.g. "5" and "100" show as +5红包 and +100元宝.
        Dialog dialog = popup(activity, R.layout.dialog_time_hb, title, onDismiss);
        ((TextView) dialog.findViewById(R.id.amount)).setText("+" + amount + "红包");
        ((TextView) dialog.findViewById(R.id.tickets)).setText("+" + tickets + "元宝");
        button(dialog, R.id.receive_all, onReceiveAll);
        ((TextView) button(dialog, R.id.receive_single, onReceiveSingle)).setText(singleText);
        dialog.show();
    }

    /**
     * A short notice that floats up in the container and is removed when it has faded.
     */
    public static void showRewardAnimation(Activity activity, ViewGroup root, FrameLayout container, String hb, String yb) {
        // For example, hb "5" and yb "100" show as 5红包  100元宝.
        TextView notice = new TextView(activity);
        notice.setText(hb + "红包  " + yb + "元宝");
        notice.setTextColor(Color.YELLOW);
        notice.setTextSize(18);
        container.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Rises 200 pixels while fading out over 1500 ms; the end action removes the view, so
        // repeated notices don't pile up.
        notice.animate().translationYBy(-200).alpha(0).setDuration(1500)
                .withEndAction(() -> container.removeView(notice)).start();
    }

    private static Dialog popup(Activity activity, int layout, String title, Runnable onDismiss) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // Back and touches outside don't close the popup, which leaves the buttons as the only way
        // out.
        dialog.setCancelable(false);
        if (title != null) ((TextView) dialog.findViewById(R.id.title)).setText(title);
        // The hook runs on every dismiss, which comes from the button wrapper below.
        if (onDismiss != null) dialog.setOnDismissListener(d -> onDismiss.run());
        return dialog;
    }

    private static View button(Dialog dialog, int id, View.OnClickListener listener) {
        View button = dialog.findViewById(id);
        button.setOnClickListener(v -> {
            // The listener runs while the popup is still showing; the dismiss, and with it
            // onDismiss, follows.
            listener.onClick(v);
            dialog.dismiss();
        });
        return button;
    }
}
