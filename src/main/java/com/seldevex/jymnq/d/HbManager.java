/*
 * Front end of the ad SDK for Flutter. initAdConfig stores the activity and ad config and starts
 * the ad and video SDKs. Most show methods use that stored activity, so they depend on init having
 * run. Reward and interstitial ads can be preloaded by beforeLoadAd and are each used once, either
 * from the cache or loaded at show time. Full-screen and splash ads are always loaded at show
 * time, and banner and native ads are views added to the activity's content. Each ad shown gets a
 * listener whose onClose reports to FlutterBridge.sendWatchedAd and, when the reward was verified,
 * posts an AdRewardEvent.
 */
package com.seldevex.jymnq.d;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.AdSdk;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.seldevex.jymnq.core.ad.event.bus.AdEventManager;
import com.seldevex.jymnq.core.ad.event.bus.types.AdRewardEvent;

import java.util.HashMap;

/**
 * The app's ads. Nothing shows before initAdConfig has started the ad SDK; every ad that shows is
 * reported to Flutter when it closes, with the taskTag of the call that asked for it.
 */
public class HbManager {
    private static final String TAG = "HbManager";
    /**
     * The content SDK's config file in assets.
     */
    public static final String DP_CONFIG_NAME = "dpsdk_config.json";
    // adType sent to Flutter, and the ad names and the config keys of their ad unit ids by adType
    private static final int TYPE_REWARD_VIDEO = 1;
    private static final int TYPE_INTERSTITIAL = 2;
    private static final int TYPE_FULL_SCREEN = 3;
    private static final int TYPE_BANNER = 4;
    private static final int TYPE_NATIVE = 5;
    private static final int TYPE_SPLASH = 6;
    /**
     * Indexed by the TYPE_ constants, with slot 0 unused. For example, TYPE_BANNER (4) maps to 横幅
     * and to the config key bannerId.
     */
    private static final String[] NAMES = {"", "激励视频", "插屏", "全屏视频", "横幅", "信息流", "开屏"};
    private static final String[] ID_KEYS = {"", "rewardVideoId", "interstitialId", "fullScreenId", "bannerId", "nativeId", "splashId"};
    private static HbManager instance;
    private Activity activity;
    /**
     * Raw map of ad unit ids from Dart; empty until initAdConfig receives non-null args. A later
     * null keeps the previous map.
     */
    private HashMap adConfig = new HashMap();
    /**
     * Preloaded ads waiting to be shown; each is set back to null once taken, so a preloaded ad is
     * shown at most once.
     */
    private AdSdk.Ad rewardAd;
    private AdSdk.Ad interstitialAd;
    /**
     * The banner and native views currently added, or null once hidden.
     */
    private AdSdk.AdView bannerView;
    private AdSdk.AdView nativeView;

    private HbManager() {
    }

    public static HbManager getInstance() {
        if (instance == null) {
            instance = new HbManager();
        }
        return instance;
    }

    /**
     * Keeps the ad config (the ad unit ids), starts the ad SDK and then the video SDK, whose plugin
     * is fetched through the ad SDK.
     */
    public void initAdConfig(Activity activity, HashMap args) {
        // The activity hosts every ad here except the video screen's interstitial and the splash,
        // which get their host passed in.
        this.activity = activity;
        if (args != null) adConfig = args;
        AdSdk.start(activity);
        // Debug is off; the init listener only logs whether the video SDK started.
        DPSdk.init(activity, DP_CONFIG_NAME, new DPSdkConfig(false,
                success -> Log.d(TAG, "DPSdk init " + (success ? "success" : "failed"))));
    }

    public void beforeLoadAd() {
        // Loads only the slots that are empty, so repeated calls keep an ad that is already
        // waiting.
        if (rewardAd == null) rewardAd = AdSdk.load(NAMES[TYPE_REWARD_VIDEO], true);
        if (interstitialAd == null) interstitialAd = AdSdk.load(NAMES[TYPE_INTERSTITIAL], false);
    }

    public void showInterstitial() {
        showInterstitial(activity);
    }

    /**
     * The video screen's interstitial, shown over that screen while it is open.
     */
    public void showAd() {
        // drawVideoActivity is null while the video screen is closed, and the interstitial then
        // falls back to the main activity.
        Activity host = DrawVideoManager.getInstance().drawVideoActivity;
        showInterstitial(host != null ? host : activity);
    }

