/*
 * Device lookups for the native side: the Wi-Fi MAC address, the last known location, and short
 * toasts.
 */
package com.seldevex.jymnq.e;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {
    /**
     * The Wi-Fi MAC address, "" when Wi-Fi can't tell it.
     */
    public static String getMacAddress(Context context) {
        // Gets the Wi-Fi service from the application context rather than the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Returns "" when there is no service, no connection info, or no address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * The last known location as latitude and longitude; null when no location permission is
     * granted or no provider knows one.
     */
    public static Map<String, Double> getLocation(Activity activity) {
        // Either fine or coarse permission is enough; null comes back only when both are missing.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks only enabled providers, in list order, and returns the first last-known fix
            // found; no new fix is requested.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    Map<String, Double> map = new HashMap<>();
                    map.put("latitude", location.getLatitude());
                    map.put("longitude", location.getLongitude());
                    return map;
                }
            }
        } catch (SecurityException e) {
            // a permission withdrawn meanwhile
        }
        return null;
    }

    public static void showToast(Activity activity, String msg) {
        // Shows the message for the short toast duration.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
