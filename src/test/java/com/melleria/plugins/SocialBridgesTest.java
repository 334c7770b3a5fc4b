/*
 * Checks the social and messaging bridges after TestHost.startGame. Sharing and community links
 * are checked through the activity Robolectric records as started next. The customer-service
 * fallback is checked through the tips dialog that TestHost finds and presses, and push handling
 * through the shadow NotificationManager. The Cocos AppSdk entry points are checked through the
 * JavaScript strings the bridge hands to its script listener. Jobs.call answers are read back as
 * maps, with status "1" for success and "2" plus a message for a refusal.
 */
package com.melleria.plugins;

import static com.melleria.overseas.MelleRiaOverseasPlug.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrelix.android.javascript.AppActivity;
import com.belrelix.android.javascript.AppSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.melleria.sdk.service.MyFirebaseMessagingService;
import com.melleria.testing.TestHost;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocialBridgesTest {

    @Test
    public void shareGoesThroughTheSystemOrFacebookAndRefusesAnUnknownWay() {
        TestHost.startGame();
        // With way "system" and type "1", the share is sent as an ACTION_SEND intent that carries
        // the URL as EXTRA_TEXT, read back from the shadow application's started activities.
        Map<String, Object> system = Jobs.json(Jobs.call(MelleRiaOverseasManner.AC_SHARE, "system",
                "{\"type\":\"1\",\"shareUrl\":\"https://game.example/invite/7731\"}").value);
        assertEquals("1", system.get("status"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://game.example/invite/7731", sent.getStringExtra(Intent.EXTRA_TEXT));

        Map<String, Object> facebook = Jobs.json(Jobs.call(MelleRiaOverseasManner.AC_SHARE, "facebook",
                "{\"type\":\"1\",\"shareUrl\":\"https://game.example/invite/7731\"}").value);
        assertEquals("1", facebook.get("status"));
        // The Facebook way goes through ShareDialog; its last shared content, read as a link, must
        // carry the same URL.
        assertEquals("https://game.example/invite/7731",
                ((ShareLinkContent) ShareDialog.getLastShared()).getContentUrl().toString());

        Map<String, Object> unknown = Jobs.json(Jobs.call(MelleRiaOverseasManner.AC_SHARE, "system",
                "{\"type\":\"9\",\"shareUrl\":\"https://game.example/invite/7731\"}").value);
        assertEquals("2", unknown.get("status"));
        assertEquals("This way of sharing is not supported.", unknown.get("message"));
    }

    @Test
    public void followCommunityOpensDiscordAndNeedsTheFacebookApp() {
        TestHost.startGame();
        Map<String, Object> discord = Jobs.json(Jobs.call("CommunityPlugin", AC_FOLLOW_COMMUNITY,
                "{\"communityName\":\"discord\",\"discordServer\":\"melleria-fans\"}").value);
        assertEquals("1", discord.get("status"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://discord.gg/melleria-fans", view.getDataString());

        // No Facebook app is installed in Robolectric's package manager here, so the facebook way
        // answers status "2" with this message.
        Map<String, Object> facebook = Jobs.json(Jobs.call("CommunityPlugin", AC_FOLLOW_COMMUNITY,
                "{\"communityName\":\"facebook\",\"communityParam\":\"melleria\"}").value);
        assertEquals("2", facebook.get("status"));
        assertEquals("The app is not installed.", facebook.get("message"));
    }

    @Test
    public void withoutTheCustomerServicePluginTheEmailTipsShow() {
        TestHost.startGame();
        // With no customer service plugin present, the service center call shows a tips dialog
        // instead; awaitDialog finds it by its confirm button.
        Jobs.sync(PLUG_CS, AC_SHOW_SERVICE_CENTER);
        Dialog tips = TestHost.awaitDialog("lt_btn_confirm");
        // texts gathers only visible TextViews, so the email line must actually be shown, not
        // merely present in the layout.
        assertTrue(TestHost.texts(tips).contains("Please contact us by email: support-googleplay@melleria.example"));
        Jobs.press(tips, "OK");
        // Pressing OK must have dismissed the dialog.
        assertTrue(!tips.isShowing());
    }

    @Test
    public void aPushMessageShowsAsANotificationAndADataOnlyOneDoesNot() {
        TestHost.startGame();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message (a data map and no notification part) must post nothing.
        service.onMessageReceived(new RemoteMessage("sender-1", Map.of("event", "raid"), null));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage("sender-1", null,
                new RemoteMessage.Notification("Raid tonight", "Boss spawns at 20:00", null)));
        // The notification is looked up under id 291, so the service must post it with that id.
        // Its title and body come from the message's notification part.
        Notification shown = shadowOf(manager).getNotification(291);
        assertEquals("Raid tonight", shadowOf(shown).getContentTitle().toString());
        assertEquals("Boss spawns at 20:00", shadowOf(shown).getContentText().toString());
        assertTrue("Android 12 and later refuse a PendingIntent without a mutability flag",
                shown.contentIntent.isImmutable());
    }

    @Test
    public void theCocosBridgeCallsTheJobsAndHandsResultsToTheScript() {
        TestHost.startGame();
        List<String> scripts = new CopyOnWriteArrayList<>();
        // The listener is set through a static call, so it is cleared in finally; otherwise later
        // tests would keep adding scripts to this list.
        Cocos2dxJavascriptJavaBridge.setScriptListener(scripts::add);
        try {
            // A Cocos activity that Robolectric has built and set up is what AppSdk.init receives;
            // the empty callback ignores init's completion.
            AppActivity cocos = Robolectric.buildActivity(AppActivity.class).setup().get();
            AppSdk.getInstance().init(cocos, () -> { });
            // The bridge returns the device info JSON directly, and only its osVer key is checked.
            assertTrue(Jobs.json(AppSdk.getInstance().getDeviceInfo("0")).containsKey("osVer"));
            assertEquals("7", AppSdk.getInstance().getPropertiesValue("getGame"));

            AppSdk.getInstance().showLicense();
            // The license page opens as an activity whose "url" extra points at the local test
            // server's agreement page, with lang=en.
            assertEquals("http://127.0.0.1:18765/agreement?lang=en",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

            AppSdk.getInstance().logout();
            // Logout answers asynchronously, so the wait ends once the bridge has handed over its
            // first script.
            TestHost.idleUntil(() -> !scripts.isEmpty());
            // The result reaches the script as a call to LeitingSdk.onLogoutCallback with the JSON
            // quoted and escaped, so "status":"1" appears as \"status\":\"1\" inside the call.
            assertTrue(scripts.get(0), scripts.get(0).startsWith("LeitingSdk.onLogoutCallback(\"{\\\"status\\\":\\\"1\\\""));

            AppSdk.getInstance().openHelpWindow();
            // The help window shows the same email tips as the service center does when there is
            // no customer service plugin.
            Dialog tips = TestHost.awaitDialog("lt_btn_confirm");
            assertTrue(TestHost.texts(tips).contains("Please contact us by email: support-googleplay@melleria.example"));
            Jobs.press(tips, "OK");
        } finally {
            Cocos2dxJavascriptJavaBridge.setScriptListener(null);
        }
    }
}
