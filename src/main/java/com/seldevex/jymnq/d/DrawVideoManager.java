/*
 * Opens the draw-video screen for Flutter and pushes reward updates into it. showDrawVideo copies
 * starting values from the Flutter argument map into intent extras and stores the next-reward
 * counters in AppConfig. Later updates refresh the same counters and, while drawVideoActivity is
 * set, its money display, reward bubble and step label. Arguments are read by fixed keys and cast
 * to int, String or boolean, so a missing key or a wrong type throws.
 */
package com.seldevex.jymnq.d;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.dp.DPSdk;
import com.seldevex.jymnq.config.AdLoadState;
import com.seldevex.jymnq.config.AppConfig;
import com.seldevex.jymnq.config.AdRetryHelper;
import com.seldevex.jymnq.e.DeviceUtils;
import com.seldevex.jymnq.pangrowth.media.view.video.draw.DrawVideoBottomTabActivity;

import java.util.HashMap;

public class DrawVideoManager {
    private static DrawVideoManager instance;
    public AdLoadState adLoadState = AdLoadState.success;

    /**
     * Only assigned from outside this class; while it is null, updates change the AppConfig
     * counters and nothing else.
     */
    public DrawVideoBottomTabActivity drawVideoActivity = null;

    private DrawVideoManager() {
    }

    public static DrawVideoManager getInstance() {
        if (instance == null) {
            instance = new DrawVideoManager();
        }
        return instance;
    }

    /**
     * The counters are written before the null check, so they stay current even when no video
     * screen is open.
     */
    public void updateReward(HashMap args) {
        AppConfig.nextVideoHbNum = (int) args.get("nextVideoHbNum");
        AppConfig.nextVideoYbNum = (int) args.get("nextVideoYbNum");
        AppConfig.nextHbNum = (int) args.get("nextHbNum");

        if (drawVideoActivity != null) {
            String money = (String) args.get("money");
            int ticketNum = (int) args.get("ticketNum");
            drawVideoActivity.updateMoney(money, ticketNum);

            int addMoney = (int) args.get("addMoney");
            int addTicket = (int) args.get("addTicket");
            // 更新视频右下角提示气泡
            drawVideoActivity.showRewardNotice(addMoney, addTicket);
        }
    }

    public void updateRewardWithType(HashMap args) {
        // Only types 1 and 3 update the screen, and only type 3 also sets the step label; any
        // other type changes the counters alone.
        int hbType = (int) args.get("hbType");
        AppConfig.nextVideoHbNum = (int) args.get("nextVideoHbNum");
        AppConfig.nextVideoYbNum = (int) args.get("nextVideoYbNum");
        AppConfig.nextHbNum = (int) args.get("nextHbNum");

        if (hbType == 1) {
            if (drawVideoActivity != null) {
                String money = (String) args.get("money");
                int ticketNum = (int) args.get("ticketNum");
                drawVideoActivity.updateMoney(money, ticketNum);

                int addMoney = (int) args.get("addMoney");
                int addTicket = (int) args.get("addTicket");
                // 更新视频右下角提示气泡
                drawVideoActivity.showRewardNotice(addMoney, addTicket);
            }
        } else if (hbType == 3) {
            if (drawVideoActivity != null) {
                String money = (String) args.get("money");
                int ticketNum = (int) args.get("ticketNum");
                drawVideoActivity.updateMoney(money, ticketNum);
                int addMoney = (int) args.get("addMoney");
                int addTicket = (int) args.get("addTicket");
                // 更新视频右下角提示气泡
                drawVideoActivity.showRewardNotice(addMoney, addTicket);

                // 视频步数
                int lybStep = (int) args.get("csjlTimes");
                int lybCount = 3;
                // Shows progress through cycles of three: csjlTimes 7 gives 7 % 3 = 1 and the
                // label "1/3", while a multiple of three shows "0/3".
                int lybStepCount = lybStep % lybCount;
                String sStep = lybStepCount + "/" + lybCount;

                drawVideoActivity.setLybStep(sStep);
            }
        }
    }

    /**
     * 拉起视频播放页面
     */
    public boolean showDrawVideo(final Activity activity, HashMap args) {
        // If the SDK is not initialized, nothing starts; the user sees a toast and a retry tip,
        // and Flutter receives false.
        if (DPSdk.isInitSuccess()) {
            Intent intent = new Intent(activity, DrawVideoBottomTabActivity.class);

            intent.putExtra("money", (String) args.get("money"));
            intent.putExtra("ticketNum", (int) args.get("ticketNum"));
            intent.putExtra("isNewPlayer", (boolean) args.get("isNewPlayer"));
            intent.putExtra("csjlTimes", (int) args.get("csjlTimes"));

            AppConfig.nextVideoHbNum = (int) args.get("nextVideoHbNum");
            AppConfig.nextVideoYbNum = (int) args.get("nextVideoYbNum");
            AppConfig.nextHbNum = (int) args.get("nextHbNum");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

            activity.overridePendingTransition(0, 0); //取消页面切换动画

            return true;
        } else {
            DeviceUtils.showToast(activity, "小视频正在加载中，请稍候再试");
            AdRetryHelper.showRetryTip(activity);
            return false;
        }
    }
}
