/*
 * Routes Flutter method-channel calls to the native helpers and sends native events back.
 * handleCall switches on the method name and reads arguments from the call's map. It replies
 * through result only for the calls that return a value, and sends no reply for the others.
 * sendToFlutter and sendWatchedAd use a static channel stored by setChannel and drop messages
 * while it is unset.
 */
package com.seldevex.jymnq.d;

import android.app.Activity;

import com.seldevex.jymnq.MainActivity;
import com.seldevex.jymnq.config.AppConfig;
import com.seldevex.jymnq.e.UuidProvider;
import com.seldevex.jymnq.e.DeviceUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterBridge {
    /**
     * Static, so the one channel serves every caller; it stays null until setChannel runs.
     */
    private static MethodChannel channel;
    private static FlutterBridge instance;

    private FlutterBridge() {
    }

    public static FlutterBridge getInstance() {
        if (instance == null) {
            instance = new FlutterBridge();
        }
        return instance;
    }

    /**
     * Drops the message when no channel is set, so events sent before setChannel are lost.
     */
    public void sendToFlutter(String method, Map args) {
        if (channel != null) {
            channel.invokeMethod(method, args);
        }
    }

    public void handleCall(Activity activity, MethodCall call, MethodChannel.Result result) {
        // Cast once up front. It is null for a call sent without arguments, and any case that then
        // reads from it throws.
        Map args = (Map) call.arguments;
        String method = call.method;

        // 原生与flutter方法匹配
        switch (method) {
            case "SET_PLAYERID":
                // Both values are unboxed through int casts, so a missing key throws.
                AppConfig.playerId = (int) args.get("playerID");
                AppConfig.interstitialProbability  = (int) args.get("interstitialProbability");
                break;
            case "BEFORE_LOAD_AD":
                HbManager.getInstance().beforeLoadAd();
                break;
            case "OPEN_OTHER_APP":
                result.success(DeviceHelper.openOtherApp(activity, (String) args.get("packageName")));
                break;
            case "IS_AVILIBLE_APP":
                result.success(DeviceHelper.isAppInstalled(activity, (String) args.get("packageName")));
                break;
            case "GET_LOCATION":
                result.success(DeviceUtils.getLocation(activity));
                break;
            case "GET_MAC_ADDRESS":
                result.success(DeviceUtils.getMacAddress(activity));
                break;
            case "CHECK_PERMISSIONS":
                // A plain check: with allow false it never asks the system, though a full grant
                // still sends the granted messages to Flutter.
                result.success(DeviceHelper.getInstance().checkPermissions(activity, false));
                break;
            case "CHECK_EMULATOR":
                result.success(DeviceHelper.getInstance().checkEmulator(activity));
                break;
            case "REQUEST_PERMISSIONS":
                MainActivity.showSplash = false;
                // 动态请求获取手机权限
                DeviceHelper.getInstance().requestPermissions(activity, (Boolean) args.get("popupPrompt"), (Boolean) args.get("toLogin"));
                break;
            case "OPEN_APP_SETTINGS":
                MainActivity.showSplash = false;
                DeviceHelper.getInstance().openAppSettings(activity);
                break;
            case "STATISTICS_INIT":
                // Passes the raw argument map; StatisticsManager reads statisState and channel
                // from it.
                StatisticsManager.getInstance().init(activity,(HashMap) call.arguments);
                break;
            case "UMENG_PAGE_OPEN":
                StatisticsManager.getInstance().onPageStart((String) args.get("pageName"));
                break;
            case "UMENG_PAGE_END":
                StatisticsManager.getInstance().onPageEnd((String) args.get("pageName"));
                break;
            case "INIT_ANDROID_CONFIG":
                result.success(DeviceHelper.getInstance().getAndroidConfig(activity));
                break;
            case "GET_SECURITY_SESSION":
                result.success(DeviceHelper.getInstance().getSecuritySession());
                break;
            case "SYNC_STATISTICS_STATE":
                StatisticsManager.getInstance().setStatisState((int) args.get("statistics"));
                break;
            case "GET_DEVICEID":
                result.success(DeviceHelper.getInstance().getDeviceId(activity));
                break;
            case "GET_DEVICE_INFO":
                result.success(DeviceHelper.getInstance().getDeviceInfo(activity));
                break;
            case "STATISTICS_ON_EVENT":
                StatisticsManager.getInstance().onEvent(activity, (HashMap) call.arguments);
                break;
            case "GET_UUID":
                result.success(UuidProvider.getUuid(activity));
                break;
            case "exception":
                if (args != null) {
                    // Missing keys become empty strings, and a report is posted only when at least
                    // one of the two is non-empty.
                    String error = args.containsKey("error") ? (String) args.get("error") : "";
                    String detail = args.containsKey("detail") ? (String) args.get("detail") : "";
                    if (!"".equals(error) || !"".equals(detail)) {
                        CrashReport.postException(4, "Flutter Exception", error, detail, null);
                    }
                }
                break;
            case "NO_AD_SPLASH":
                MainActivity.showSplash = false;
                break;
            case "INIT_AD_CONFIG":
                HbManager.getInstance().initAdConfig(activity,(HashMap) call.arguments);
                break;
            case "SHOW_AD_INTERSTITIAL":
                HbManager.getInstance().showInterstitial();
                break;
            case "SHOW_AD_REWARD_VIDEO":
                // A failed show replies with an error, so the Flutter future completes.
                if (HbManager.getInstance().showRewardVideo((HashMap) call.arguments)) {
                    result.success(method);
                } else {
                    result.error("AD_NOT_SHOWN", method, null);
                }
                break;
            case "SHOW_AD_FINTERSTITIAL":
                // Same reply pattern as the reward video: success with the method name, or an
                // AD_NOT_SHOWN error.
                if (HbManager.getInstance().showFullScreenInterstitial((HashMap) call.arguments)) {
                    result.success(method);
                } else {
                    result.error("AD_NOT_SHOWN", method, null);
                }
                break;
            case "SHOW_AD_BANNER":
                HbManager.getInstance().showBanner();
                break;
            case "HIDE_AD_BANNER":
                HbManager.getInstance().hideBanner();
                break;
            case "SHOW_AD_NATIVE":
                HbManager.getInstance().showNative((HashMap) call.arguments);
                break;
            case "HIDE_AD_NATIVE":
                HbManager.getInstance().hideNative();
                break;
            case "SHOW_AD_SPLASH":
                HbManager.getInstance().showSplash(activity,(Boolean)args.get("toLogin"));
                break;
            // Replies with the boolean from showDrawVideo, which is false while the SDK is not
            // ready.
            case "SHOW_DRAW_VIDEO":
                //视频
                result.success(DrawVideoManager.getInstance().showDrawVideo(activity, (HashMap) call.arguments));
                break;
            case "RECEIVED_ALL":
                // RECEIVED_ALL always refreshes an open video screen, while RECEIVED_HB does so
                // only for the types that updateRewardWithType handles.
                DrawVideoManager.getInstance().updateReward((HashMap) call.arguments);
                break;
            case "RECEIVED_HB":
                DrawVideoManager.getInstance().updateRewardWithType((HashMap) call.arguments);
                break;
            default:
                // Unknown names reply notImplemented, so the Flutter call fails instead of
                // waiting.
                result.notImplemented();
                break;
        }
    }

    /**
     * Must run before native events are expected to reach Flutter, since earlier sends are
     * dropped.
     */
    public void setChannel(MethodChannel methodChannel) {
        channel = methodChannel;
    }


    /**
     * 广告展示结果回传flutter
     * */
    public void sendWatchedAd(int  adState, int isClick, int  adType,
                              String  adName, int firmId, String ecpm,
                              String adUid, String adPlatformName, String adNetworkRitId,
                              int biddingType, String requestId, String taskTag,boolean rewardVerify){
        // Puts every parameter into one map under its own name and sends it as NATIVE_WATCHEDAD.
        Map args = new HashMap();
        args.put("adState", adState);
        args.put("isClick", isClick);
        args.put("adType", adType);
        args.put("adName", adName);
        args.put("firmId", firmId);
        args.put("ecpm", ecpm);
        args.put("adUid", adUid);
        args.put("adPlatformName", adPlatformName);
        args.put("adNetworkRitId", adNetworkRitId);
        args.put("biddingType", biddingType);
        args.put("requestId", requestId);
        args.put("taskTag", taskTag);
        args.put("rewardVerify", rewardVerify);
        sendToFlutter("NATIVE_WATCHEDAD", args);
    }


}
