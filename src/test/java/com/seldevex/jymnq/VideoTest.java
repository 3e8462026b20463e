/*
 * Covers the content-SDK loader and the draw-video screen. INIT_AD_CONFIG installs the sdk_init
 * plugin and initialises DPSdk; SHOW_DRAW_VIDEO then requests DrawVideoBottomTabActivity, which
 * DartSide.startRequested starts. Screen tests move the main-thread clock with DartSide.run to
 * drive the countdown, chest progress, message strip and reward popups, then read views, AppConfig
 * statics and messages sent to Dart. Loader tests call DPSdk.init directly to check that it needs
 * AdSdk.start, waits on a fetch in progress, and fetches again when a network appears or a plugin
 * lacks its implementation.
 */
package com.seldevex.jymnq;

import static com.seldevex.jymnq.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.adsdk.AdSdk;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.google.android.material.tabs.TabLayout;
import com.king.view.circleprogressview.CircleProgressView;
import com.seldevex.jymnq.config.AppConfig;
import com.seldevex.jymnq.d.HbManager;
import com.seldevex.jymnq.pangrowth.media.view.video.draw.DanmuView;
import com.seldevex.jymnq.pangrowth.media.view.video.draw.DrawVideoBottomTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The plugin name whose install state follows each load: installed after a success, absent
     * after a failed fetch.
     */
    private static final String PLUGIN = "com.bytedance.sdk.dp.sdk_init";

    /**
     * SHOW_DRAW_VIDEO arguments: the screen shows money as 1.20元 and ticketNum as 30, csjlTimes 4
     * appears as the step 2/3, and nextVideoHbNum 20 and nextHbNum 10 reappear in the timed reward
     * popup.
     */
    private static HashMap<String, Object> draw(boolean newPlayer) {
        return args("money", "1.20", "ticketNum", 30, "isNewPlayer", newPlayer, "csjlTimes", 4,
                "nextVideoHbNum", 20, "nextVideoYbNum", 5, "nextHbNum", 10);
    }

    private static DrawVideoBottomTabActivity open(DartSide dart, boolean newPlayer) throws Exception {
        AppConfig.interstitialProbability = -1; // the rolls (0..100) show no ad
        // AppConfig statics outlive a test, so receiveAllNext is set here for the same start every
        // time.
        AppConfig.receiveAllNext = false;
        // Even an empty ad config loads the content SDK, which SHOW_DRAW_VIDEO needs to answer
        // true.
        dart.call("INIT_AD_CONFIG", args());
        assertEquals(true, dart.call("SHOW_DRAW_VIDEO", draw(newPlayer)));
        // SHOW_DRAW_VIDEO only asks for the activity; startRequested starts it, and one frame lets
        // its posted setup run.
        DrawVideoBottomTabActivity screen = (DrawVideoBottomTabActivity) DartSide.startRequested().get();
        DartSide.run(16);
        return screen;
    }

    private static String text(DrawVideoBottomTabActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog popup, int id) {
        popup.findViewById(id).performClick();
    }

    @Test
    public void adConfigLoadsTheContentSdk() {
        DartSide dart = new DartSide();
        // A fresh DartSide resets DPSdkPlugin, so the SDK starts uninitialised.
        assertFalse(DPSdk.isInitSuccess());
        dart.call("INIT_AD_CONFIG", args());
        assertTrue(Zeus.isPluginInstalled(PLUGIN));
        assertTrue(DPSdk.isInitSuccess());
        ConnectivityManager cm = (ConnectivityManager) dart.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A successful load leaves no network callback registered; the failed load in the next
        // test does leave one to retry with.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        DPSdk.init(dart.activity, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, null)); // no listener to tell
    }

    @Test
    public void loaderNeedsTheAdSdkAndRetriesAFailedFetch() {
        Context context = new DartSide().activity;
        List<Boolean> results = new ArrayList<>();
        Exception e = assertThrows(RuntimeException.class,
                () -> DPSdk.init(context, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, results::add)));
        // DPSdk.init throws until AdSdk.start has run.
        assertTrue(e.getMessage().contains("has not been initialized"));
        AdSdk.start(context); // the next call loads the plugin, and both callers hear it
        DPSdk.init(context, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, results::add));
        DartSide.run(16);
        assertEquals(List.of(true, true), results);
        results.clear();

        // no network: the fetch fails, and a call made while it loads waits for that result
        DartSide dart = new DartSide();
        ConnectivityManager cm = (ConnectivityManager) dart.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the plugin fetch fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Sent with no Result and with no frame run, so the DPSdk.init below starts while this
        // load is still pending.
        dart.dart().callFromDart(MainActivity.CHANNEL, "INIT_AD_CONFIG", args(), null);
        DPSdk.init(dart.activity, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, results::add));
        DartSide.run(16);
        // One false, from this test's listener; INIT_AD_CONFIG's load has no listener in results.
        assertEquals(List.of(false), results);
        assertFalse(Zeus.isPluginInstalled(PLUGIN));
        // With the plugin absent, SHOW_DRAW_VIDEO answers false.
        assertEquals(false, dart.call("SHOW_DRAW_VIDEO", draw(false)));

        // a network comes up: the fetch runs again, and the loader initialises the SDK
        shadowOf(cm).setActiveNetworkInfo(network);
        // Iterates over a copy, since a callback may change the registered list while it runs.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        DartSide.run(16);
        // The listener that was told false is told again, true, after the retry: one listener can
        // hear two results.
        assertEquals(List.of(false, true), results);
        assertEquals(true, dart.call("SHOW_DRAW_VIDEO", draw(false)));
    }

    @Test
    public void aPluginWithoutItsImplIsFetchedAgain() {
        Context context = new DartSide().activity;
        AdSdk.start(context);
        // A class loader with a null parent finds only bootstrap classes, so the plugin's
        // implementation cannot load and init reports false.
        Zeus.installPlugin(new Plugin(PLUGIN, 3500, new ClassLoader(null) {
        }));
        List<Boolean> first = new ArrayList<>();
        DPSdk.init(context, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, first::add));
        DartSide.run(16);
        assertEquals(List.of(false), first);

        // the next init fetches the plugin again, now with its impl
        Zeus.installPlugin(new Plugin(PLUGIN, 3500, VideoTest.class.getClassLoader()));
        List<Boolean> second = new ArrayList<>();
        DPSdk.init(context, HbManager.DP_CONFIG_NAME, new DPSdkConfig(false, second::add));
        DartSide.run(16);
        assertEquals(List.of(true), second);
        assertTrue(DPSdk.isInitSuccess());
    }

    /**
     * Without INIT_AD_CONFIG the SDK is not ready: the call answers false, shows a toast and an
     * alert dialog, and requests no activity.
     */
    @Test
    public void drawVideoWaitsForTheSdk() throws Exception {
        DartSide dart = new DartSide();
        assertEquals(false, dart.call("SHOW_DRAW_VIDEO", draw(false)));
        assertEquals("小视频正在加载中，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(DartSide.startRequested());
    }

    @Test
    public void drawVideoOpensTheScreen() throws Exception {
        DrawVideoBottomTabActivity screen = open(new DartSide(), false);
        // Money and ticket count come from draw(), and csjlTimes 4 is shown as the step 2/3.
        assertEquals("1.20元", text(screen, R.id.hbValue));
        assertEquals("30", text(screen, R.id.ybValue));
        assertEquals("2/3", text(screen, R.id.lybStep));
        assertEquals(20, AppConfig.nextVideoHbNum);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(List.of("视频", "任务", "提现"), List.of(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The first page's fragment view is a TextView labelled with the video's number.
        assertEquals("视频 1", ((TextView) screen.getSupportFragmentManager().getFragments().get(0).getView()).getText().toString());

        // run loops in 16 ms frames while under the total: 313 frames, 5008 ms, after which the 30
        // s countdown reads 00:25.
        DartSide.run(5000);
        assertEquals("00:25", text(screen, R.id.time_label));
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.danmuContainer)).getChildAt(0);
        String message = ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText().toString();
        // The pattern is one character, two literal asterisks, then a run of digits and dots
        // before the currency sign.
        assertTrue(message, message.matches("恭喜 .\\*\\* 成功提现 [0-9.]+元"));

        screen.pauseCountDownTimer(); // resumed with 25 s left, then a whole 30 s cycle
        screen.resumeCountDownTimer();
        DartSide.run(30000);
        assertEquals("00:25", text(screen, R.id.time_label));
    }

    @Test
    public void aStripOfOneMessageKeepsLooping() throws Exception {
        Activity host = new DartSide().activity;
        // DanmuView's Context constructor is not public, so it is reached by reflection.
        Constructor<DanmuView> make = DanmuView.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        DanmuView strip = make.newInstance(host);
        // Full width (-1 is MATCH_PARENT) and 100 px high.
        host.addContentView(strip, new ViewGroup.LayoutParams(-1, 100));
        strip.setItems(new ArrayList<>(List.of("a")));
        DartSide.run(20000);
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void playsFillTheChestAndTimedRewardsAlternate() throws Exception {
        DartSide dart = new DartSide();
        DrawVideoBottomTabActivity screen = open(dart, false);
        CircleProgressView chest = screen.findViewById(R.id.lybProgress);
        TextView video = (TextView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        DartSide.run(6000);
        // Each 6 s of play adds 35 to the chest: 35, then 70 after the next play.
        assertEquals(35, chest.getProgress());
        video.performClick();
        DartSide.run(6000);
        assertEquals(70, chest.getProgress());
        video.performClick();
        DartSide.run(1000);
        video.performClick(); // a play while the chest fills: one animation, one reward
        DartSide.run(5000);
        // The third play pushes the chest past 100, so it empties and sends one hbType 3 message
        // even though two plays overlapped.
        assertEquals(0, chest.getProgress());
        assertEquals(1, dart.received.stream().filter(m -> Map.of("hbType", 3).equals(m[1])).count());

        // the countdown's end opens the timed reward: all, or alternately one red packet and all
        DartSide.run(14000);
        // Time since opening is 6 + 6 + 1 + 5 + 14 = 32 s, past the end of the 30 s countdown.
        Dialog popup = ShadowDialog.getLatestDialog();
        // The amount is nextVideoHbNum 20 and the single option is nextHbNum 10, both from draw().
        assertEquals("+20红包", ((TextView) popup.findViewById(R.id.amount)).getText().toString());
        assertEquals("只领10红包", ((TextView) popup.findViewById(R.id.receive_single)).getText().toString());
        assertNull(popup.findViewById(R.id.receive_single).getBackgroundTintList()); // the layout's colour, not the theme's
        tap(popup, R.id.receive_single);
        assertFalse(popup.isShowing());
        // Taking the single red packet sends hbType 1.
        assertEquals(Map.of("hbType", 1), dart.last("NATIVE_RECEIVE_HB"));
        screen.onLybClick(null);
        popup = ShadowDialog.getLatestDialog();
        screen.onXsjlClick(null);
        // A popup that is already showing keeps onXsjlClick from opening another.
        assertSame(popup, ShadowDialog.getLatestDialog());
        int all = dart.received.size();
        // This time the single button sends NATIVE_RECEIVE_ALL, the alternation the test is named
        // for.
        tap(popup, R.id.receive_single);
        // received.get(all) is the first message sent by the tap.
        assertEquals("NATIVE_RECEIVE_ALL", dart.received.get(all)[0]);
        screen.onXsjlClick(null);
        // With the last popup closed, onXsjlClick opens a new one.
        assertNotSame(popup, ShadowDialog.getLatestDialog());
        tap(ShadowDialog.getLatestDialog(), R.id.receive_all);
        assertEquals("NATIVE_RECEIVE_ALL", dart.received.get(all + 1)[0]);
    }

    @Test
    public void aNewPlayerGetsThePopupAfterThreeSeconds() throws Exception {
        DartSide dart = new DartSide();
        Dialog before = ShadowDialog.getLatestDialog();
        open(dart, true);
        // run(2900) is 182 frames, 2912 ms, still short of the popup; the 200 that follow are 13
        // frames, 208 ms.
        DartSide.run(2900);
        assertSame(before, ShadowDialog.getLatestDialog());
        DartSide.run(200);
        tap(ShadowDialog.getLatestDialog(), R.id.receive);
        // last returns null, not NO_REPLY, so NATIVE_RECEIVE_NEWHB was sent, with null arguments.
        assertNull(dart.last("NATIVE_RECEIVE_NEWHB"));
    }

    @Test
    public void otherTabsAndWithdrawCloseTheScreenAndBackDoesNot() throws Exception {
        DartSide dart = new DartSide();
        DrawVideoBottomTabActivity screen = open(dart, false);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(screen.isFinishing());
        // Leaving by a tab clears MainActivity.showSplash and tells Dart which tab was picked.
        assertFalse(MainActivity.showSplash);
        assertEquals(Map.of("position", 1), dart.last("NATIVE_TAB_CHANGE"));

        // The same DartSide can open the screen again after the first one finished.
        screen = open(dart, false);
        screen.onYbtxClick(null);
        assertTrue(screen.isFinishing());
        assertEquals(Map.of("position", 2), dart.last("NATIVE_TAB_CHANGE"));
    }

    @Test
    public void adProbabilityDecidesTheScreensInterstitial() throws Exception {
        DrawVideoBottomTabActivity screen = open(new DartSide(), false);
        Dialog popup = ShadowDialog.getLatestDialog();
        screen.onLybClick(null);
        assertNotSame(popup, ShadowDialog.getLatestDialog());
        // With probability -1 from open(), the chest click opens only the reward popup, and no
        // alert dialog exists.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Closed so that the next click is not blocked by a showing popup.
        tap(ShadowDialog.getLatestDialog(), R.id.receive_all);

        AppConfig.interstitialProbability = 100;
        screen.onLybClick(null);
        // At 100 the roll shows the interstitial, an alert dialog titled like the one in the
        // interstitial ad test.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("插屏"));
    }

    @Test
    public void receivedRewardsUpdateTheOpenScreen() throws Exception {
        DartSide dart = new DartSide();
        DrawVideoBottomTabActivity screen = open(dart, false);
        // RECEIVED_ALL updates the shown money and tickets and AppConfig's next* counts.
        dart.call("RECEIVED_ALL", args("nextVideoHbNum", 21, "nextVideoYbNum", 6, "nextHbNum", 11,
                "money", "1.50", "ticketNum", 35, "addMoney", 30, "addTicket", 5));
        assertEquals("1.50元", text(screen, R.id.hbValue));
        assertEquals("35", text(screen, R.id.ybValue));
        assertEquals(21, AppConfig.nextVideoHbNum);
        TextView notice = (TextView) ((ViewGroup) screen.findViewById(R.id.animateContainer)).getChildAt(0);
        // The notice is built from addMoney 30 and addTicket 5.
        assertEquals("+30红包  +5元宝", notice.getText().toString());
        // 2000 ms is 125 frames, after which the notice has been removed.
        DartSide.run(2000);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.animateContainer)).getChildCount());

        HashMap<String, Object> hb = args("hbType", 3, "nextVideoHbNum", 22, "nextVideoYbNum", 7, "nextHbNum", 12,
                "money", "1.60", "ticketNum", 36, "addMoney", 10, "addTicket", 1, "csjlTimes", 6);
        dart.call("RECEIVED_HB", hb);
        // hbType 3 with csjlTimes 6 sets the step to 0/3 and updates the money.
        assertEquals("0/3", text(screen, R.id.lybStep));
        assertEquals("1.60元", text(screen, R.id.hbValue));
        hb.put("hbType", 2);
        hb.put("money", "9.99");
        hb.put("nextHbNum", 13);
        dart.call("RECEIVED_HB", hb);
        // With hbType 2 the shown money is not updated, yet nextHbNum 13 still reaches AppConfig.
        assertEquals("1.60元", text(screen, R.id.hbValue));
        assertEquals(13, AppConfig.nextHbNum);
    }
}
