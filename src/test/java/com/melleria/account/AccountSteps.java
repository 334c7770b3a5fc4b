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
import com.melleria.sdk.overseaui.dialog.WelcomeBar;

import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: rows of the connect dialog, the sign-in screen, the welcome bar. */
final class AccountSteps {

    private AccountSteps() {
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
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

    /** The text of the welcome bar once it has been shown. */
    static String awaitWelcome() {
        String[] text = new String[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof WelcomeBar) {
                    text[0] = ((TextView) view(dialog, "welcome_text")).getText().toString();
                    return true;
                }
            }
            return false;
        });
        return text[0];
    }

    static void reset() {
        GoogleSignInApi.setAccount(null, null, null);
        LoginManager.setAccount(null, null, null);
    }
}
