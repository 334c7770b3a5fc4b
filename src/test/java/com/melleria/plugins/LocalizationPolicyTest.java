/*
 * Tests localization and policy screens through the SDK's plugin jobs. It covers listing and
 * switching languages against texts the stub server publishes, a tip dialog kept across screen
 * recreation, the first-run privacy dialog that needs its tick, the license and privacy pages with
 * their script bridge, and the after-login and account-center policy dialogs. Jobs calls go
 * through the router with TestHost.Result. Dialogs are found by a view id they contain and are
 * pressed by id or button text. The language test switches back to English in finally, because the
 * current language is shared with later tests.
 */
package com.melleria.plugins;

import static com.melleria.overseas.MelleRiaOverseasPlug.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melleria.base.utils.UIUtil;
import com.melleria.example.GameActivity;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.plug.view.TipDialog;
import com.melleria.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalizationPolicyTest {
    @Test
    public void languagesAreListedSwitchedAndShownOnScreens() {
        GameActivity game = TestHost.startGame();
        try {
            // English is both the current and the system language at the start.
            assertEquals("en", Jobs.sync(PLUG_LOCALIZATION, AC_LANGUAGE_CURRENT));
            assertEquals("en", Jobs.sync(PLUG_LOCALIZATION, AC_LANGUAGE_SYS));
            assertTrue(String.valueOf(Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_GET_CODE_LIST).value)
                    .contains("{\"code\":\"en\",\"name\":\"English\"}"));

            // a language the server publishes later is downloaded on switch and its texts show on the next screen
            TestHost.server().service.putLanguage("de", "Deutsch",
                    "{\"lt_other_common_ok\":\"Einverstanden\",\"lt_privacy_common_private\":\"Datenschutz\"}");
            // Switching to "de" downloads the texts just published by the stub. The next policy
            // dialog must show them.
            Map<String, Object> switched = Jobs.json(Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_SWITCH, "de").value);
            assertEquals("1", switched.get("status"));
            assertEquals("de", Jobs.sync(PLUG_LOCALIZATION, AC_LANGUAGE_CURRENT));
            assertTrue(String.valueOf(Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_GET_CODE_LIST).value)
                    .contains("{\"code\":\"de\",\"name\":\"Deutsch\"}"));
            // The after-login dialog is opened only to see the switched texts, and is then
            // dismissed without answering.
            Jobs.show(PLUG_POLICY, "showDialog", game, new UserBean(), "DIALOG_TYPE_AFTER_LOGIN");
            Dialog dialog = TestHost.awaitDialog("lt_btn_confirm");
            assertTrue(TestHost.texts(dialog).containsAll(java.util.Arrays.asList("Einverstanden", "Datenschutz")));
            dialog.dismiss();

            // a code the server does not know fails and keeps the current language
            assertEquals("2", Jobs.json(Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_SWITCH, "xx").value).get("status"));
            // A failed switch (status "2") keeps "de" current.
            assertEquals("de", Jobs.sync(PLUG_LOCALIZATION, AC_LANGUAGE_CURRENT));

            // a newer text the server lists but cannot deliver leaves the downloaded one in use
            TestHost.server().service.putLanguage("de", "Deutsch", null);
            // After putLanguage with null texts, "de" is listed again with nothing to download.
            // The switch still answers status "1" and uses the texts downloaded earlier.
            assertEquals("1", Jobs.json(Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_SWITCH, "de").value).get("status"));

            // a switch given the application rather than an activity answers the same JSON
            TestHost.Result fromApp = new TestHost.Result();
            // With the Application instead of an Activity, the answer is still status "1" with the
            // language code as data.
            LocalLanguageUtil.getInstance().switchLanguage(fromApp, "de", RuntimeEnvironment.getApplication());
            Map<String, Object> answer = Jobs.json(fromApp.await().value);
            assertEquals("1", answer.get("status"));
            assertEquals("de", answer.get("data"));
        } finally {
            // Switches back to English whatever failed, so other tests see English texts.
            Jobs.call(PLUG_LOCALIZATION, AC_LANGUAGE_SWITCH, "en");
        }
    }

    @Test
    public void tipDialogKeepsItsTextsWhenItsScreenIsRecreated() {
        // setup() brings the activity to resumed. executePendingTransactions attaches the dialog
        // fragment before recreate(). The recreated fragment found by its tag must rebuild its
        // dialog with both texts, so the texts have to survive recreation.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new TipDialog("Notice", "Please try again later.").show(screen.get().getFragmentManager(), "tip");
        screen.get().getFragmentManager().executePendingTransactions();
        screen.recreate();
        TipDialog again = (TipDialog) screen.get().getFragmentManager().findFragmentByTag("tip");
        assertTrue(TestHost.texts(again.getDialog()).containsAll(java.util.Arrays.asList("Notice", "Please try again later.")));
    }

    @Test
    public void firstPrivacyDialogWantsTheTickBeforeTheGameStarts() {
        // Makes sure the stub server exists before the first screen starts.
        TestHost.server();
        Robolectric.buildActivity(SdkFirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Dialog privacy = TestHost.awaitDialog("lt_iv_privacy_check_icon");
        // a press that turns into a scroll ends in a cancel: the button is back to full size
        View confirm = TestHost.view(privacy, "lt_btn_confirm");
        View scaled = new View(privacy.getContext());
        UIUtil.setOnTouchScale(0.9f, 0.9f, scaled);
        for (View view : new View[]{confirm, scaled}) {
            // Down at (1,1), then cancel at (1,40). Both the confirm button and a plain view given
            // setOnTouchScale(0.9, 0.9) must be back at scale 1, not left at 0.9.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1, 40, 0));
            assertEquals(1f, view.getScaleX(), 0f);
        }
        // Confirming without the tick only shows the toast: the dialog stays open and no activity
        // is started.
        TestHost.click(privacy, "lt_btn_confirm");
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first.", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Ticking, then confirming, starts GameActivity. The test polls because the start may come
        // after queued main-thread work.
        TestHost.click(privacy, "lt_iv_privacy_check_icon");
        TestHost.click(privacy, "lt_btn_confirm");
        Intent[] next = new Intent[1];
        TestHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void licenseAndPrivacyOpenTheirPagesAndThePageReadsTheGame() {
        TestHost.startGame();
        // Each policy job starts a page activity. Its url extra holds the agreement or privacy
        // page address, with the current language as lang.
        Jobs.sync(PLUG_POLICY, AC_SHOW_LICENSE);
        Intent license = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/agreement?lang=en", license.getStringExtra("url"));
        Jobs.sync(PLUG_POLICY, AC_SHOW_PRIVACY);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/privacy?lang=en", privacy.getStringExtra("url"));

        // the page screen loads the address and hands the page its bridge
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, privacy).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18765/privacy?lang=en", shadowOf(web).getLastLoadedUrl());
        BaseObject bridge = (BaseObject) shadowOf(web).getJavascriptInterface("BaseObject");
        assertEquals("7", bridge.getGame());
        assertEquals("12", bridge.getChannelNo());
        assertEquals("en", bridge.getLanguage());
        assertEquals("", bridge.getUserId());
        // cancel() finishes the page and leaves a result extra under BaseObject.RESULT that
        // mentions cancel.
        bridge.cancel();
        assertTrue(page.isFinishing());
        assertTrue(page.getIntent().getStringExtra(BaseObject.RESULT).contains("cancel"));
    }

    @Test
    public void afterLoginDialogCompletesOnConfirmAndAccountCenterNeedsAUserToWithdraw() {
        GameActivity game = TestHost.startGame();
        UserBean user = new UserBean();
        user.setUserId("5001");
        // The result of this dialog arrives only after confirm. The tick is pressed only when it
        // is visible, because this dialog may hide it.
        TestHost.Result agreed = Jobs.show(PLUG_POLICY, "showDialog", game, user, "DIALOG_TYPE_AFTER_LOGIN");
        Dialog afterLogin = TestHost.awaitDialog("lt_btn_confirm");
        View tick = TestHost.view(afterLogin, "lt_iv_privacy_check_icon");
        if (tick.getVisibility() == View.VISIBLE) {
            tick.performClick();
        }
        TestHost.click(afterLogin, "lt_btn_confirm");
        agreed.await();
        assertNull(agreed.error);
        assertTrue(!afterLogin.isShowing());

        // withdrawing consent with no known user only warns
        Jobs.show(PLUG_POLICY, "showDialog", game, new UserBean(), "DIALOG_TYPE_ACCOUNT_CENTER");
        Dialog center = TestHost.awaitDialog("lt_btn_cancel");
        assertTrue(TestHost.texts(center).contains("Withdraw consent"));
        TestHost.click(center, "lt_btn_cancel");
        Dialog sure = TestHost.awaitDialog("lt_ll_short_button_area");
        Jobs.press(sure, "OK");
        assertEquals("Data format error. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
