/*
 * Connects the host app to a DP SDK implementation that ships inside a plugin package. initDp
 * checks its inputs and the parsed ids, keeps the caller's listener, and then acts on a five-value
 * state machine. From INIT it registers a network callback and registers the singleton with the ad
 * SDK's manager, which reports plugin events through onPluginListener. On a successful load, the
 * main thread creates the plugin's implementation class by reflection and forwards the saved init
 * call to it. The plugin's result comes back through a listener put into the config, which sets
 * the final state and notifies every stored external listener.
 */
package com.bytedance.sdk.dp.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.IDPSdk;
import com.bytedance.sdk.dp.ad.AdManagerAdpater;
import com.bytedance.sdk.dp.ad.AdSdkAdapter;
import com.bytedance.sdk.dp.ad.IPluginListener;
import com.bytedance.sdk.dp.utils.AssertHelper;
import com.bytedance.sdk.dp.utils.ContextHolder;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves as the init entry point, the plugin listener and, since it extends
 * NetworkCallback, the connectivity callback registered in initDpInternal.
 */
public class DPSdkPlugin extends ConnectivityManager.NetworkCallback implements IDPSdk, IPluginListener {

    private final static String TAG = "DPSdkPlugin";

    /**
     * onPluginListener compares these codes against eventType; any other value is ignored.
     */
    public final static int STATUS_PLUGIN_LOAD_SUCCESS = 1000;
    public final static int STATUS_PLUGIN_LOAD_FAILED = 1001;

    public final static int EVENT_TYPE_PLUGIN_UPDATE = 1;

    /**
     * Loaded through the plugin's class loader; the class must declare a no-argument static
     * getInstance returning an IDPSdk.
     */
    public final static String DPSDKIMPL_CLASS_NAME = "com.bytedance.sdk.dp.sdk_init.DPSdkImpl";
    @NonNull
    public final static DPSdkPlugin INSTANCE = new DPSdkPlugin();
    /**
     * Null until a plugin load succeeds and the reflective lookup returns an instance. It stays
     * null if that lookup fails.
     */
    @Nullable
    public static IDPSdk mDPSdk;
    /**
     * Set on every initDp call before validation; it is not read in this class.
     */
    public static long sStartInitTime;
    /**
     * Filled by the first successful lookup and reused for all later calls, whatever context they
     * pass.
     */
    private static ApplicationInfo applicationInfoCache;
    /**
     * Set when the network is down as loading starts, and consumed by the first onAvailable after
     * that.
     */
    private boolean mIsNeedTriggerFetch = false;
    /** 当前sdk所处的状态 */
    private PluginState mState = PluginState.INIT;
    /** 内部提供的初始化监听列表 */
    private ArrayList<DPSdkConfig.InitListener> mListeners = new ArrayList<>();
    /**
     * Plugin events are posted here, so state changes and init forwarding run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds -1 until registration starts; the reporter's durations are measured from it.
     */
    private long mStartTime = -1;
    private boolean mInstalled;
    /** 外部传递的初始化监听（可能有多个） */
    private final List<DPSdkConfig.InitListener> mOutInitListeners = new ArrayList<>();

    /**
     * Saved when loading starts, because the init call is forwarded to the plugin only later, from
     * the load-success callback.
     */
    private Context mContext;
    private String mConfigName;
    private DPSdkConfig mConfig;

    /**
     * 提供给主包的sdk初始化入口
     * 最终调用sdk_init插件包中DPSdkImpl的对应方法
     *
     * @param context    需要传递有效的Context
     * @param configName 应用信息配置文件名
     * @param config     配置信息
     */
    @Override
    public void initDp(@NonNull Context context, @NonNull String configName, @NonNull DPSdkConfig config) {
        sStartInitTime = SystemClock.elapsedRealtime();
        AssertHelper.throwNull(context, "context can not be null");
        AssertHelper.throwNull(configName, "configName can not be null");
        AssertHelper.throwNull(config, "DPSdkConfig can not be null");
        LG.DEBUG = config.isDebug();
        LG.d(TAG, "init: start");
        ContextHolder.init(context);
        DPSdkPluginHelper.initId(context, configName);
        DPSdkPluginHelper.initPluginInfo(context);
        // throwFalse raises when either id read from the named config file is empty, before any
        // state changes.
        AssertHelper.throwFalse(!TextUtils.isEmpty(DPSdkPluginHelper.sInitAppId) && !TextUtils.isEmpty(DPSdkPluginHelper.sInitSiteId), "config file parse error");

        // Read before setInitListener replaces the config's listener with one that routes the
        // plugin's result back into this class.
        DPSdkConfig.InitListener initListener = config.getInitListener();
        if (initListener != null) {
            mOutInitListeners.add(initListener);
        }
        LG.d("pacakgeName = " + packageName());
        switch (mState) {
            case INITIALIZED:
                LG.d(TAG, "init: DPSdk has been initialized, no need to init");
                // Only this caller is told here; its listener is also stored, so it hears any
                // later result as well.
                if (initListener != null) initListener.onInitComplete(true);
                break;
            case LOADED:
                LG.d(TAG, "init: start initializing DPSdk");
                setInitListener(config);
                initializeDPSdk(context, configName, config);
                break;
            // In LOADING and INITIALIZING the listener is already stored above, so it receives the
            // pending result.
            case LOADING:
                LG.d(TAG, "init: DPSdk plugin is loading, please wait");
                break;
            case INITIALIZING:
                LG.d(TAG, "init: DPSdk is initializing, please wait");
                break;
            case INIT:
                LG.d(TAG, "init: start loading plugin");
                setInitListener(config);
                initDpInternal(context, configName, config);
                break;
        }
    }

