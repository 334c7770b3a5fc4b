/*
 * Checks the service plugins end to end after TestHost.startGame has launched the app and agreed
 * its privacy dialog. Each test sends a plugin name, an action and a JSON argument through Jobs,
 * reads the answer back as a map, and checks its status, data or message. Side effects are then
 * read where they land: the shared test server's ad-event list, the events logged by AppsFlyerLib
 * and FirebaseAnalytics, and a binder that Robolectric hands to the advertising id lookup. Answers
 * from Jobs.call are read through .value; answers from Jobs.sync are used as returned.
 */
package com.melleria.plugins;

import static com.melleria.overseas.MelleRiaOverseasPlug.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.melleria.sdk.utils.AdvertisingIdUtil;
import com.melleria.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServicePluginsTest {

    @Test
    public void translationAnswersWhatTheServerReadAndNamesAMissingTarget() {
        TestHost.startGame();
        // As asserted, the translation comes back equal to the content, together with the target
        // "ja". When the second call drops targetLanguage, the answer becomes status "2" with the
        // message "fail[-103]".
        Map<String, Object> done = Jobs.json(Jobs.call(PLUG_TRANSLATION, AC_TRANSLATE,
                "{\"content\":\"Bonjour le monde\",\"targetLanguage\":\"ja\",\"userId\":\"3101\"}").value);
        // Status "1" marks success here and "2" a refusal, as the later asserts in this class
        // show.
        assertEquals("1", done.get("status"));
        Map<?, ?> data = (Map<?, ?>) done.get("data");
        assertEquals("Bonjour le monde", data.get("translation"));
        assertEquals("ja", data.get("targetLanguage"));

        Map<String, Object> missing = Jobs.json(Jobs.call(PLUG_TRANSLATION, AC_TRANSLATE,
                "{\"content\":\"Bonjour\",\"userId\":\"3101\"}").value);
        assertEquals("2", missing.get("status"));
        assertEquals("fail[-103]", missing.get("message"));
    }

    @Test
    public void attributionAndAdLogReachTheirServers() {
        TestHost.startGame();
        Map<String, Object> region = Jobs.json(Jobs.call(PLUG_IP_ANALYZE, AC_GET_ATTRIBUTION).value);
        assertEquals("1", region.get("status"));
        assertEquals("127.0.0.1", ((Map<?, ?>) region.get("data")).get("ip"));

        // TestHost keeps one server per test JVM, so earlier tests may already have logged ad
        // events. Counting from the size before the call keeps these checks independent of test
        // order.
        int before = TestHost.server().service.getAdEvents().size();
        Map<String, Object> logged = Jobs.json(Jobs.call(PLUG_FLYING_AD_LOG, AC_EVENT_REPORT,
                "{\"status\":\"2\",\"adPlatform\":\"1\",\"adType\":\"1\",\"place\":\"shop_bonus\",\"userId\":\"3101\"}").value);
        assertEquals("1", logged.get("status"));
        List<Map<String, Object>> events = TestHost.server().service.getAdEvents();
        assertEquals(before + 1, events.size());
        // The new event is appended at the end, so it sits at index before.
        assertEquals("shop_bonus", events.get(before).get("place"));

        // a report without its place is refused before anything is sent
        Map<String, Object> noPlace = Jobs.json(Jobs.call(PLUG_FLYING_AD_LOG, AC_EVENT_REPORT,
                "{\"status\":\"2\",\"adPlatform\":\"1\",\"adType\":\"1\",\"userId\":\"3101\"}").value);
        assertEquals("2", noPlace.get("status"));
        // The count staying at before + 1 shows that the refused report never reached the server.
        assertEquals(before + 1, TestHost.server().service.getAdEvents().size());
    }

    @Test
    public void deviceInfoAndFirebaseToken() {
        TestHost.startGame();
        // "0" asks for plain values and "1" for encrypted ones. The encrypted osVer is only
        // checked to differ from the plain one.
        Map<String, Object> plain = Jobs.json(Jobs.sync(PLUG_DEVICE_ACCESS, AC_GET_DEVICE_INFO, "0"));
        assertEquals(android.os.Build.VERSION.RELEASE, plain.get("osVer"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(null), plain.get("appsFlyerId"));
        Map<String, Object> encrypted = Jobs.json(Jobs.sync(PLUG_DEVICE_ACCESS, AC_GET_DEVICE_INFO, "1"));
        assertNotEquals(plain.get("osVer"), encrypted.get("osVer"));

        Map<String, Object> token = Jobs.json(Jobs.call(PLUG_FIREBASE, AC_GET_FIREBASE_TOKEN).value);
        assertEquals("1", token.get("status"));
        // Only the "fcm-token-" prefix of the token is checked.
        assertTrue(String.valueOf(token.get("data")).startsWith("fcm-token-"));
    }

    @Test
    public void eachAdvertisingIdLookupReadsTheServiceBoundForIt() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registers a package named com.android.vending with the shadow package manager, so the
        // lookup runs with it installed.
        shadowOf(app.getPackageManager()).installPackage(store);
        // This is the bind intent for the advertising id service. In the loop, Robolectric is told
        // which component and binder to hand back whenever this intent is bound.
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // A list that is safe to append from another thread, since ids::add may be called from the
        // SDK's threads while the test thread reads it.
        List<String> ids = new CopyOnWriteArrayList<>();
        // the service answers blank until its id is ready, and the player resets the id later;
        // each bind hands out that run's binder
        for (String id : new String[]{"", "ad-id-1", "ad-id-2"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                    new ComponentName("com.google.android.gms", "AdvertisingIdService"), idService(id));
            int before = ids.size();
            AdvertisingIdUtil.getInstance().initGaid(app, ids::add);
            // Waits until the callback has added this pass's answer; idleUntil fails the test
            // after 10 s.
            TestHost.idleUntil(() -> ids.size() > before);
            // Reading index before checks this pass's answer only. For example, on the third pass
            // before is 2, so ids.get(2) must be "ad-id-2" and not an id from an earlier bind.
            assertEquals(id, ids.get(before));
        }
    }

    /** The advertising id service's binder, answering getId (transaction 1) with the given id. */
    private static Binder idService(String id) {
        // Ignores the transaction code, arguments and flags. Every call is answered with a
        // no-exception header followed by the id string, which is the order an AIDL proxy reads a
        // reply (readException, then the result). Returning true marks the call as handled.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        };
    }

    @Test
    public void reportEventReachesEveryEventPluginOrTheNamedOne() {
        TestHost.startGame();
        // "all" sends the event to every event plugin, so the wait below ends only once both
        // AppsFlyer and Firebase have logged it.
        Jobs.show(MelleRiaOverseasManner.AC_REPORT_EVENT, "all", "tutorial_done", "{\"step\":\"7\"}");
        TestHost.idleUntil(() -> appsflyer("tutorial_done") > 0 && firebase("tutorial_done") > 0);

        Jobs.show(MelleRiaOverseasManner.AC_REPORT_EVENT, PLUG_APPSFLYER, "af_purchase",
                "{\"type\":\"5\",\"price\":\"499\",\"currency\":\"EUR\"}");
        TestHost.idleUntil(() -> appsflyer("af_purchase") > 0);
        // Firebase's count staying at 0 shows that the named route skipped it.
        assertEquals(0, firebase("af_purchase"));
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        // The purchase is the most recently logged AppsFlyer event.
        Map<String, Object> purchase = events.get(events.size() - 1).values;
        assertEquals("4.99", String.valueOf(purchase.get("af_revenue")));
        assertEquals("EUR", purchase.get("af_currency"));

        // an event with no value is dropped
        Jobs.show(MelleRiaOverseasManner.AC_REPORT_EVENT, "all", "level_up", "");
        // A condition that already holds runs the main looper once and returns, so queued
        // main-thread work finishes before the counts are read.
        TestHost.idleUntil(() -> true);
        assertEquals(0, appsflyer("level_up") + firebase("level_up"));
    }

    /**
     * Counts every AppsFlyer event with this name logged in the process so far. The log is not
     * cleared here, so a name checked for 0 must not be logged by any other test.
     */
    private static long appsflyer(String name) {
        return AppsFlyerLib.getInstance().getLoggedEvents().stream().filter(e -> e.name.equals(name)).count();
    }

    /**
     * The same count for the events that FirebaseAnalytics has logged.
     */
    private static long firebase(String name) {
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.name.equals(name)).count();
    }
}
