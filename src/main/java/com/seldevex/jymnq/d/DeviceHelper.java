/*
 * Holds the device and permission helpers that the Flutter bridge calls: identifiers (OAID, IMEI,
 * Android ID, a device id), installed-app checks, channel metadata and an emulator check. In the
 * permission flow, requestPermissions or openAppSettings first stores the activity and the static
 * popupPrompt and toLogin flags. checkPermissions then lists the missing permissions and may
 * request them with code 999. The system's answer arrives through onRequestPermissionsResult or,
 * after the settings screen, through onActivityResult. Once all five permissions are granted,
 * checkPermissions tells Flutter to close the permission view and passes toLogin. Both callbacks
 * and the guide dialog read the stored activity, so one of the two request methods must run before
 * them.
 */
package com.seldevex.jymnq.d;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.a;
import com.github.gzuliyujiang.oaid.b;
import com.lahm.library.c_2;
import com.lahm.library.d_2;
import com.seldevex.jymnq.MainActivity;
import com.seldevex.jymnq.config.AppConfig;
import com.seldevex.jymnq.e.DeviceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

/**
 * 管理Device-相关的操作
 * */
public class DeviceHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DeviceHelper instance;
    /**
     * Set only by requestPermissions and openAppSettings, and read by the guide dialog and both
     * result callbacks, so it stays null until one of those two methods has run.
     */
    private Activity activity;
    /**
     * When false, a denial result or the return from settings ends without any dialog or new
     * request; openAppSettings clears it before opening settings.
     */
    public static boolean popupPrompt;
    /**
     * Sent back to Flutter in NATIVE_GET_ALL_PERMISSON once every permission is granted.
     */
    public static boolean toLogin = false;

    private DeviceHelper() {
    }

    public static DeviceHelper getInstance() {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    // 初始化oaid
    public static void initOaid(Context context) {
        // Returns without registering a callback when a.b(context) is false, which leaves
        // AppConfig.oaid as it was.
        if (!a.b(context)) {
            return;
        }
        a.a(context, new b() {
            @Override
            public void onOAIDGetComplete(String s) {
                // Stored in a shared static field that getDeviceId and getDeviceInfo read later,
                // so calls made before this callback fires see the earlier value.
                AppConfig.oaid = s;
            }

            @Override
            public void onOAIDGetError(Exception e) {
                // Only logged; AppConfig.oaid keeps its earlier value.
                Log.d("初始化OAID", "初始化OAID error:" + e.toString());
            }
        });
    }

    /**
     * Collects the package name of each entry PackageManager returns and checks whether the name
     * is among them; a null list leaves the names empty, so the result is false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> name = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++)
                name.add(installedPackages.get(i).packageName);
        }
        return name.contains(packagename);
    }

    /**
     * Returns false when the package has no launch intent; otherwise it starts that intent as MAIN
     * with the LAUNCHER category and returns true.
     */
    public static boolean openOtherApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查权限失败情况引导
     * */
    private void showPermissionFailedDialog() {
        // Built on the stored activity field rather than a parameter, so a set field is a
        // precondition.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("获取权限失败");
        builder.setMessage("获取运行必要权限失败，点击确定后将自动打开系统“应用管理”，请您手动进行授权。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);// 系统“应用管理”
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Request code 999 sends the return from settings to onActivityResult, which
                // checks the permissions again.
                activity.startActivityForResult(intent, 999);

                Toast.makeText(activity, "请前往\'权限\':手动开启存储功能", Toast.LENGTH_LONG).show();
            }
        });
        builder.create().show();
    }

    /**
     * 检查android权限
     * return bool 是否已经获取权限
     * */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissions(Activity activity, boolean allow) {
        // Below Android 6.0 permissions are granted at install time, so this returns true and
        // sends nothing to Flutter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;//6.0 才用动态权限
        }

        // 检查是否需要获取该权限
        List<String> permissionList = new ArrayList<>();
        // Every permission that is not granted is collected, and a single entry is enough to make
        // the method return false.
        if ((activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if ((activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if ((activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if ((activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if ((activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // For example, if only the two location permissions are missing, the array holds those two
        // and the method returns false whether or not it requested them.
        if (permissionList.size() != 0) {  // 需要获取权限
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // With allow false this is only a check. With true the system is asked for the missing
            // set, and its answer reaches onRequestPermissionsResult under code 999.
            if (allow) {
                MainActivity.showSplash = false;
                // 多个权限申请
                activity.requestPermissions(permissions, 999);
            }

            return false;
        }
        // Reached only when all five are granted. Every granted check sends both messages again,
        // including the plain checks from CHECK_PERMISSIONS and onActivityResult.
        FlutterBridge.getInstance().sendToFlutter("NATIVE_CLOSE_PERMISSION_VIEW", null);  //关闭没有权限提示界面
        Map args = new HashMap();
        args.put("toLogin", toLogin);
        FlutterBridge.getInstance().sendToFlutter("NATIVE_GET_ALL_PERMISSON", args);   //提示已经获取到了权限
        return true;
    }


    /**
     * 检测模拟器
     */
    public boolean checkEmulator(final Activity activity) {
        // Returns true at the first positive check, in this order: c_2.b, the dial test, c_2.a,
        // then c_2.c. The d_2 callback passed here has an empty body.
        boolean watcher = c_2.b(activity, new d_2() {
            @Override
            public void a(String s) {
            }
        });
        if (watcher) {
            return true;
        }
        // 检测是否可拨号
        final Intent intent = new Intent();
        intent.setData(Uri.parse("tel:10086"));
        intent.setAction(Intent.ACTION_DIAL);
        // A device where no activity resolves ACTION_DIAL for a tel: URI is counted as an
        // emulator.
        boolean callable = (intent.resolveActivity(activity.getPackageManager()) != null);
        if (!callable) {
            return true;
        }
        if (c_2.a()) {
            return true;
        }
        if (c_2.c()) {
            return true;
        }
        return false;
    }

    /*
    * 获取渠道信息
    * */
    public Map<String, Object> getAndroidConfig(Context context) {
        // Any exception, including metadata that is absent or holds a non-Integer fromid, is
        // swallowed, and the keys put so far are returned, possibly none.
        Map<String, Object> config = new HashMap<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 获取渠道ID
            Integer fromid = (Integer) appInfo.metaData.get("fromid");
            // 渠道11时按分包渠道号细分
            if(fromid != null && fromid == 11){
                // Only reached for fromid 11: "weili-001" turns it into 15, "huasheng-001" into
                // 18, and any other channel, including null, keeps 11.
                String channel = com.bytedance.hume.readapk.a.e(context);
                if ("weili-001".equals(channel)) {
                    fromid = 15;
                } else if("huasheng-001".equals(channel)){
                    fromid = 18;
                }
            }
            // May store null when the metadata has no value under fromid.
            config.put("fromid", fromid);
            // 获取激活上报地址
            config.put("activationUrl", appInfo.metaData.get("activationUrl"));
            // 获取留存上报地址
            config.put("retentionUrl", appInfo.metaData.get("retentionUrl"));
            // 获取广告平台ID配置
            config.put("adPlatformID", appInfo.metaData.get("adPlatformID"));
        } catch (Exception e) {
        }
        return config;
    }
    /*
    * 获取android_id
    * */
    public String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*
    * 获取手机信息
    * */
    public Map<String,String> getDeviceInfo(Context context) {
        // Values can be null or empty: oaid before its callback fires, and imei without permission
        // or below Lollipop.
        Map<String,String> info = new HashMap<>();
        // 系统版本
        info.put("systemVersion",Build.VERSION.RELEASE);
        // 手机型号
        info.put("systemModel",Build.MODEL);
        // 手机品牌
        info.put("deviceBrand", Build.BRAND);
        // OAID
        info.put("oaid", AppConfig.oaid);
        // mac地址
        info.put("mac", DeviceUtils.getMacAddress(context));
        // imei
        info.put("imei", getImei(context));
        // android_id
        info.put("androidid", getAndroidId(context));
        return info;
    }
    /*
     * 获取设备唯一号
     * */
    public String getDeviceId(Activity activity) {
        // Falls back to AppConfig.oaid when no hardware id is obtained: READ_PHONE_STATE missing
        // on 6.0+, Android 10 or later, a null or empty result, or any exception from the
        // reflective call.
        int buildVersion = Build.VERSION.SDK_INT;
        // 安卓6.0及以上，判断权限
        if (buildVersion >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 无权限返回oaid
            return AppConfig.oaid;
        }
        try {
            if (buildVersion <= Build.VERSION_CODES.P) {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                Method method;
                String val;
                // Below Lollipop getDeviceId is called directly; from Lollipop through P, getImei
                // is looked up and invoked by reflection.
                if (buildVersion < Build.VERSION_CODES.LOLLIPOP) {
                    val = tm.getDeviceId();
                } else {
                    method = tm.getClass().getMethod("getImei");
                    val = (String) method.invoke(tm);
                }
                return val == null || val.equals("") ? AppConfig.oaid : val;
            } else {
                return AppConfig.oaid;
            }
        } catch (Exception e) {
            return AppConfig.oaid;
        }
    }
    /*
    * 获取渠道信息
    * */
    public int getFromId(Context context) {
        // Same remapping as getAndroidConfig but returns an int. A missing fromid fails to unbox
        // in the comparison with 11, so the catch returns 1, as it does for any metadata lookup
        // failure.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 获取渠道ID
            Integer fromid = (Integer) appInfo.metaData.get("fromid");
            // 渠道11时按分包渠道号细分
            if(fromid == 11){
                String channel = com.bytedance.hume.readapk.a.e(context);
                if ("weili-001".equals(channel)) {
                    fromid = 15;
                } else if("huasheng-001".equals(channel)){
                    fromid = 18;
                }
            }
            return fromid;
        } catch (Exception e) {
            return 1;
        }
    }
    /*
     * 获取imei
     * */
    public String getImei(Context context) {
        // Starts empty, so an exception or a version below Lollipop returns an empty string; the
        // reflective call itself may still return null.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getImei = telephonyManager.getClass().getMethod("getImei");
                imei = (String) getImei.invoke(telephonyManager);
            }
        } catch (Exception e) {

        }
        return imei;
    }
    /*
     * 获取移动会话号
     * */
    public String getSecuritySession() {
        // Returns null when the SDK has no session yet.
        SecuritySession session = SecurityDevice.getInstance().getSession();
        return session != null ? session.session : null;
    }

    /**
     * 若用户点击去设置,原生界面回到前台自动触发，检测到已经有权限则关闭权限提示页面，否则提示对话框获取
     * 若用户点击授权，触发原生界面时，如果有一个权限未授权，系统自动提示系统对话框，点击获取后触发
     * */
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 999 is handled. A plain permission check runs, and the guide dialog opens
        // again only if something is still missing and popupPrompt is set.
        switch (requestCode) {
            case 999:    //activity resumed
                if (!this.checkPermissions(this.activity, false)  && DeviceHelper.popupPrompt) {
                    // 跳转系统的应用管理
                    this.showPermissionFailedDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听系統回传的权限授权结果
     * */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        switch (requestCode) {
            case 999:
                // Only the first denied permission is examined. If the system would no longer show
                // a rationale for it, the user is treated as having chosen not to be asked again.
                boolean noAllGranted = false;
                boolean noAllGrantedAndUncheck = false;
                // 找到第一个被拒绝的权限，判断用户是否已选择不再提示
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        noAllGranted = true;
                        noAllGrantedAndUncheck = !this.activity.shouldShowRequestPermissionRationale(permissions[index]);
                        break;
                    }
                }
                if (noAllGranted) {  // 仍然有未被获取的权限
                    // A permanent denial opens the settings guide. An ordinary denial restarts
                    // requestPermissions with the stored flags, which shows the explanation dialog
                    // again, so repeated denials cycle until everything is granted or permanently
                    // denied.
                    if (noAllGrantedAndUncheck) {
                        // 用户不再提示
                        // 弹出固定对话框，后续引导权限
                        if (DeviceHelper.popupPrompt) {
                            this.showPermissionFailedDialog();
                        }
                    } else {
                        if (DeviceHelper.popupPrompt) {
                            // 权限拒绝弹框
                            this.requestPermissions(this.activity, DeviceHelper.popupPrompt, DeviceHelper.toLogin);
                        }
                    }
                } else { // 用户授予所有权限
                    // 关闭没有权限提示界面
                    FlutterBridge.getInstance().sendToFlutter("NATIVE_CLOSE_PERMISSION_VIEW", null);
                    // 执行拉起游戏动作
                    Map args = new HashMap();
                    // Same two messages as the granted path of checkPermissions.
                    args.put("toLogin", DeviceHelper.toLogin);
                    FlutterBridge.getInstance().sendToFlutter("NATIVE_GET_ALL_PERMISSON", args);   //提示已经获取到了权限

                }
                break;
            default:
                break;
        }
    }

    public void openAppSettings(Activity activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only WRITE_EXTERNAL_STORAGE decides the path. Without a rationale, popupPrompt is
            // cleared and settings opens under code 999; otherwise a normal request is made.
            boolean showRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!showRequestPermissionRationale) {
                // 不再显示权限说明时，引导到系统设置
                DeviceHelper.popupPrompt = false;
                // 跳转系统的应用管理
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);// 系统“应用管理”
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, 999);
                Toast.makeText(activity, "请前往\'权限\':手动开启存储功能", Toast.LENGTH_LONG).show();
            }else{
                this.checkPermissions(activity, true);
            }
        } else {
            // 6.0以下无需动态申请
            this.checkPermissions(activity, true);
        }
    }

    /**
     * The activity and both flags are stored first because the dialog and the result callbacks
     * read them.
     */
    public void requestPermissions(final Activity activity, boolean popupPrompt, boolean toLogin) {
        this.activity = activity;
        DeviceHelper.popupPrompt = popupPrompt;
        DeviceHelper.toLogin = toLogin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!this.checkPermissions(activity, false)) {
                // With popupPrompt set, an explanation dialog comes before the system request;
                // without it, the request starts at once.
                if (DeviceHelper.popupPrompt) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle("获取权限");
                    builder.setMessage("运行程序需要获取必要权限授权，点击确定后将弹出授权确认。");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DeviceHelper.this.checkPermissions(activity, true);
                        }
                    });
                    builder.create().show();
                } else {
                    this.checkPermissions(activity, true);
                }
            }else{
                // The plain check above has already sent the granted messages to Flutter.
                System.out.println("已经获取所有必要权限");
            }
        } else {
            // 6.0以下无需动态申请
            this.checkPermissions(activity, false);
        }
    }
}
