package com.seldevex.jymnq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.adsdk.AdSdk;
import com.bytedance.pangle.Zeus;
import com.bytedance.sdk.dp.ad.AdSdkAdapter;
import com.bytedance.sdk.dp.plugin.DPSdkPlugin;
import com.seldevex.jymnq.d.DrawVideoManager;
import com.seldevex.jymnq.d.HbManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side for the tests and the launcher: starts MainActivity as the host does and
 * talks to it through its channel, keeping each message that native sends.
 */
public class DartSide {
    public static final String NO_REPLY = "(no reply)";
    public static final String NOT_IMPLEMENTED = "(not implemented)";
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * What native sent, in order: {method, arguments}.
     */
    public final List<Object[]> received = new ArrayList<>();
    /**
     * The app of the first start in this process: Bugly starts once a process, and keeps its
     * database in that app's directory.
     */
    public static Application firstApp;

    public DartSide() {
        // Frames come with the clock, as on a device: the video screen's message strip loops for
        // ever, and an unpaused Choreographer would run its frames inside every idle().
        ShadowChoreographer.setPaused(true);
        resetApp();
        if (firstApp == null) firstApp = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart().setDartSide((channel, method, arguments) -> received.add(new Object[]{method, arguments}));
    }

    public DartExecutor dart() {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Lets the main thread run for this long, a frame (16 ms) at a time.
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Sends a call, lets the main thread run what it posted (for one frame), and returns the reply.
     */
    public Object call(String method, Object arguments) {
        Object[] reply = {NO_REPLY};
        dart().callFromDart(MainActivity.CHANNEL, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "(error) " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        run(16);
        return reply[0];
    }

    /**
     * The arguments of the last message sent under this name, or NO_REPLY when none was.
     */
    public Object last(String method) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[0].equals(method)) return received.get(i)[1];
        }
        return NO_REPLY;
    }

    /**
     * Starts the next activity that the app asked for, as Android would, if it is one of the
     * app's own; null when none is asked for or it is another app's.
     */
    public static ActivityController<? extends Activity> startRequested() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    public static HashMap<String, Object> args(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The app keeps its state in statics, which outlive one test: start each from a fresh app.
     */
    @SuppressWarnings("unchecked")
    private static void resetApp() {
        try {
            set(HbManager.class, null, "instance", null);
            set(DrawVideoManager.class, null, "instance", null);
            set(AdSdk.class, null, "sStarted", false);
            set(AdSdkAdapter.class, null, "sAdManager", null);
            ((Map<String, ?>) get(Zeus.class, null, "sPlugins")).clear();
            set(DPSdkPlugin.class, DPSdkPlugin.INSTANCE, "mState", DPSdkPlugin.PluginState.INIT);
            ((List<?>) get(DPSdkPlugin.class, DPSdkPlugin.INSTANCE, "mOutInitListeners")).clear();
            set(DPSdkPlugin.class, null, "applicationInfoCache", null);
            DPSdkPlugin.mDPSdk = null;
            MainActivity.showSplash = true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
