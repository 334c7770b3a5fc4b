package com.melleria.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.example.GameActivity;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.stub.server.SdkStubServer;
import com.pellarix.framework.callback.OptCallBack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example host in tests as a person would: the server stand-in (one per test JVM), the launcher activity,
 * the first privacy dialog agreed, then the game's activity; plus looper waits, dialog clicks and a callback that
 * records what the game receives.
 */
public final class TestHost {

    private static SdkStubServer server;

    private TestHost() {
    }

    public static synchronized SdkStubServer server() {
        if (server == null) {
            try {
                server = new SdkStubServer().start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Starts the app from its launcher, agrees to the first privacy dialog and returns the started game activity. */
    public static GameActivity startGame() {
        server();
        Robolectric.buildActivity(SdkFirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Dialog privacy = awaitDialog("lt_iv_privacy_check_icon");
        click(privacy, "lt_iv_privacy_check_icon");
        click(privacy, "lt_btn_confirm");
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(GameActivity.class, next[0]).setup().get();
    }

    /**
     * Starts the game and logs in as a new player (login dialog closed: guest; birth year confirmed; bind later).
     * Returns the user id.
     */
    public static String startAndLogIn() {
        startGame();
        click(awaitDialog("lt_ll_item_panel"), "lt_iv_dialog_close");
        click(awaitDialog("lt_tv_birth_year"), "lt_btn_confirm");
        click(awaitDialog("lt_btn_cancel"), "lt_btn_cancel");
        idleUntil(() -> UserManager.getInstance().isUserLogin());
        return UserManager.getInstance().getLoginUser().getUserId();
    }

    /** Runs the main looper, letting the SDK's threads work, until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a showing dialog that holds a view with the given id name. */
    public static Dialog awaitDialog(String idName) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && view(dialog, idName) != null) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static View view(Dialog dialog, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id == 0 ? null : dialog.getWindow().getDecorView().findViewById(id);
    }

    public static void click(Dialog dialog, String idName) {
        View view = view(dialog, idName);
        assertNotNull(idName, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown in the dialog, in order. */
    public static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** An OptCallBack that records what it receives. */
    public static class Result implements OptCallBack<Object> {
        public volatile Object value;
        public volatile Throwable error;
        public volatile boolean done;
        /** How many answers came (a job answers once). */
        public volatile int answers;

        @Override
        public void onComplete(Object result, Object... ext) {
            value = result;
            done = true;
            answers++;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
            done = true;
            answers++;
        }

        public Result await() {
            idleUntil(() -> done);
            return this;
        }
    }
}