    @Override
    public boolean isInitSuccess() {
        return mState == PluginState.INITIALIZED;
    }

    private void initDpInternal(@NonNull Context context, @NonNull String configName, @NonNull DPSdkConfig config) {
        // Set before loading; if loadAndFetchPlugin throws, it puts the state back to INIT.
        mState = PluginState.LOADING;
        this.mContext = context;
        this.mConfigName = configName;
        this.mConfig = config;
        if (!NetworkUtils.isActive(context)) {
            mIsNeedTriggerFetch = true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // A default NetworkRequest matches any network, so onAvailable fires for the first
            // network that comes up.
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
        }
        loadAndFetchPlugin();
    }

    private void initializeDPSdk(Context context, String configName, DPSdkConfig config) {
        // With no impl, the failure report moves the state to INIT, so the next initDp call loads
        // the plugin again.
        if (mDPSdk == null) {
            LG.d(TAG, "DPSdk impl is null ");
            onDPSdkInitResult(false);
            return;
        }
        // An impl that is already initialized reports success at once instead of being initialized
        // twice.
        if (!mDPSdk.isInitSuccess()) {
            mDPSdk.initDp(context, configName, config);
        } else {
            onDPSdkInitResult(true);
        }
    }

    private void loadAndFetchPlugin() {
        mInstalled = Zeus.isPluginInstalled(packageName());
        if (mInstalled) {
            LG.d(TAG, packageName() + " plugin has already installed");
        } else {
            LG.d(TAG, packageName() + " plugin has not installed yet");
        }
        AdManagerAdpater adManager = AdSdkAdapter.getAdManager();
        if (adManager == null) {
            // The ad SDK must be initialized first, because plugin fetching and loading go through
            // its manager. The state goes back to INIT, so a call made after that loads the plugin.
            mState = PluginState.INIT;
            throw new RuntimeException("TTAdSdk has not been initialized, please initialize DPSdk after that");
        }
        // Reports the start of registration and whether the plugin was already installed; the
        // finish is reported from onPluginListener.
        DPSdkPluginReporter.getInstance().logEventRegisterStart(mInstalled, "3.5.0.0");
        mStartTime = SystemClock.elapsedRealtime();
        // The manager later calls config() and onPluginListener on this instance.
        adManager.register(INSTANCE);
    }


    /**
     * 插件对sdk初始化的监听
     *
     * @param config 初始化时传递的配置信息
     */
    private void setInitListener(@NonNull DPSdkConfig config) {
        // Wraps this instance so the plugin's completion runs onDPSdkInitResult, which in turn
        // notifies the external listeners.
        DPSdkConfig.InitListener listener = new DPSdkConfig.InitListener() {
            @Override
            public void onInitComplete(boolean success) {
                DPSdkPlugin.this.onDPSdkInitResult(success);
            }
        };
        config.setInitListener(listener);
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        LG.d(TAG, "network available");
        // Only the first network after an offline start triggers this. The extra registration
        // ignores its events, so state changes only through the singleton's callbacks.
        if (mIsNeedTriggerFetch) {
            LG.d(TAG, "need trigger plugin fetching");
            mIsNeedTriggerFetch = false;
            AdManagerAdpater adManager = AdSdkAdapter.getAdManager();
            if (adManager != null) {
                adManager.register(new IPluginListener() {
                    @Override
                    public Bundle config() {
                        return getConfig();
                    }

                    @Override
                    public String packageName() {
                        return DPSdkPlugin.INSTANCE.packageName();
                    }

                    @Override
                    public void onPluginListener(int eventType, ClassLoader classLoader, Resources resources, Bundle extras) {
                        // not do anything
                    }
                });
            }
        }
    }

    /**
     * Success moves to INITIALIZED. Failure moves to LOADED, so a later initDp call retries
     * initialization against the already loaded plugin instead of fetching it again; with no
     * plugin impl it moves to INIT, so a later initDp call fetches and loads the plugin again.
     */
    public void onDPSdkInitResult(boolean success) {
        if (success) {
            mState = PluginState.INITIALIZED;
        } else {
            mState = mDPSdk != null ? PluginState.LOADED : PluginState.INIT;
        }
        // All stored listeners are notified on both success and failure, including the ones added
        // by earlier calls.
        for (DPSdkConfig.InitListener listener : mOutInitListeners) {
            if (listener != null) {
                listener.onInitComplete(success);
            }
        }
    }


