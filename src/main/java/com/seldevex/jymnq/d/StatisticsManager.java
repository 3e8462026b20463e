/*
 * Wraps the MobclickAgent analytics calls that Flutter requests. init configures the SDK
 * synchronously on the calling thread, using the channel from the argument map. Page and event
 * calls are handed to BackgroundExecutor instead of running inline.
 */
package com.seldevex.jymnq.d;

import android.app.Activity;

import com.seldevex.jymnq.thread.BackgroundExecutor;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {
    private static StatisticsManager instance;
    private int statisState = 0;

    public int statisticsCount = 0;

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void onPageEnd(final String page) {
        BackgroundExecutor.getInstance().execute(() -> {
            MobclickAgent.onPageEnd(page);
        });
    }

    public void onPageStart(final String page) {
        BackgroundExecutor.getInstance().execute(() -> {
            MobclickAgent.onPageStart(page);
        });
    }

    public void init(Activity activity, HashMap args) {
        // Both keys are required: a missing statisState fails the int unboxing, and a missing
        // channel fails on toString.
        statisState = (int) args.get("statisState");
        String id = "YOUR_UMENG_APPKEY";
        String channel = args.get("channel").toString();

        UMConfigure.setLogEnabled(true);  //日志输出
        UMConfigure.init(activity,id,channel,UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);  // 自动页面统计模式

    }

    public void onEvent(Activity activity, HashMap args) {
        // A missing event key throws here, before anything is queued. A missing params entry
        // becomes an empty map, so the event is still recorded without attributes.
        String event = args.get("event").toString();
        Map<String, Object> params;
        if (args.containsKey("params")) {
            params = (Map<String, Object>) args.get("params");

        } else {
            params = new HashMap<>();
        }
        BackgroundExecutor.getInstance().execute(() -> {
            MobclickAgent.onEventObject(activity, event, params);
        });
    }

    public void setStatisState(int statisState) {
        this.statisState = statisState;
    }
}
