/*
 * Runs the app under Robolectric and plays back a calls file: each line is sent to DartSide as a
 * method name plus an optional JSON map, and the reply is printed. After each call, the loop
 * pushes any activities the app started onto a stack of controllers and pops screens that are
 * finishing. It then prints only what changed since the last call: the visible texts, new
 * native-to-Dart messages, a newly shown dialog and a new toast. The variables seen, screen,
 * dialog and toast carry what was already printed from one call to the next.
 */
package com.seldevex.jymnq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Starts the app under Robolectric, its host here, and plays the Dart side from a calls file
 * (-Dcalls=FILE): one call a line, a method name and then optional JSON arguments (numbers are
 * ints). Prints each reply, each message that native sends to Dart, each dialog and toast that
 * shows, and starts each of the app's activities that the app asks for, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        // A phone has an Android id, made at its first start, and answers the System table's
        // android_id from the same value; Robolectric's settings hold none.
        String androidId = Long.toHexString(new Random().nextLong());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
        DartSide dart = new DartSide();
        // Screen stack whose top is the activity now in front; its bottom is the app's first
        // activity, which is never popped.
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(dart.controller);
        // Numbers in the JSON arguments become Integer through JsonReader.nextInt, so {"n":3}
        // yields 3 rather than 3.0. A fractional value such as 1.5 makes nextInt throw
        // NumberFormatException.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(JsonReader::nextInt).create();
        int seen = 0;
        List<String> screen = new ArrayList<>();
        Dialog dialog = null;
        Toast toast = null;
        // The file is taken from the calls system property, falling back to examples/calls.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            // Splits at the first run of whitespace into at most two parts, e.g. "showNative
            // {\"taskTag\":7}" gives the name and the JSON text.
            String[] call = line.trim().split("\\s+", 2);
            // A blank line splits into a single empty string, so blank lines and lines starting
            // with # are skipped.
            if (call[0].isEmpty() || call[0].startsWith("#")) continue;
            System.out.println("Dart -> native: " + line.trim());
            // A call with no argument text is passed null instead of a map.
            Object reply = dart.call(call[0], call.length > 1 ? gson.fromJson(call[1], HashMap.class) : null);
            System.out.println("  reply: " + reply);
            Intent intent;
            // Handles each activity start the app asked for. When startRequested gives a
            // controller, the screen in front is paused and stopped before the new one goes on
            // top, in the order Android uses.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                System.out.println("  started: " + intent);
                ActivityController<? extends Activity> started = DartSide.startRequested();
                if (started != null) {
                    screens.peek().pause().stop();
                    screens.push(started);
                    DartSide.run(16);
                }
            }
            // Unwinds finished screens the way Back does: the top is paused, stopped and
            // destroyed, then the one below is restarted and resumed. The size check keeps the
            // first screen.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                System.out.println("  back to: " + screens.peek().get().getClass().getSimpleName());
            }
            // Collects the visible texts of the front window and prints them only when they differ
            // from the last printed list.
            if (!texts(screens.peek().get().getWindow().getDecorView()).equals(screen)) {
                screen = texts(screens.peek().get().getWindow().getDecorView());
                System.out.println("  screen: " + screen);
            }
            // Prints only the messages added since the previous call, each as its first two
            // elements.
            for (; seen < dart.received.size(); seen++) {
                System.out.println("  native -> Dart: " + dart.received.get(seen)[0] + " " + dart.received.get(seen)[1]);
            }
            // Prints a dialog only when it is a different object from the last one printed and is
            // still showing; a dialog already closed again is skipped.
            if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            // A new toast object is printed even when its text is the same as before.
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Depth-first walk that lists the non-empty text of each shown TextView, parents before
     * children, in child order. For example, a layout holding "Hi", a hidden "x" and a button "OK"
     * gives [Hi, OK].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