    private void showInterstitial(Activity host) {
        // Uses the cached ad or loads one now, and clears the cache either way, so the next
        // interstitial loads fresh unless beforeLoadAd runs again.
        AdSdk.Ad ad = interstitialAd != null ? interstitialAd : AdSdk.load(NAMES[TYPE_INTERSTITIAL], false);
        interstitialAd = null;
        show(host, ad, TYPE_INTERSTITIAL, null);
    }

    public boolean showRewardVideo(HashMap args) {
        // Returns false when no ad could be had (the load gave null) and true once show was
        // called.
        AdSdk.Ad ad = rewardAd != null ? rewardAd : AdSdk.load(NAMES[TYPE_REWARD_VIDEO], true);
        rewardAd = null;
        return show(activity, ad, TYPE_REWARD_VIDEO, taskTag(args));
    }

    public boolean showFullScreenInterstitial(HashMap args) {
        return show(activity, AdSdk.load(NAMES[TYPE_FULL_SCREEN], false), TYPE_FULL_SCREEN, taskTag(args));
    }

    public void showSplash(Activity activity, Boolean toLogin) {
        // A null toLogin counts as false; the flag is stored before the splash shows.
        DeviceHelper.toLogin = Boolean.TRUE.equals(toLogin);
        show(activity, AdSdk.load(NAMES[TYPE_SPLASH], false), TYPE_SPLASH, null);
    }

    public void showBanner() {
        // A view that has left its parent is replaced. One still attached is kept, so repeated
        // calls add only one banner.
        if (bannerView == null || bannerView.getParent() == null) {
            bannerView = showView(TYPE_BANNER, Gravity.BOTTOM, null);
        }
    }

    public void hideBanner() {
        // Closing and forgetting the view makes the next showBanner load a new one.
        if (bannerView != null) bannerView.close();
        bannerView = null;
    }

    public void showNative(HashMap args) {
        if (nativeView == null || nativeView.getParent() == null) {
            nativeView = showView(TYPE_NATIVE, Gravity.CENTER, taskTag(args));
        }
    }

    public void hideNative() {
        if (nativeView != null) nativeView.close();
        nativeView = null;
    }

    private boolean show(Activity host, AdSdk.Ad ad, int adType, String taskTag) {
        // With no ad, nothing is shown and no close report is ever sent.
        if (ad == null) return false;
        ad.show(host, listener(adType, taskTag));
        return true;
    }

    private AdSdk.AdView showView(int adType, int gravity, String taskTag) {
        // loadView may give null; nothing is added then, and the field stays null so the next call
        // tries again.
        AdSdk.AdView view = AdSdk.loadView(activity, NAMES[adType], listener(adType, taskTag));
        if (view != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Full width and content height, pinned to the bottom for the banner and centred for
            // the native ad.
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
        return view;
    }

    private AdSdk.Listener listener(final int adType, final String taskTag) {
        return new AdSdk.Listener() {
            // Each listener tracks its own ad, so a click is reported only for the ad that was
            // clicked.
            private boolean clicked = false;

            @Override
            public void onClick() {
                clicked = true;
            }

            @Override
            public void onClose(String requestId, boolean rewardVerify) {
                // Looks up the ad unit id through ID_KEYS; a missing key is sent as an empty
                // string.
                Object adUid = adConfig.get(ID_KEYS[adType]);
                // Click is sent as 1 or 0; the adType, name, platform, request id, taskTag and
                // reward flag come from this listener and its ad.
                FlutterBridge.getInstance().sendWatchedAd(1, clicked ? 1 : 0, adType, NAMES[adType], 0, "0",
                        adUid == null ? "" : adUid.toString(), AdSdk.PLATFORM_NAME, "", 0, requestId, taskTag, rewardVerify);
                // Only a verified reward posts an event; an unverified close posts nothing.
                if (rewardVerify) {
                    AdEventManager.getInstance().post(new AdRewardEvent(true));
                }
            }
        };
    }

    /**
     * Null args or a missing key give null; any other value is turned to text, so 7 becomes "7".
     */
    private static String taskTag(HashMap args) {
        Object tag = args == null ? null : args.get("taskTag");
        return tag == null ? null : tag.toString();
    }
}