    @Override
    public void onPluginListener(final int eventType, final ClassLoader classLoader, final Resources resources, final Bundle extras) {
        // A success event with a null class loader matches no branch and is ignored, so the state
        // stays LOADING.
        if (eventType == STATUS_PLUGIN_LOAD_SUCCESS && classLoader != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Plugin plugin = Zeus.getPlugin(packageName());
                    // If the plugin cannot be found, the state stays LOADING and no listener is
                    // notified.
                    if (plugin == null) return;
                    int version = plugin.getVersion();
                    DPSdkPluginReporter.getInstance().logEventRegisterFinish(mInstalled, "3.5.0.0", 1, 0, String.valueOf(version), SystemClock.elapsedRealtime() - mStartTime);
                    LG.d(TAG, "DPSdk plugin load success, plugin version = " + version);
                    // The plugin is here, so no fetch waits for a network any more.
                    ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(DPSdkPlugin.this);
                    // INITIALIZING is set before the reflective load. A null impl then leads,
                    // through initializeDPSdk, to a failure report and INIT.
                    mState = PluginState.INITIALIZING;
                    mDPSdk = getDPSdkImpl();
                    initializeDPSdk(mContext, mConfigName, mConfig);
                }
            });
        } else if (eventType == STATUS_PLUGIN_LOAD_FAILED) {
            LG.e(TAG, "plugin fetch and load failed");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onDPSdkInitResult(false) sets the final state: INIT when no impl exists, or
                    // LOADED when an impl from an earlier load is still held.
                    mState = PluginState.INIT;
                    int code = -1;
                    if (extras != null) {
                        // The code stays -1 when extras is null or has no "code" entry.
                        code = extras.getInt("code", -1);
                    }
                    onDPSdkInitResult(false);
                    DPSdkPluginReporter.getInstance().logEventRegisterFinish(mInstalled, "3.5.0.0", 0, code, "", SystemClock.elapsedRealtime() - mStartTime);
                }
            });
        } else if (eventType == EVENT_TYPE_PLUGIN_UPDATE) {
            LG.d(TAG, "plugin is loading...");
        }
    }

    @Override
    public String packageName() {
        return DPSdkPluginHelper.getPackageName();
    }

    /**
     * Static form of packageName for callers that do not hold the instance.
     */
    public static String getPackageName() {
        return INSTANCE.packageName();
    }

    private IDPSdk getDPSdkImpl() {
        try {
            // Any failure here, in the plugin lookup, class loading, method lookup or invocation,
            // is caught and yields null.
            ClassLoader classLoader = Zeus.getPlugin(packageName()).mClassLoader;
            Class<?> clazz = classLoader.loadClass(DPSDKIMPL_CLASS_NAME);
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            // A null receiver is passed because getInstance is invoked as a static method.
            return (IDPSdk) getInstance.invoke(null);
        } catch (Exception e) {
            LG.d(TAG, "DPSdkImpl class load failed");
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public Bundle config() {
        return getConfig();
    }

    /**
     * Returns an empty Bundle when the metadata entry is missing or is not valid JSON.
     */
    private static Bundle getConfig() {
        Bundle bundle = new Bundle();
        String metaData = getMetaDataInApp(ContextHolder.getContext(), DPSdkPluginHelper.getMetaDataName());
        if (metaData != null) {
            try {
                JSONObject object = new JSONObject(metaData);
                String apiCode = object.optString("apiVersionCode");
                // "(?!^)" splits between every pair of characters, and the join puts dots between
                // them, so "123" becomes "1.2.3".
                String sdkVersion = TextUtils.join(".", apiCode.split("(?!^)"));
                bundle.putString("sdk_version", sdkVersion);
                bundle.putString("plugin_version", "3.5.0.0");
                bundle.putString("app_id", DPSdkPluginHelper.sInitSiteId);
                LG.d(TAG, "bundle = " + bundle);
            } catch (JSONException e) {
            }
        }
        return bundle;
    }

    /**
     * Returns null for a null context, a failed package lookup, missing metadata or an absent key;
     * other value types are converted with toString.
     */
    public static String getMetaDataInApp(Context context, String key) {
        if (context == null) {
            return null;
        }
        // A failed lookup leaves the cache null, so the next call tries again.
        if (applicationInfoCache == null) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();//获得当前App的包名
            try {
                applicationInfoCache = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (applicationInfoCache != null && applicationInfoCache.metaData != null) {
            Object object = applicationInfoCache.metaData.get(key);
            return object != null ? object.toString() : null;
        }
        return null;
    }

    /**
     * The normal path is INIT to LOADING to INITIALIZING to INITIALIZED. A failure falls back to
     * LOADED or INIT, and initDp resumes from there.
     */
    public enum PluginState {
        INIT, LOADING, LOADED, INITIALIZING, INITIALIZED
    }
}
