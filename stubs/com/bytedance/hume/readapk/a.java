/*
 * Stand-in for the library that reads the channel written into the installed APK, which can't be
 * had here: the channel is the APK's zip comment.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class a {
    private a() {
    }

    /**
     * The APK's channel, "" when none is written.
     */
    public static String e(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return "";
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
