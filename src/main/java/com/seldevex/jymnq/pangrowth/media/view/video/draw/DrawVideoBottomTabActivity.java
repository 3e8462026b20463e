/*
 * Shows a full-screen video feed with reward overlays. onCreate reads balances from the Intent,
 * shows them, registers for ad events and puts itself in DrawVideoManager. init runs once, when
 * the SDK already reports success or when a successful AdRewardEvent arrives. It builds the feed
 * widget, the tab pager, a repeating 30-second countdown, the chest progress ring and the
 * scrolling messages. Video plays fill the ring. A full ring or an expired countdown leads to
 * reward messages sent through FlutterBridge, with a random chance of HbManager.showAd. Picking
 * any non-video tab closes the activity and reports the tab index instead.
 */
package com.seldevex.jymnq.pangrowth.media.view.video.draw;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.dp.DPPageState;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.king.view.circleprogressview.CircleProgressView;
import com.seldevex.jymnq.MainActivity;
import com.seldevex.jymnq.R;
import com.seldevex.jymnq.core.ad.event.bus.AdEvent;
import com.seldevex.jymnq.core.ad.event.bus.AdEventListener;
import com.seldevex.jymnq.core.ad.event.bus.AdEventManager;
import com.seldevex.jymnq.core.ad.event.bus.types.AdRewardEvent;
import com.seldevex.jymnq.config.AdLoadState;
import com.seldevex.jymnq.config.AppConfig;
import com.seldevex.jymnq.d.DrawVideoManager;
import com.seldevex.jymnq.d.FlutterBridge;
import com.seldevex.jymnq.d.HbManager;
import com.seldevex.jymnq.thread.BackgroundExecutor;
import com.seldevex.jymnq.pangrowth.media.DrawStyleOtherFragment;
import com.seldevex.jymnq.pangrowth.media.widget.WidgetFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DrawVideoBottomTabActivity extends AppCompatActivity {
    private static final String TAG = DrawVideoBottomTabActivity.class.getSimpleName();
    private IDPWidget mIDPWidget;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView mHbValueTextView;
    private TextView mYbValueTextView;
    private CircleProgressView mLybProgressView;
    private TextView mLybStepTextView;
    private CountDownTimer mTimer;
    private boolean isNewPlayer = true;
    /**
     * Target value of the chest ring, from 0 to 100. onDPVideoPlay raises it, and
     * onLybProgressChange resets it when the ring fills.
     */
    public int csjdProgress = 0;
    private String money;
    private int ticketNum;
    /**
     * Only its remainder mod 3 is shown. For example, 4 gives the step text 2/3.
     */
    private int csjlTimes = 0;
    private ConstraintLayout mRootView;
    private FrameLayout mAnimateContainer;
    /**
     * Whole seconds left at the last countdown tick. resumeCountDownTimer restarts from this
     * value.
     */
    private long mPauseTime = 30;
    private final int sSecondsInFuture = 30;//秒
    private final int sCountDownInterval = 1;//秒
    /**
     * Milliseconds of ring animation per progress point.
     */
    private final double sLybProgressInFuture = 150;//毫秒 到指定进度需要的时间
    private DanmuView mDanmuView;
    /**
     * Set after the first init, so later SDK or reward events don't build the widget, pager or
     * timer a second time.
     */
    private boolean isInited = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else; onDestroy clears it.
        DrawVideoManager.getInstance().drawVideoActivity = this;
        setContentView(R.layout.activity_draw_video_bottom_tab);
        mRootView = findViewById(R.id.root);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        mHbValueTextView = findViewById(R.id.hbValue);
        mYbValueTextView = findViewById(R.id.ybValue);
        mLybProgressView = findViewById(R.id.lybProgress);
        mLybStepTextView = findViewById(R.id.lybStep);
        mAnimateContainer = findViewById(R.id.animateContainer);
        Intent intent = getIntent();
        if (intent != null) {
            money = intent.getStringExtra("money");
            ticketNum = intent.getIntExtra("ticketNum", 0);
            isNewPlayer = intent.getBooleanExtra("isNewPlayer", true);
            csjlTimes = intent.getIntExtra("csjlTimes", 0);
        }
        mHbValueTextView.setText(money + "元");
        mYbValueTextView.setText("" + ticketNum);
        mLybStepTextView.setText(((csjlTimes % 3) + 1) + "/3");

        //新人红包
        if (isNewPlayer) {
            BackgroundExecutor.getInstance().postDelayed(() -> showNewPlayerHb(), 3000L);
        }
        // Registered before the SDK check: if the SDK is not ready yet, init waits for a
        // successful reward event.
        AdEventManager.getInstance().register(rewardListener);
        if (DPSdk.isInitSuccess()) {
            init();
        }
    }

    /**
     * Any successful AdRewardEvent calls init. Repeated events return early through isInited.
     */
    private AdEventListener rewardListener = new AdEventListener() {
        @Override
        public void onAdEvent(AdEvent event) {
            if (event instanceof AdRewardEvent) {
                if (((AdRewardEvent) event).success) {
                    init();
                }
            }
        }
    };

    private void init() {
        // The widget must exist before initViewPager, which uses its fragment as page 0. The flag
        // is set only after both are built.
        if (isInited) return;
        initDrawWidget();
        initViewPager();
        isInited = true;
        // Marks the feed as showing while this screen runs; onDestroy sets it back to success.
        DrawVideoManager.getInstance().adLoadState = AdLoadState.showing;
        //启动倒计时
        mTimer = setupCountDownTimer(sSecondsInFuture, sCountDownInterval);
        mTimer.start();
        //设置宝箱进度变化指示器
        if (mLybProgressView != null) {
            mLybProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
                @Override
                public void onProgressChanged(float currentProgress, float targetProgress) {
                    onLybProgressChange(currentProgress, targetProgress);
                }
            });
        }
        //设置弹幕
        setupDanmu(50);
    }

    private void initDrawWidget() {
        // The feed hides its close button, channel name and follow control. Of the listener
        // callbacks, only onDPVideoPlay changes state; the rest log or do nothing.
        mIDPWidget = WidgetFactory.getInstance().createDrawWidget(DPWidgetDrawParams.obtain()
                .liveAdCodeId("YOUR_LIVE_AD_CODE_ID")//直播间广告位ID
                .liveNativeAdCodeId("YOUR_LIVE_NATIVE_AD_CODE_ID")//直播间信息流广告位ID
                .adOffset(60)
                .hideClose(true, null)//隐藏关闭按钮
                .hideChannelName(true)//隐藏频道名称
                .hideFollow(true)//隐藏关注
                .drawChannelType(2)
                .drawContentType(3)
                .listener(new IDPDrawListener() {
                    @Override
                    public void onDPClickAuthorName(Map<String, Object> data) {
                        log("onDPClickAuthorName");
                    }

                    @Override
                    public void onDPClickAvatar(Map<String, Object> data) {
                        log("onDPClickAvatar");
                    }

                    @Override
                    public void onDPClickLike(boolean like, Map<String, Object> data) {
                        log("onDPClickLike");
                    }

                    @Override
                    public void onDPClickComment(Map<String, Object> data) {
                        log("onDPClickComment");
                    }

                    @Override
                    public void onDPClickShare(Map<String, Object> data) {
                        log("onDPClickShare " + data.toString());
                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {
                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> data) {
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> data) {
                        // Each play adds 35 to the target, capped at 100, and animates the ring
                        // from its current value at 150 ms per point. From 0 the targets go 35,
                        // 70, 100, so the third play fills the ring; going from 0 to 35 takes 5250
                        // ms. If the ring is already at or past the target, max keeps the duration
                        // at 0.
                        int currentProgress = mLybProgressView.getProgress();
                        csjdProgress = Math.min(100, csjdProgress + 35);
                        int duration = (int) ((Math.max(0, csjdProgress - currentProgress)) * sLybProgressInFuture);
                        mLybProgressView.showAnimation(currentProgress, csjdProgress, duration);
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> data) {
                        log("onDPVideoPause");
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> data) {
                        log("onDPVideoContinue");
                    }

                    @Override
                    public void onDPPageChange(int position) {
                        log("onDPPageChange: " + position);
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> data) {
                        log("onDPRequestSuccess");
                    }

                    @Override
                    public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> data) {
                        log("onDPRequestFail");
                    }

                    @Override
                    public void onDPPageStateChanged(DPPageState pageState) {
                        log("onDPPageStateChanged pageState = " + pageState.toString());
                    }


                    @Override
                    public void onDPClose() {
                        log("onDPClose");
                    }

                    @Override
                    public void onDPRefreshFinish() {
                        log("onDPRefreshFinish");
                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> data) {
                        log("onDPRequestStart");
                    }
                }));
    }

    private void initViewPager() {
        // titles runs parallel to fragments, so index i names page i.
        Fragment fragments[] = new Fragment[]{
                mIDPWidget.getFragment(),
                new DrawStyleOtherFragment(),
                new DrawStyleOtherFragment()};
        String titles[] = {"视频", "任务", "提现"};
        FragmentStatePagerAdapter fragmentAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            // Returning null means the adapter keeps no saved fragment state. This matches the
            // fragment state dropped in onSaveInstanceState.
            @Override
            public Parcelable saveState() {
                return null;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        mViewPager.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps every page alive instead of recreating it.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 1 and 2 never show their pages here. The activity finishes with no
                // transition animation and sends the chosen index through FlutterBridge.
                // showSplash is cleared before finishing.
                int index = tab.getPosition();
                if (index != 0) {
                    MainActivity.showSplash = false;
                    finish();
                    overridePendingTransition(0, 0);
                    Map map = new HashMap();
                    map.put("position", index);
                    FlutterBridge.getInstance().sendToFlutter("NATIVE_TAB_CHANGE", map);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Undoes onCreate and init: it releases the widget, stops the timer, unregisters the listener,
     * resets adLoadState and clears the manager's reference. mIDPWidget is still null if init
     * never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIDPWidget != null) {
            mIDPWidget.destroy();
        }
        destroyCountDownTimer();
        AdEventManager.getInstance().unregister(rewardListener);
        DrawVideoManager.getInstance().adLoadState = AdLoadState.success;
        DrawVideoManager.getInstance().drawVideoActivity = null;//释放
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    // 切换至提现tab
    public void onHbtxClick(View view) {
        finish();
        overridePendingTransition(0, 0);
        Map map = new HashMap();
        // Position 2 is the third entry of titles, the same value onTabSelected would send for
        // that tab.
        map.put("position", 2);
        FlutterBridge.getInstance().sendToFlutter("NATIVE_TAB_CHANGE", map);
    }

    // 切换至提现tab
    public void onYbtxClick(View view) {
        finish();
        overridePendingTransition(0, 0);
        Map map = new HashMap();
        // Same message as onHbtxClick, with position 2.
        map.put("position", 2);
        FlutterBridge.getInstance().sendToFlutter("NATIVE_TAB_CHANGE", map);
    }

    // 宝箱
    public void onLybClick(View view) {
        // Opens the same dialog as the timed chest. showTimeHb ignores calls while a dialog is
        // open.
        showTimeHb();
    }

    // 限时宝箱
    public void onXsjlClick(View view) {
        showTimeHb();
    }

    private void onLybProgressChange(float currentProgress, float targetProgress) {
        // The code runs only when the animation has reached its target and the ring stands at 100,
        // which means after the animation for the filling play. setProgress(0) leaves getProgress
        // below 100, so a further callback from it cannot pass this check.
        if (currentProgress >= targetProgress && mLybProgressView.getProgress() >= 100) {
            csjdProgress = 0;
            mLybProgressView.setProgress(0);
            Map map = new HashMap();
            map.put("hbType", 3);
            FlutterBridge.getInstance().sendToFlutter("NATIVE_RECEIVE_HB", map);
            Random random = new Random();
            // ran is 0 to 100 inclusive. The ad shows only when ran <= AppConfig.interstitialProbability;
            // for example, 30 gives 31 of 101 outcomes.
            int ran = random.nextInt(100 + 1);
            if (ran > AppConfig.interstitialProbability) return;
            HbManager.getInstance().showAd();
        }
    }

    /**
     * Reads the whole asset into one string and parses it as a JSON array of names. Each picked
     * name is removed, so no name repeats within the batch, while prices may repeat. The asset
     * must hold at least count names; with fewer, names runs empty, and nextInt(0) throws
     * IllegalArgumentException, which the IOException catch does not handle.
     */
    private void setupDanmu(int count) {
        try {
            // 获取预制的用户名
            AssetManager assetManager = getAssets();
            StringBuffer buf = new StringBuffer();
            InputStream json = assetManager.open("danmuNames.json");//获得的是输入流
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(json));//从建立的流中创建BufferedReader对象
            String temp = null;
            while ((temp = br.readLine()) != null) {
                buf.append(temp);
            }
            br.close();
            String strConfig = buf.toString();
            Gson gson = new GsonBuilder().create();
            String[] namesArray = gson.fromJson(strConfig, String[].class);
            List<String> names = new ArrayList<>(Arrays.asList(namesArray));
            List<String> prices = Arrays.asList("0.3", "0.5", "1", "5", "10", "50", "200");

            mDanmuView = new DanmuView(this);
            ArrayList<String> items = new ArrayList<>();
            Random random = new Random();
            for (int i = 0; i < count; i++) {
                String name = names.get(random.nextInt(names.size()));
                names.remove(name);
                String price = prices.get(random.nextInt(prices.size()));
                String msg = "恭喜 " + name + " 成功提现 " + price + "元";
                items.add(msg);
            }
            // setItems runs before the view is attached, so containerWidth is still 0 and
            // DanmuView starts its first message only after the first layout.
            mDanmuView.setItems(items);
            FrameLayout danmuContainer = findViewById(R.id.danmuContainer);
            if (danmuContainer != null) danmuContainer.addView(mDanmuView);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CountDownTimer setupCountDownTimer(final long seconds, long interval) {
        // The label is looked up once and captured by the timer. Seconds are multiplied by 1000
        // because CountDownTimer works in milliseconds.
        TextView timeTextView = findViewById(R.id.time_label);
        return new CountDownTimer(seconds * 1000, interval * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 29980 ms left gives 29, shown as 00:29.
                mPauseTime = (millisUntilFinished / 1000);
                timeTextView.setText(secondToTime(mPauseTime));
            }

            @Override
            public void onFinish() {
                // After each expiry the dialog is requested and a fresh 30-second countdown
                // starts, so this repeats for as long as the timer is not destroyed.
                showTimeHb();
                resetCountDownTimer();
            }
        };
    }

    /**
     * Formats seconds as mm:ss, with hh: in front only when there is at least one hour: 90 gives
     * 01:30, and 3725 gives 01:02:05. Null or negative input gives 00:00.
     */
    public String secondToTime(Long seconds) {
        if (seconds == null || seconds < 0) {
            return "00:00";
        }
        Long h = 0L;
        Long m = 0L;
        Long s = 0L;
        String hStr = "";
        String mStr = "";
        String sStr = "";
        String result = "";

        h = seconds / (60 * 60);
        m = (seconds % (60 * 60)) / 60;
        s = (seconds % 60);

        if (h > 0) {
            hStr = h < 10 ? ("0" + h) : h + "";
            result += hStr + ":";
        }
        mStr = m < 10 ? ("0" + m) : m + "";
        result += mStr + ":";

        sStr = s < 10 ? ("0" + s) : s + "";
        result += sStr;

        return result;
    }

    public void resetCountDownTimer() {
        // Setting mPauseTime to the full value means a pause before the new timer's first tick
        // resumes at 30 seconds.
        mPauseTime = sSecondsInFuture;
        // An existing timer, which may have been resumed with fewer seconds, is cancelled; a new
        // 30-second timer is built.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = setupCountDownTimer(sSecondsInFuture, sCountDownInterval);
        mTimer.start();
    }

    public void pauseCountDownTimer() {
        // Pausing discards the timer. The remaining seconds survive only in mPauseTime.
        destroyCountDownTimer();
    }

    public void destroyCountDownTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // A null timer is the state that resumeCountDownTimer checks for.
            mTimer = null;
        }
    }

    public void resumeCountDownTimer() {
        // Resumes only when no timer exists, so calling it while one runs does nothing. It
        // restarts from the last tick's whole seconds: after a tick at 17600 ms left, it resumes
        // with 17 s.
        if (mTimer == null) {
            mTimer = setupCountDownTimer(mPauseTime, sCountDownInterval);
            mTimer.start();
        }
    }

    /**
     * Uses the same label formats as onCreate.
     */
    public void updateMoney(String money, int ticketNum) {
        this.money = money;
        this.ticketNum = ticketNum;
        mHbValueTextView.setText(money + "元");
        mYbValueTextView.setText("" + ticketNum);
    }

    public void setLybStep(String text) {
        if (mLybStepTextView != null) {
            mLybStepTextView.setText(text);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super writes fragment state under this key. Putting null after it overwrites that state,
        // so this line must come after super.
        super.onSaveInstanceState(outState);
        // 不保存Fragment状态
        outState.putParcelable("android:support:fragments", null);
    }

    public void showNewPlayerHb() {
        // "8.8" is passed as the amount. The click listener sends NATIVE_RECEIVE_NEWHB with no
        // arguments.
        RewardPopupHelper.showNewPlayerDialog(this, mTabLayout, null, "8.8", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlutterBridge.getInstance().sendToFlutter("NATIVE_RECEIVE_NEWHB", null);
            }
        });
    }

    public void showRewardNotice(int hb, int yb) {
        // The values become "+" strings: hb 5 and yb 20 give "+5" and "+20".
        RewardPopupHelper.showRewardAnimation(this, mRootView, mAnimateContainer, "+" + hb, "+" + yb);
    }

    /**
     * Set when the dialog is requested and cleared only by either of its listeners. While it is
     * true, every showTimeHb call returns early, including the one from countdown expiry.
     */
    private boolean showingTimeHb = false;

    public void showTimeHb() {
        if (showingTimeHb) return;
        Random random = new Random();
        // Same roll as after the chest: the ad shows when ran <= interstitialProbability, before the
        // dialog opens.
        int ran = random.nextInt(100 + 1);
        if (ran <= AppConfig.interstitialProbability) {
            HbManager.getInstance().showAd();
        }
        showingTimeHb = true;
        // The first listener always sends NATIVE_RECEIVE_ALL. The second one alternates between
        // messages.
        RewardPopupHelper.showTimeHbDialog(this, mTabLayout, null, AppConfig.nextVideoHbNum + "", AppConfig.nextVideoYbNum + "", "只领" + AppConfig.nextHbNum + "红包", null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlutterBridge.getInstance().sendToFlutter("NATIVE_RECEIVE_ALL", null);
                        showingTimeHb = false;
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag flips after each use of this listener, so successive uses
                        // alternate between NATIVE_RECEIVE_ALL and NATIVE_RECEIVE_HB with hbType
                        // 1. The flag lives in AppConfig, so the alternation carries over from one
                        // dialog to the next.
                        if (AppConfig.receiveAllNext) {
                            FlutterBridge.getInstance().sendToFlutter("NATIVE_RECEIVE_ALL", null);
                        } else {
                            Map map = new HashMap();
                            map.put("hbType", 1);
                            FlutterBridge.getInstance().sendToFlutter("NATIVE_RECEIVE_HB", map);
                        }
                        showingTimeHb = false;
                        AppConfig.receiveAllNext = !AppConfig.receiveAllNext;
                    }
                });
    }
}
