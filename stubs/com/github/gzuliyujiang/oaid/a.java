/*
 * Stand-in for the OAID library, which can't be had here (the id comes from the phone maker's
 * service). Here a device supports it when it has an Android id, and its OAID is a UUID made from
 * that id, so it stays the same on the device.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class a {
    private a() {
    }

    /**
     * Whether the device supports an OAID.
     */
    public static boolean b(Context context) {
        return androidId(context) != null;
    }

    /**
     * Delivers the OAID to the callback.
     */
    public static void a(Context context, b callback) {
        String id = androidId(context);
        if (id == null) {
            callback.onOAIDGetError(new IllegalStateException("OAID is not supported"));
        } else {
            callback.onOAIDGetComplete(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
        }
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
