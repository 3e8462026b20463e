/*
 * Checks MainActivity's device-facing channel methods against shadowed system services. Each test
 * prepares packages, location, settings, telephony, permissions, the build fingerprint or the APK
 * file, then compares channel replies and the messages sent to Dart. Permission tests follow a
 * request through the explanation dialog, the system request with code 999,
 * onRequestPermissionsResult and the settings screen. Statistics and exception tests look for side
 * effects instead: a log line from the Umeng configuration, and a new row in Bugly's crash table.
 */
package com.seldevex.jymnq;

import static com.seldevex.jymnq.DartSide.NO_REPLY;
import static com.seldevex.jymnq.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seldevex.jymnq.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    /**
     * Passed in this order to onRequestPermissionsResult, so the int arrays below line up with it:
     * index 0 is WRITE_EXTERNAL_STORAGE.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The application's package manager, whose shadow the tests fill with packages, activities and
     * resolve results.
     */
    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Test
    public void playerIdAndAdProbabilityAreKept() {
        // SET_PLAYERID stores both values in AppConfig statics, which the asserts read straight
        // after the call.
        new DartSide().call("SET_PLAYERID", args("playerID", 7, "interstitialProbability", 40));
        assertEquals(7, AppConfig.playerId);
        assertEquals(40, AppConfig.interstitialProbability);
    }

    @Test
    public void otherAppsAreFoundAndOnlyLaunchableOnesOpen() {
        // Both packages are installed, but only com.other.launchable gets an activity with a
        // MAIN/LAUNCHER filter.
        for (String name : new String[]{"com.other.launchable", "com.other.service"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(pm()).installPackage(info);
        }
        ComponentName main = new ComponentName("com.other.launchable", "com.other.launchable.Main");
        shadowOf(pm()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm()).addIntentFilterForActivity(main, filter);
        DartSide dart = new DartSide();

        // IS_AVILIBLE_APP is true for an installed package with no launcher activity, while
        // OPEN_OTHER_APP answers false for that same package.
        assertEquals(true, dart.call("IS_AVILIBLE_APP", args("packageName", "com.other.service")));
        assertEquals(false, dart.call("IS_AVILIBLE_APP", args("packageName", "com.not.installed")));
        assertEquals(false, dart.call("OPEN_OTHER_APP", args("packageName", "com.other.service")));
        assertEquals(true, dart.call("OPEN_OTHER_APP", args("packageName", "com.other.launchable")));
        // A true reply comes with a started intent aimed at the launcher activity registered
        // above.
        assertEquals(main, shadowOf(dart.activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void locationNeedsPermissionAndAKnownFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DartSide dart = new DartSide();
        // The GPS provider is on, but without a granted location permission the reply is null.
        assertNull(dart.call("GET_LOCATION", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Permission alone is not enough: with no last known location the reply is still null.
        assertNull(dart.call("GET_LOCATION", null));
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Map.of compares as a whole, so the reply must hold exactly these two keys.
        assertEquals(Map.of("latitude", 31.23, "longitude", 121.47), dart.call("GET_LOCATION", null));
    }

    @Test
    public void deviceIdsComeFromTheDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // a device answers the System table's android_id from the Secure table; Robolectric does not
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("861234567890123");
        DartSide dart = new DartSide();
        // UUID.nameUUIDFromBytes gives the MD5-based version 3 UUID of the bytes, so the same
        // ANDROID_ID always yields the same expected OAID.
        String oaid = UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString();

        Object uuid = dart.call("GET_UUID", null);
        assertNotNull(uuid);
        assertEquals(uuid, dart.call("GET_UUID", null));
        // A second DartSide resets the app's statics, yet the reply is the same UUID.
        assertEquals(uuid, new DartSide().call("GET_UUID", null));
        // The MAC reply is the fixed 02:00:00:00:00:00 value; nothing in this test sets a MAC.
        assertEquals("02:00:00:00:00:00", dart.call("GET_MAC_ADDRESS", null));
        // IMEI is not read as the device id after API 28; with or without permission it is the OAID
        assertEquals(oaid, dart.call("GET_DEVICEID", null));
        Map<?, ?> info = (Map<?, ?>) dart.call("GET_DEVICE_INFO", null);
        assertEquals(oaid, info.get("oaid"));
        // The device info still carries the IMEI set on the telephony shadow, though GET_DEVICEID
        // does not use it.
        assertEquals("861234567890123", info.get("imei"));
        assertEquals("a1b2c3", info.get("androidid"));
        Object session = dart.call("GET_SECURITY_SESSION", null);
        assertNotNull(session);
        assertEquals(session, dart.call("GET_SECURITY_SESSION", null));
    }

    @Test
    public void allPermissionsGrantedTellDart() {
        DartSide dart = new DartSide();
        // Before any request no permission is granted, so the check is false and no all-granted
        // message exists.
        assertEquals(false, dart.call("CHECK_PERMISSIONS", null));
        assertEquals(NO_REPLY, dart.last("NATIVE_GET_ALL_PERMISSON"));

        dart.call("REQUEST_PERMISSIONS", args("popupPrompt", true, "toLogin", true));
        // The request clears MainActivity.showSplash, the static that DartSide sets back to true
        // before each test.
        assertFalse(MainActivity.showSplash);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        // With popupPrompt true the explanation dialog shows; its positive button leads to the
        // system request checked below.
        assertEquals("获取权限", shadowOf(explain).getTitle());
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DartSide.run(16);
        // Request code 999, which the result call below passes back.
        assertEquals(999, shadowOf(dart.activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Five zeros, PERMISSION_GRANTED for each entry of PERMISSIONS.
        dart.activity.onRequestPermissionsResult(999, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        assertTrue(dart.received.stream().anyMatch(m -> m[0].equals("NATIVE_CLOSE_PERMISSION_VIEW")));
        // The all-granted message echoes the request's toLogin.
        assertEquals(Map.of("toLogin", true), dart.last("NATIVE_GET_ALL_PERMISSON"));
        assertEquals(true, dart.call("CHECK_PERMISSIONS", null));
    }

    @Test
    public void deniedPermissionsAskAgainOrLeadToSettings() {
        DartSide dart = new DartSide();
        // Only index 0, WRITE_EXTERNAL_STORAGE, is denied (PERMISSION_DENIED is -1); the rest are
        // granted.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0, 0, 0};
        dart.call("REQUEST_PERMISSIONS", args("popupPrompt", true, "toLogin", false));
        // Clears the request's explanation dialog so the dialogs checked next come from the
        // results.
        ShadowAlertDialog.reset();

        // denied, and the system would still ask: the explanation shows again
        shadowOf(pm()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        dart.activity.onRequestPermissionsResult(999, PERMISSIONS, denied);
        assertEquals("获取权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // denied with "don't ask again": the failure dialog opens the app's settings
        shadowOf(pm()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        dart.activity.onRequestPermissionsResult(999, PERMISSIONS, denied);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败", shadowOf(failed).getTitle());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DartSide.run(16);
        // The settings screen is started for a result, which is what brings the app back into the
        // check below.
        Intent settings = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // back from the settings, still denied: the failure dialog again; granted: Dart is told
        ShadowAlertDialog.reset();
        // receiveResult returns the settings intent with result code 0. The same call gives the
        // failure dialog or the granted message depending only on the shadow's grants, so the app
        // checks the permissions again on return.
        shadowOf(dart.activity).receiveResult(settings, 0, null);
        assertEquals("获取权限失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(dart.activity).receiveResult(settings, 0, null);
        assertEquals(Map.of("toLogin", false), dart.last("NATIVE_GET_ALL_PERMISSON"));
    }

    @Test
    public void appSettingsOpenWhenTheSystemWouldNotAsk() {
        DartSide dart = new DartSide();
        // OPEN_APP_SETTINGS clears showSplash, starts the app details settings for a result and
        // shows a toast.
        dart.call("OPEN_APP_SETTINGS", null);
        assertFalse(MainActivity.showSplash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(dart.activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals("请前往'权限':手动开启存储功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emulatorIsToldByBuildOrMissingDialer() {
        DartSide dart = new DartSide();
        // By default no activity answers the dial intent, and the reply is true.
        assertEquals(true, dart.call("CHECK_EMULATOR", null));

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registering a dialer for that dial intent makes the reply false.
        shadowOf(pm()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:10086")), dialer);
        assertEquals(false, dart.call("CHECK_EMULATOR", null));

        // An emulator-style fingerprint alone turns the reply back to true while the dialer still
        // resolves, so either sign is enough.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals(true, dart.call("CHECK_EMULATOR", null));
    }

    @Test
    public void channelConfigComesFromTheManifestAndTheApkChannel() throws Exception {
        DartSide dart = new DartSide();
        // The first reply uses the app's own meta-data and APK.
        assertEquals(Map.of("fromid", 1, "adPlatformID", 1, "activationUrl", "https://localhost/activation",
                "retentionUrl", "https://localhost/retention"), dart.call("INIT_ANDROID_CONFIG", null));

        // The manifest's fromid becomes 11, which is also what a channel the app does not know
        // yields below.
        shadowOf(pm()).getInternalMutablePackageInfo(dart.activity.getPackageName()).applicationInfo.metaData.putInt("fromid", 11);
        // Channel name written in the APK's zip comment, and the fromid expected for it; other-001
        // gets the manifest's 11.
        String[][] channels = {{"weili-001", "15"}, {"huasheng-001", "18"}, {"other-001", "11"}};
        for (String[] channel : channels) {
            File apk = File.createTempFile("app", ".apk");
            // A zip whose only entry is an empty AndroidManifest.xml; the archive comment alone
            // carries the channel.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.setComment(channel[0]);
            }
            // Each INIT_ANDROID_CONFIG reads the file at sourceDir again, so each loop pass sees
            // its own channel.
            dart.activity.getApplicationInfo().sourceDir = apk.getPath();
            assertEquals(Integer.valueOf(channel[1]), ((Map<?, ?>) dart.call("INIT_ANDROID_CONFIG", null)).get("fromid"));
        }
    }

    @Test
    public void statisticsGoToUmeng() {
        DartSide dart = new DartSide();
        // STATISTICS_INIT with channel official is seen through the UMConfigure log line naming
        // the channel.
        dart.call("STATISTICS_INIT", args("statisState", 1, "channel", "official"));
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(l -> l.msg.equals("channel is official")));
        dart.call("UMENG_PAGE_OPEN", args("pageName", "home"));
        dart.call("UMENG_PAGE_END", args("pageName", "home"));
        dart.call("SYNC_STATISTICS_STATE", args("statistics", 0));
        dart.call("STATISTICS_ON_EVENT", args("event", "open_box", "params", args("box", 2)));
        // An event without params never answers, so the reply stays NO_REPLY.
        assertEquals(NO_REPLY, dart.call("STATISTICS_ON_EVENT", args("event", "open_box")));
    }

    @Test
    public void flutterExceptionsGoToBuglyUnlessEmpty() throws Exception {
        DartSide dart = new DartSide();
        // Bugly keeps each report in its crash table, on its own thread, before it uploads it
        String db = DartSide.firstApp.getDatabasePath("bugly_db_").getPath();
        long before = buglyReports(db);
        // An empty error with an empty detail, and null arguments, add no report; only the
        // StateError call does.
        dart.call("exception", args("error", "", "detail", ""));
        dart.call("exception", null);
        dart.call("exception", args("error", "StateError"));
        // Polls at most 100 times, 100 ms apart, so the test waits up to about 10 s for Bugly's
        // thread to write.
        for (int i = 0; i < 100 && buglyReports(db) == before; i++) Thread.sleep(100);
        assertEquals(before + 1, buglyReports(db));
        assertTrue(ShadowLog.getLogsForTag("CrashReport").isEmpty());
    }

    /**
     * Counts rows of Bugly's t_cr table, opening the database read-only on each call so each count
     * sees the latest writes.
     */
    private static long buglyReports(String db) {
        try (SQLiteDatabase reports = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.longForQuery(reports, "select count(*) from t_cr", null);
        }
    }
}
