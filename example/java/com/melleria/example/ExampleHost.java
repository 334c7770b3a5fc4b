package com.melleria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.stub.server.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the example game under Robolectric (its host here) as a device would: the server stand-in, the launcher
 * activity SdkFirstActivity, and then the game's activity. It prints each screen the SDK shows with its texts and
 * what the game receives. Where a screen waits for the person, it presses the buttons named in -Dpress (in turn,
 * by their text or by a part of their id, e.g. Agree or close), and otherwise stops there and lists them.
 * -Dgoogle=id:name and -Dfacebook=id:name name the accounts the sign-in screens (stand-ins) complete for.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private final Deque<String> presses = new ArrayDeque<>();
    private final List<Dialog> printed = new ArrayList<>();
    private String lastToast;
    private Activity game;

    @Test
    public void start() throws Exception {
        for (String press : System.getProperty("press", "").split(",")) {
            if (!press.trim().isEmpty()) {
                presses.add(press.trim());
            }
        }
        String[] google = System.getProperty("google", "").split(":", 2);
        String[] facebook = System.getProperty("facebook", "").split(":", 2);
        GoogleSignInApi.setAccount(google[0].isEmpty() ? null : google[0], google.length > 1 ? google[1] : null, null);
        LoginManager.setAccount(facebook[0].isEmpty() ? null : facebook[0], facebook.length > 1 ? facebook[1] : null, null);
        SdkStubServer server = new SdkStubServer().start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(SdkFirstActivity.class, launcher).setup();
            int quiet = 0;
            while (quiet < 30) {
                boolean changed = step();
                quiet = changed ? 0 : quiet + 1;
                Dialog top = topDialog();
                if (quiet == 30 && top != null) {
                    if (presses.isEmpty()) {
                        System.out.println("[waiting] the screen waits for the person: press one of " + buttons(top)
                                + " with -Dpress=<button>");
                        break;
                    }
                    press(top, presses.poll());
                    quiet = 0;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the SDK's threads run a little; true when something new was shown or started. */
    private boolean step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        boolean changed = false;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && GoogleSignInApi.ACTION_SIGN_IN.equals(next.getAction()) && game != null) {
            // The sign-in screen answers at once: its own intent is the result data.
            System.out.println("[activity] Google sign-in");
            shadowOf(game).receiveResult(next, Activity.RESULT_OK, next);
            changed = true;
        } else if (next != null && next.getComponent() != null) {
            System.out.println("[activity] " + next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(GameActivity.class.getName())) {
                game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            }
            changed = true;
        }
        // Every screen shown since the last step, also one already gone again (the welcome bar slides away).
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!printed.contains(shown)) {
                printed.add(shown);
                System.out.println("[screen] " + shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView()));
                changed = true;
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("[toast] " + toast);
        }
        return changed;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void press(Dialog dialog, String name) {
        View view = find(dialog.getWindow().getDecorView(), name);
        System.out.println("[press] " + name + (view == null ? " (no such button)" : ""));
        if (view != null) {
            view.performClick();
        } else {
            dialog.dismiss();
        }
    }

    private View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean named = view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString());
        if (view.isClickable() && (named || idName(view).toLowerCase().contains(name.toLowerCase()))) {
            return view;
        }
        // A press on a plain text goes to the row that holds it, as a touch does.
        for (View row = view; named && row.getParent() instanceof View; ) {
            row = (View) row.getParent();
            if (row.isClickable()) {
                return row;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((view.isClickable() ? "[" : "\"") + ((TextView) view).getText() + (view.isClickable() ? "]" : "\""));
        } else if (view.isClickable() && !idName(view).isEmpty()) {
            out.add("[" + idName(view) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private List<String> buttons(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (String text : texts(dialog.getWindow().getDecorView())) {
            if (text.startsWith("[")) {
                out.add(text.substring(1, text.length() - 1));
            }
        }
        return out;
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
