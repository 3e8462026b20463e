package com.bytedance.sdk.dp.plugin;

import android.content.Context;

import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

/**
 * Reads what the loader needs: the app id and site id from the config file in assets, and the
 * plugin's package name from the manifest meta-data.
 */
public final class DPSdkPluginHelper {
    private static final String TAG = "DPSdkPluginHelper";
    public static String sInitAppId;
    public static String sInitSiteId;
    private static String sPackageName;

    private DPSdkPluginHelper() {
    }

    /**
     * Leaves both ids empty when the file is missing or is not valid JSON.
     */
    public static void initId(Context context, String configName) {
        sInitAppId = null;
        sInitSiteId = null;
        try (Scanner in = new Scanner(context.getAssets().open(configName), "UTF-8")) {
            JSONObject object = new JSONObject(in.useDelimiter("\\A").next());
            sInitAppId = object.optString("app_id");
            sInitSiteId = object.optString("site_id");
        } catch (IOException | JSONException e) {
            LG.e(TAG, "config file " + configName + " can not be read: " + e);
        }
    }

    public static void initPluginInfo(Context context) {
        String metaData = DPSdkPlugin.getMetaDataInApp(context, getMetaDataName());
        if (metaData == null) return;
        try {
            sPackageName = new JSONObject(metaData).optString("packageName");
        } catch (JSONException e) {
            LG.e(TAG, "meta-data " + getMetaDataName() + " is not valid JSON");
        }
    }

    public static String getMetaDataName() {
        return "dpsdk_plugin";
    }

    public static String getPackageName() {
        return sPackageName;
    }
}
