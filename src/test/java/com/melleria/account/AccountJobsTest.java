package com.melleria.account;

import static com.melleria.testing.TestHost.awaitDialog;
import static com.melleria.testing.TestHost.click;
import static com.melleria.testing.TestHost.idleUntil;
import static com.melleria.testing.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.melleria.MelleRiaSdk;
import com.melleria.example.GameActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.stub.server.LoginStub;
import com.melleria.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs, called by name from the example game as a game does. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        AccountSteps.reset();
    }

    @Test
    public void loginWithoutSavedUserListsChannelsAndClosingLogsInAsGuest() throws Exception {
        TestHost.startGame();
        Dialog connect = awaitDialog("lt_ll_item_panel");
        assertTrue(texts(connect).containsAll(java.util.Arrays.asList("Sign in with Google", "Sign in with Facebook")));
        click(connect, "lt_iv_dialog_close");
        Dialog birth = awaitDialog("lt_tv_birth_year");
        String year = AccountSteps.text(birth, "lt_tv_birth_year");
        click(birth, "lt_btn_confirm");
        click(awaitDialog("lt_btn_cancel"), "lt_btn_cancel"); // the guest bind prompt: next time
        assertEquals("Welcome, Guest", AccountSteps.awaitWelcome());
        String sid = UserManager.getInstance().getLoginUser().getUserId();
        LoginStub.Account account = TestHost.server().login.getAccount(sid);
        assertTrue(account.guest);
        idleUntil(() -> year.equals(account.birth));

        // The saved user logs in by itself the next time, and the game gets it.
        TestHost.Result login = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(login, "login");
        click(awaitDialog("lt_btn_cancel"), "lt_btn_cancel");
        JSONObject user = new JSONObject(String.valueOf(login.await().value));
        assertEquals("1", user.getString("status"));
        assertEquals(sid, user.getString("userId"));
        assertEquals("1", user.getString("isGuest"));
    }

    @Test
    public void loginThroughGoogleNamesTheAccount() {
        GoogleSignInApi.setAccount("g-501", "Alice", null);
        GameActivity game = TestHost.startGame();
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Google");
        AccountSteps.returnGoogleSignIn(game);
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        assertEquals("Welcome, Alice", AccountSteps.awaitWelcome());
        LoginStub.Account account = TestHost.server().login.getAccount(UserManager.getInstance().getLoginUser().getUserId());
        assertEquals("g-501", account.channels.get("1"));
        assertFalse(account.guest);
    }

    @Test
    public void loginThroughFacebookNamesTheAccount() {
        LoginManager.setAccount("fb-502", "Bob", null);
        TestHost.startGame();
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Facebook");
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        assertEquals("Welcome, Bob", AccountSteps.awaitWelcome());
        LoginStub.Account account = TestHost.server().login.getAccount(UserManager.getInstance().getLoginUser().getUserId());
        assertEquals("fb-502", account.channels.get("2"));
    }
}
