/*
 * Drives the SDK's account functions the way a game does, by name through executeSDKFuncSync and
 * executeSDKFuncAsync, inside Robolectric with the example GameActivity and the stub server from
 * TestHost. Each test steps through dialogs found by view id or button text with AccountSteps. It
 * then checks the status JSON that reached the game, what the stub server recorded for the
 * account, and which dialogs are showing. Google and Facebook sign-ins are preset with setAccount,
 * and tearDown clears them and restores the switches and area code some tests change.
 */
package com.melleria.account;

import static com.melleria.testing.TestHost.awaitDialog;
import static com.melleria.testing.TestHost.click;
import static com.melleria.testing.TestHost.idleUntil;
import static com.melleria.testing.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.melleria.MelleRiaSdk;
import com.melleria.example.GameActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.stub.server.SdkStubServer;
import com.melleria.stub.server.LoginStub;
import com.melleria.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The account jobs, called by name from the example game as a game does. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        // Clears the Google and Facebook accounts preset by the sign-in tests.
        AccountSteps.reset();
        // The silent-login and mainland-intercept tests change these switches; writing "2" back
        // gives each test the same starting value.
        GlobalVariableHolder.getInstance().setSilentLoginStatus("2");
        GlobalVariableHolder.getInstance().setMainlandInterceptStatus("2");
        // The mainland test sets the area to "3", so it is put back to "1" here.
        PhoneUtil.mArea = "1";
    }

    @Test
    public void loginWithoutSavedUserListsChannelsAndClosingLogsInAsGuest() throws Exception {
        TestHost.startGame();
        // Closing the connect dialog instead of choosing a channel takes the guest path: the
        // birth-year dialog, then the guest bind prompt.
        Dialog connect = awaitDialog("lt_ll_item_panel");
        assertTrue(texts(connect).containsAll(Arrays.asList("Sign in with Google", "Sign in with Facebook")));
        click(connect, "lt_iv_dialog_close");
        Dialog birth = awaitDialog("lt_tv_birth_year");
        // The shown year is read before confirming, so it can be compared later with the stub's
        // record.
        String year = AccountSteps.text(birth, "lt_tv_birth_year");
        click(birth, "lt_btn_confirm");
        click(awaitDialog("lt_btn_cancel"), "lt_btn_cancel"); // the guest bind prompt: next time
        AccountSteps.awaitWelcome("Guest");
        String sid = UserManager.getInstance().getLoginUser().getUserId();
        LoginStub.Account account = TestHost.server().login.getAccount(sid);
        assertTrue(account.guest);
        // Polled rather than asserted at once, because the year may reach the stub account only
        // after more main-looper work.
        idleUntil(() -> year.equals(account.birth));

        // The saved user logs in by itself the next time, and the game gets it.
        TestHost.Result login = new TestHost.Result();
        // With the user saved, login shows no connect dialog, only the guest bind prompt, which is
        // cancelled. The game then gets status "1", the same userId and isGuest "1".
        MelleRiaSdk.getService().executeSDKFuncAsync(login, "login");
        click(awaitDialog("lt_btn_cancel"), "lt_btn_cancel");
        JSONObject user = new JSONObject(String.valueOf(login.await().value));
        assertEquals("1", user.getString("status"));
        assertEquals(sid, user.getString("userId"));
        assertEquals("1", user.getString("isGuest"));
    }

    @Test
    public void loginThroughGoogleNamesTheAccount() {
        // The stubbed Google sign-in answers with id "g-501" named Alice; returnGoogleSignIn feeds
        // the started sign-in intent back to the game as its result.
        GoogleSignInApi.setAccount("g-501", "Alice", null);
        GameActivity game = TestHost.startGame();
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Google");
        AccountSteps.returnGoogleSignIn(game);
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        AccountSteps.awaitWelcome("Alice");
        LoginStub.Account account = TestHost.server().login.getAccount(UserManager.getInstance().getLoginUser().getUserId());
        // Channel key "1" holds the Google id; the Facebook test reads key "2".
        assertEquals("g-501", account.channels.get("1"));
        assertFalse(account.guest);
    }

    @Test
    public void loginThroughFacebookNamesTheAccount() {
        // Facebook needs no returnGoogleSignIn step: pressing its row is enough to reach the
        // birth-year dialog.
        LoginManager.setAccount("fb-502", "Bob", null);
        TestHost.startGame();
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Facebook");
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        AccountSteps.awaitWelcome("Bob");
        LoginStub.Account account = TestHost.server().login.getAccount(UserManager.getInstance().getLoginUser().getUserId());
        assertEquals("fb-502", account.channels.get("2"));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        AccountSteps.loginAsGuest();
        TestHost.Result logout = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(logout, "logout");
        assertEquals("1", new JSONObject(String.valueOf(logout.await().value)).getString("status"));
        // answers counts callbacks on the Result, so 1 shows that logout answered exactly once.
        assertEquals("one answer for one logout", 1, logout.answers);
        assertFalse(UserManager.getInstance().isUserLogin());
        // With no saved user left, login returns to the connect dialog, which awaitDialog must
        // find.
        MelleRiaSdk.getService().executeSDKFuncAsync(new TestHost.Result(), "login");
        awaitDialog("lt_ll_item_panel"); // no saved user: the connect dialog again
    }

    @Test
    public void accountCenterShowsTheUserAndOpensTheSwitch() {
        String sid = AccountSteps.loginAsGuest();
        MelleRiaSdk.getService().executeSDKFuncSync("showAccountCenter");
        Dialog center = awaitDialog("lt_tv_userid");
        // For a guest the center shows the nickname "Guest", "ID: " followed by the sid, and a
        // Bind Account entry.
        assertTrue(texts(center).containsAll(Arrays.asList("Guest", "ID: " + sid, "Bind Account")));
        click(center, "lt_btn_switch_account");
        // The switch button opens the same panel layout, titled Switch Account.
        assertTrue(texts(awaitDialog("lt_ll_item_panel")).contains("Switch Account"));
    }

    @Test
    public void switchAccountLogsInTheOtherAccount() {
        AccountSteps.loginAsGuest();
        LoginManager.setAccount("fb-503", "Carol", null);
        MelleRiaSdk.getService().executeSDKFuncSync("showSwitchAccountView");
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Facebook");
        // Carol's Facebook account is new to the stub, so the policy dialog comes before the
        // birth-year dialog.
        AccountSteps.agreePolicy(); // a new account agrees to the policy after its first login
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        AccountSteps.awaitWelcome("Carol");
        // Channel type "2" matches the Facebook key in the stub's channel map.
        assertEquals("2", UserManager.getInstance().getLoginUser().getChannelType());
    }

    @Test
    public void bindAccountReachesTheBindListener() throws Exception {
        // Erin signs in through Facebook directly, so Google is later bound to an account that was
        // never a guest.
        LoginManager.setAccount("fb-505", "Erin", null); // a player who never was a guest
        GameActivity game = TestHost.startGame();
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Facebook");
        click(awaitDialog("lt_tv_birth_year"), "lt_iv_dialog_close");
        AccountSteps.awaitWelcome("Erin");
        String sid = UserManager.getInstance().getLoginUser().getUserId();
        TestHost.Result bound = new TestHost.Result();
        // The listener is registered as an async call, and its Result stays open until a bind
        // succeeds.
        MelleRiaSdk.getService().executeSDKFuncAsync(bound, "setBindAccountListener");
        GoogleSignInApi.setAccount("g-504", "Dave", null);
        MelleRiaSdk.getService().executeSDKFuncSync("showBindAccountView");
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Google");
        AccountSteps.returnGoogleSignIn(game);
        // Declining the confirmation shows a "Cancel" toast and leaves the listener unanswered, as
        // bound.done confirms.
        AccountSteps.press(awaitDialog("lt_btn_confirm"), "Cancel"); // declined: the bind view is told
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(bound.done);
        // The second try with the same Google account is confirmed. The listener then gets status
        // "1" and the nickname Dave, and the stub adds channel "1" to Erin's sid.
        AccountSteps.pressRow(awaitDialog("lt_ll_item_panel"), "Sign in with Google");
        AccountSteps.returnGoogleSignIn(game);
        AccountSteps.press(awaitDialog("lt_btn_confirm"), "OK"); // bind this guest account?
        JSONObject result = new JSONObject(String.valueOf(bound.await().value));
        assertEquals("1", result.getString("status"));
        assertEquals("Dave", result.getString("nickName"));
        assertEquals("g-504", TestHost.server().login.getAccount(sid).channels.get("1"));
        AccountSteps.awaitWelcome("Dave");
    }

    @Test
    public void dialogsKeepTheirCancelSettingsAndStayHiddenUnderAnother() {
        TestHost.startGame();
        // A plain Activity hosts this test's dialogs, and its controller lets the test pause and
        // resume it.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        try {
            // back listener and cancelable set before the content view
            int[] backs = {0};
            BaseCommonDialog below = new BaseCommonDialog(host.get());
            below.setCancelable(true);
            below.setBackListener(o -> backs[0]++);
            // The cancelable flag and back listener are set before setContentView; this test
            // checks that they survive that order.
            below.setContentView("ltsea_common_dialog", true);
            DialogStack.getInstance().push(below, host.get());
            Dialog belowShown = awaitDialog("lt_btn_confirm");
            // A raw back key-down is dispatched to the dialog and must reach the listener exactly
            // once.
            belowShown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("back reaches the back listener", 1, backs[0]);

            // a dialog hidden under another stays hidden when the screen pauses and resumes
            BaseCommonDialog top = new BaseCommonDialog(host.get());
            top.setContentView("ltsea_common_dialog", true);
            DialogStack.getInstance().push(top, host.get());
            // Pushing a second dialog onto DialogStack hides the one below it.
            idleUntil(() -> !belowShown.isShowing());
            // Pausing and resuming the host must not bring the hidden dialog back.
            host.pause().resume();
            idleUntil(() -> true);
            assertFalse("the hidden dialog came back", belowShown.isShowing());

            // a wait tip that is not cancelable ignores the back key
            ProgressUtil.showTipSupportCancelable(host.get(), "Loading", false);
            Dialog tip = ShadowDialog.getLatestDialog();
            tip.onBackPressed();
            assertTrue("back closed a wait tip that is not cancelable", tip.isShowing());
        } finally {
            // Runs even when an assertion fails, so neither the tip nor the stacked dialogs carry
            // into later tests.
            ProgressUtil.dismiss();
            DialogStack.getInstance().clear();
        }
    }

    @Test
    public void silentLoginLogsInAsGuestWithoutDialogs() throws Exception {
        AccountSteps.loginAsGuest();
        // Logout forgets the saved guest, so without silent login the next login would show the
        // connect dialog.
        MelleRiaSdk.getService().executeSDKFuncAsync(new TestHost.Result(), "logout");
        // "1" turns silent login on; tearDown restores the switch.
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        TestHost.Result login = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(login, "login");
        JSONObject user = new JSONObject(String.valueOf(login.await().value));
        assertEquals("1", user.getString("isGuest"));
        // Any dialog still showing other than the WelcomeBar fails the test, with its texts as the
        // message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(dialog).toString(), dialog.isShowing() && !(dialog instanceof WelcomeBar));
        }
    }

    @Test
    public void mainlandInterceptChecksASuspectedMainlandDeviceOnlyWhenOn() {
        AccountSteps.loginAsGuest();
        SdkStubServer server = TestHost.server();
        // With intercept on and area "3", one login made after clearCalls must make exactly one
        // /mainland/check call.
        MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "1");
        PhoneUtil.mArea = "3";
        server.clearCalls();
        AccountSteps.loginAgainAsGuest();
        assertEquals(1, server.getCalls("/mainland/check").size());

        // With intercept off, the count stays at 1, so no new check was made, and the area is
        // asserted to be "1" afterwards.
        MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "0");
        PhoneUtil.mArea = "3";
        AccountSteps.loginAgainAsGuest();
        assertEquals(1, server.getCalls("/mainland/check").size());
        assertEquals("1", PhoneUtil.mArea);
    }
}
