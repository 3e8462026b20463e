/*
 * Drives the ad methods of MainActivity's channel through DartSide and checks two things: what
 * appears (alert dialogs, or views in the content frame) and what native sends back under
 * NATIVE_WATCHEDAD or posts to AdEventManager. Every test but the last first sends INIT_AD_CONFIG
 * through started(), and the last shows that without it no ad of any kind appears and nothing is
 * sent. Ads are closed by pressing a dialog button, after which one frame runs so the report
 * posted to the main thread arrives.
 */
package com.seldevex.jymnq;

import static com.seldevex.jymnq.DartSide.NO_REPLY;
import static com.seldevex.jymnq.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevex.jymnq.core.ad.event.bus.AdEvent;
import com.seldevex.jymnq.core.ad.event.bus.AdEventListener;
import com.seldevex.jymnq.core.ad.event.bus.AdEventManager;
import com.seldevex.jymnq.core.ad.event.bus.types.AdRewardEvent;
import com.seldevex.jymnq.d.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A fresh app with the ad config sent; reward-1 and banner-1 come back later as the adUid of
     * reports.
     */
    private static DartSide started() {
        DartSide dart = new DartSide();
        dart.call("INIT_AD_CONFIG", args("rewardVideoId", "reward-1", "bannerId", "banner-1"));
        return dart;
    }

    /**
     * Title of the newest alert dialog while it shows; null both when none exists and when it was
     * dismissed.
     */
    private static String shownAd() {
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        return ad != null && ad.isShowing() ? shadowOf(ad).getTitle().toString() : null;
    }

    /**
     * Runs one 16 ms frame after the click so work the click posted to the main thread is done
     * before asserting.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        DartSide.run(16);
    }

    /**
     * The activity's content frame, where banner and native ads are added as children.
     */
    private static ViewGroup content(DartSide dart) {
        return dart.activity.findViewById(android.R.id.content);
    }

    @Test
    public void aWatchedRewardVideoIsReportedAndRewarded() {
        List<AdEvent> events = new ArrayList<>();
        AdEventListener listener = events::add;
        AdEventManager.getInstance().register(listener);
        DartSide dart = started();
        dart.call("BEFORE_LOAD_AD", null);
        assertEquals("SHOW_AD_REWARD_VIDEO", dart.call("SHOW_AD_REWARD_VIDEO", args("taskTag", "daily")));
        assertEquals("激励视频广告", shownAd());
        // Showing alone sends no report; the report comes when the ad is closed.
        assertEquals(NO_REPLY, dart.last("NATIVE_WATCHEDAD"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // DartSide's reset does not clear AdEventManager, so the listener is removed to keep later
        // tests' events out of this list.
        AdEventManager.getInstance().unregister(listener);

        Map<?, ?> report = (Map<?, ?>) dart.last("NATIVE_WATCHEDAD");
        assertEquals("daily", report.get("taskTag"));
        assertEquals(true, report.get("rewardVerify"));
        assertEquals(1, report.get("isClick"));
        assertEquals("reward-1", report.get("adUid"));
        assertEquals(1, events.size());
        assertTrue(((AdRewardEvent) events.get(0)).success);
    }

    @Test
    public void interstitialsAreReportedWithoutReward() {
        List<AdEvent> events = new ArrayList<>();
        AdEventListener listener = events::add;
        AdEventManager.getInstance().register(listener);
        DartSide dart = started();
        assertEquals("SHOW_AD_FINTERSTITIAL", dart.call("SHOW_AD_FINTERSTITIAL", args("taskTag", "box")));
        assertEquals("全屏视频广告", shownAd());
        press(AlertDialog.BUTTON_POSITIVE);
        Map<?, ?> report = (Map<?, ?>) dart.last("NATIVE_WATCHEDAD");
        assertEquals("box", report.get("taskTag"));
        // Unlike the reward video, the full-screen ad reports no verified reward and no click.
        assertEquals(false, report.get("rewardVerify"));
        assertEquals(0, report.get("isClick"));

        dart.call("SHOW_AD_INTERSTITIAL", null);
        assertEquals("插屏广告", shownAd());
        AdEventManager.getInstance().unregister(listener);
        // Neither the full-screen nor the interstitial ad posted an AdEvent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void bannerAndNativeShowInTheAppAndGoAway() {
        DartSide dart = started();
        int before = content(dart).getChildCount();
        dart.call("SHOW_AD_BANNER", null);
        // A second SHOW_AD_BANNER while one is up adds no view: banner plus native raise the count
        // by 2, not 3.
        dart.call("SHOW_AD_BANNER", null);
        dart.call("SHOW_AD_NATIVE", args("taskTag", "feed"));
        assertEquals(before + 2, content(dart).getChildCount());
        // The banner is the first child added, at index before: a group whose first child is the
        // title TextView.
        assertEquals("横幅广告", ((TextView) ((ViewGroup) content(dart).getChildAt(before)).getChildAt(0)).getText());
        assertEquals(NO_REPLY, dart.last("NATIVE_WATCHEDAD"));

        dart.call("HIDE_AD_BANNER", null);
        assertEquals(before + 1, content(dart).getChildCount());
        // Hiding, not showing, sends the report; the banner's adUid is the configured banner-1.
        assertEquals("banner-1", ((Map<?, ?>) dart.last("NATIVE_WATCHEDAD")).get("adUid"));
        dart.call("HIDE_AD_NATIVE", null);
        assertEquals(before, content(dart).getChildCount());
        assertEquals("feed", ((Map<?, ?>) dart.last("NATIVE_WATCHEDAD")).get("taskTag"));
    }

    @Test
    public void splashShowsOnCallAndOnReturnUnlessSuppressed() {
        DartSide dart = started();
        // toLogin from the arguments lands in the static DeviceHelper.toLogin.
        dart.call("SHOW_AD_SPLASH", args("toLogin", true));
        assertEquals("开屏广告", shownAd());
        assertTrue(DeviceHelper.toLogin);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(6, ((Map<?, ?>) dart.last("NATIVE_WATCHEDAD")).get("adType"));

        dart.call("NO_AD_SPLASH", null);
        // Pause, stop, restart, start and resume take the activity to the background and back.
        dart.controller.pause().stop().restart().start().resume();
        DartSide.run(16);
        // NO_AD_SPLASH kept the next return from showing the splash; the return after it shows it
        // again.
        assertNull(shownAd());

        dart.controller.pause().stop().restart().start().resume();
        DartSide.run(16);
        assertEquals("开屏广告", shownAd());
        // The splash on return leaves toLogin false, unlike the call that set it true.
        assertFalse(DeviceHelper.toLogin);
    }

    @Test
    public void noAdShowsBeforeTheAdConfig() {
        DartSide dart = new DartSide();
        // Compared by identity: any dialog created later, shown or not, would replace the latest
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int views = content(dart).getChildCount();
        // Reward and full-screen calls answer with error AD_NOT_SHOWN; the other kinds are checked
        // by what appears below.
        assertEquals("(error) AD_NOT_SHOWN", dart.call("SHOW_AD_REWARD_VIDEO", args("taskTag", "daily")));
        assertEquals("(error) AD_NOT_SHOWN", dart.call("SHOW_AD_FINTERSTITIAL", args("taskTag", "box")));
        dart.call("SHOW_AD_INTERSTITIAL", null);
        dart.call("SHOW_AD_SPLASH", args("toLogin", false));
        dart.call("SHOW_AD_BANNER", null);
        dart.call("SHOW_AD_NATIVE", args());
        dart.controller.pause().stop().restart().start().resume();
        DartSide.run(16);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(views, content(dart).getChildCount());
        // No message of any name went to Dart, not even a report.
        assertTrue(dart.received.isEmpty());
    }
}
