package com.melleria.account;

import static com.melleria.testing.TestHost.idleUntil;
import static com.melleria.testing.TestHost.view;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.testing.TestHost;

import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: rows of the connect dialog, the sign-in screen, the welcome bar. */
final class AccountSteps {

    private AccountSteps() {
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /** Presses the button that shows the given text. */
    static void press(Dialog dialog, String text) {
        android.view.View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            fail("no button " + text);
        }
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog with a button of the given text and presses it. */
    static void pressWhenShown(String text) {
        android.view.View[] button = new android.view.View[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && (button[0] = find(dialog.getWindow().getDecorView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        button[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isClickable()
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the connect dialog's row that shows the given name. */
    static void pressRow(Dialog dialog, String name) {
        ViewGroup panel = (ViewGroup) view(dialog, "lt_ll_item_panel");
        for (int i = 0; i < panel.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) panel.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof TextView && name.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    row.performClick();
                    return;
                }
            }
        }
        fail("no row " + name);
    }

    /** The Google sign-in screen answers: its own intent comes back as the result data. */
    static void returnGoogleSignIn(Activity game) {
        Intent[] signIn = new Intent[1];
        idleUntil(() -> (signIn[0] = shadowOf(game).getNextStartedActivity()) != null);
        shadowOf(game).receiveResult(signIn[0], Activity.RESULT_OK, signIn[0]);
    }

    /** Waits for a welcome bar that greets the given name. */
    static void awaitWelcome(String name) {
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof WelcomeBar
                        && ("Welcome, " + name).equals(((TextView) view(dialog, "welcome_text")).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Agrees to the policy dialog shown after a new account's first login. */
    static void agreePolicy() {
        Dialog policy = TestHost.awaitDialog("lt_iv_privacy_check_icon");
        TestHost.click(policy, "lt_iv_privacy_check_icon");
        TestHost.click(policy, "lt_btn_confirm");
    }

    /** Starts the game and logs in as a new guest from the connect dialog; returns the guest's sid. */
    static String loginAsGuest() {
        return loginAsGuest(TestHost.startGame());
    }

    static String loginAsGuest(Activity game) {
        TestHost.click(TestHost.awaitDialog("lt_ll_item_panel"), "lt_iv_dialog_close");
        TestHost.click(TestHost.awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        TestHost.click(TestHost.awaitDialog("lt_btn_cancel"), "lt_btn_cancel");
        awaitWelcome("Guest");
        return UserManager.getInstance().getLoginUser().getUserId();
    }

    /** Logs the saved guest in again by name, through the guest bind prompt; returns what the game got. */
    static String loginAgainAsGuest() {
        TestHost.Result login = new TestHost.Result();
        com.melleria.MelleRiaSdk.getService().executeSDKFuncAsync(login, "login");
        pressWhenShown("Next time");
        return String.valueOf(login.await().value);
    }

    static void reset() {
        GoogleSignInApi.setAccount(null, null, null);
        LoginManager.setAccount(null, null, null);
    }
}
