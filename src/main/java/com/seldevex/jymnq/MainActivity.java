/*
 * Flutter host screen. onCreate starts the oaid lookup and crash reporting. configureFlutterEngine
 * opens the native method channel, hands it to FlutterBridge for outgoing messages, and routes
 * each incoming call to FlutterBridge.handleCall with this activity. Activity and permission
 * results are passed on to DeviceHelper, and coming back to the screen shows the splash ad unless
 * showSplash was cleared.
 */
package com.seldevex.jymnq;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.seldevex.jymnq.d.DeviceHelper;
import com.seldevex.jymnq.d.FlutterBridge;
import com.seldevex.jymnq.d.HbManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
    public static final String CHANNEL = "com.seldevex.jymnq/native";
    /**
     * Whether coming back to this screen shows the splash ad. Cleared before leaving for the system
     * dialogs or the settings, on Dart's NO_AD_SPLASH, and by the video screen's tab change on the
     * way back from that screen; set again after each return.
     */
    public static boolean showSplash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.initOaid(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APPID", false);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The channel name must match the one the Dart side opens, or no calls reach handleCall.
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        FlutterBridge.getInstance().setChannel(channel);
        channel.setMethodCallHandler((call, result) -> FlutterBridge.getInstance().handleCall(this, call, result));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // showSplash suppresses only one return: a cleared flag skips the splash once and is set
        // back to true. For example, leaving for settings with the flag cleared returns without an
        // ad, and the next return shows one.
        if (showSplash) {
            // Passes false for toLogin, so HbManager stores DeviceHelper.toLogin as false.
            HbManager.getInstance().showSplash(this, false);
        }
        showSplash = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then DeviceHelper receives the same request code, result code and
        // data.
        DeviceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
