/*
 * Logs in as a new guest, then makes the stub login server refuse that saved user in one way per
 * test and calls login by name again. Each test checks the tips dialog the person sees, the button
 * they can press, and the status JSON the game's Result gets: "30001" for a server fault, "10003"
 * for a ban, "70024" for a region limit. A pending deletion instead lets the person cancel it and
 * log in.
 */
package com.melleria.account;

import static com.melleria.testing.TestHost.awaitDialog;
import static com.melleria.testing.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melleria.MelleRiaSdk;
import com.melleria.stub.server.LoginStub;
import com.melleria.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the game and the person see when the login server refuses a saved user. */
@RunWith(RobolectricTestRunner.class)
public class AccountFailuresTest {

    /**
     * The stub is shared through TestHost, so its system-fault switch would outlive a test;
     * tearDown turns it off. The other refusals are set on each test's own new sid.
     */
    private final LoginStub login = TestHost.server().login;

    @After
    public void tearDown() {
        login.setSystemFault(false);
    }

    /**
     * Starts login asynchronously and returns the open Result, so the caller can answer dialogs
     * before awaiting it.
     */
    private static TestHost.Result loginAgain() {
        TestHost.Result result = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(result, "login");
        return result;
    }

    @Test
    public void serverErrorStatusReachesTheGame() throws Exception {
        AccountSteps.loginAsGuest();
        login.setSystemFault(true);
        JSONObject result = new JSONObject(String.valueOf(loginAgain().await().value));
        assertEquals("30001", result.getString("status"));
    }

    @Test
    public void accountInDeletionCanCancelTheDeletionAndLogIn() throws Exception {
        String sid = AccountSteps.loginAsGuest();
        // (30 × 24 + 5) hours × 3,600,000 ms is 2,610,000,000, and half an hour (1,800,000) makes
        // 2,611,800,000, above Integer.MAX_VALUE 2,147,483,647. The L suffix keeps the product in
        // long.
        login.setInDeletion(sid, (30 * 24 + 5) * 3600_000L + 1800_000L); // past the int range of milliseconds
        TestHost.Result result = loginAgain();
        Dialog tips = awaitDialog("lt_btn_confirm");
        assertTrue(texts(tips).toString(), texts(tips).toString().contains("30 days 5 hours"));
        // Cancelling the deletion goes on through the guest bind prompt; the game then gets status
        // "1", and the stub's deletionAt is back to 0.
        AccountSteps.press(tips, "Cancel deletion");
        AccountSteps.pressWhenShown("Next time");
        assertEquals("1", new JSONObject(String.valueOf(result.await().value)).getString("status"));
        assertEquals(0, login.getAccount(sid).deletionAt);
    }

    @Test
    public void bannedAccountIsToldAndRefused() throws Exception {
        String sid = AccountSteps.loginAsGuest();
        login.setBanned(sid, true);
        TestHost.Result result = loginAgain();
        Dialog tips = awaitDialog("lt_btn_confirm");
        assertTrue(texts(tips).toString().contains("This account has been suspended and cannot log in. Please contact Customer Service."));
        AccountSteps.press(tips, "OK");
        // Polls for the ban status instead of awaiting, then requires answers to be 1, so the
        // refusal is the only callback the game got.
        TestHost.idleUntil(() -> String.valueOf(result.value).contains("\"status\":\"10003\""));
        assertEquals("one answer: the ban", 1, result.answers);
    }

    @Test
    public void areaLimitedAccountIsToldAndRefused() throws Exception {
        String sid = AccountSteps.loginAsGuest();
        login.setAreaLimited(sid, true);
        TestHost.Result result = loginAgain();
        assertTrue(texts(awaitDialog("lt_btn_confirm")).contains("This game is not available in your region."));
        assertEquals("70024", new JSONObject(String.valueOf(result.await().value)).getString("status"));
    }
}
