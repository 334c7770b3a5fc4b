/*
 * Exercises the SDK's shared framework under Robolectric. It covers calls by name through the
 * router to functions and plugins, and log lines reaching monitors, the on-screen panel and
 * per-day files. It also covers cyclic array formatting, the merged config, the config cipher,
 * JSON reading and writing, the event bus, the key-value store and the HTTP client. Most tests
 * start the example game through TestHost and send requests to its stub server, which records each
 * call's body per path. Tests that change shared values (privacy text, language code, default time
 * zone) save the old value first and put it back afterwards.
 */
package com.melleria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.ObjectUtil;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.encrypt.MEncrypt;
import com.melleria.example.GameActivity;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.melleria.overseas.func.AccountManagerFunc;
import com.melleria.testing.TestHost;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.eventbus.Subscribe;
import com.pellarix.framework.eventbus.ThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.kv.MKV;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.scan.SafeReadAdapterFactory;
import exporter.FileExporter;
import obterio.FormatterRegistry;
import pelrivex.FuncRegistry;

/** The framework the jobs rest on: routing by name, logging, the event bus, the key-value store, config, HTTP. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void callsByNameReachFuncsAndPluginsAndTheirLogsReachAMonitor() {
        // Keeps only the first entry of the second string array of each log call, where the
        // formatted message (here the logout answer) is expected. A CopyOnWriteArrayList is used
        // so that writes from SDK threads and the stream read below do not clash.
        List<String> logged = new CopyOnWriteArrayList<>();
        MelleRiaSdk.addSdkLogMonitor(new Exporter() {
            @Override
            public void log(int priority, String tag, String[] a, String[] b, long time) {
                logged.add(b[0]);
            }
        });
        // The game has to be started before the router can answer getGame with the game value set
        // up by the host.
        TestHost.startGame();
        IRouter router = MelleRiaSdk.getService();
        // A one-argument sync call names an SDK function. The longer form names a plugin, its
        // method and the arguments; here a localization key is resolved to its English text.
        assertEquals("7", router.executeSDKFuncSync("getGame"));
        assertEquals("Please activate the game to continue.", router.executeSDKFuncSync("LocalizationPlugin", "getText", "lt_android_activate_game_msg"));

        // TestHost.Result is the callback for an async call. await() waits for an answer and
        // returns the Result, whose value holds the answer JSON. A logout answers status "1", and
        // that same answer must also have passed through the log monitor.
        TestHost.Result result = new TestHost.Result();
        router.executeSDKFuncAsync(result, MelleRiaOverseasManner.AC_LOGOUT);
        assertTrue(String.valueOf(result.await().value).contains("\"status\":\"1\""));
        assertTrue(logged.stream().anyMatch(line -> line.contains("\"status\":\"1\"")));
    }

    @Test
    public void callsPassNullsOnReachMethodsWithoutCallbacksAndRefuseSyncCallbacks() {
        IRouter router = MelleRiaSdk.getService();
        // a null argument reaches the plugin method
        Object shown = router.executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyInfo");
        // A known non-null text is set first, so the null that follows is seen replacing a real
        // value.
        router.executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyInfo", "text");
        // The (Object) cast passes one null argument. Without the cast, a bare null would be taken
        // as the varargs array itself.
        router.executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyInfo", (Object) null);
        assertNull(router.executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyInfo"));
        // Restores the text read at the start, so later tests in the same run see the shared value
        // unchanged.
        router.executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyInfo", shown);

        // plugin methods that take no callback, with arguments or none, are reached by an async call
        Object code = router.executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyLanguageCode");
        // One Result serves both async calls. Only the absence of an error is checked, not the
        // answers themselves.
        TestHost.Result result = new TestHost.Result();
        router.executeSDKFuncAsync(result, "LocalizationPlugin", "setFirstPrivacyLanguageCode", "fr");
        router.executeSDKFuncAsync(result, "LocalizationPlugin", "getCurrentLanguage");
        // The check runs right after the async set without waiting, so a method with no callback
        // parameter is expected to have run before executeSDKFuncAsync returns.
        assertEquals("fr", router.executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyLanguageCode"));
        assertNull(result.error);
        // Puts the language code back to what it was before the test.
        router.executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyLanguageCode", code);

        // a function is given a null argument, and refuses a callback in a synchronous call
        List<String> logged = new CopyOnWriteArrayList<>();
        MelleRiaSdk.addSdkLogMonitor(new Exporter() {
            @Override
            public void log(int priority, String tag, String[] a, String[] b, long time) {
                logged.add(b[0]);
            }
        });
        // Built over a single function class, so invoke resolves names only among
        // AccountManagerFunc's methods.
        FuncRegistry funcs = new FuncRegistry(Collections.singletonList(AccountManagerFunc.class));
        // The one null argument is passed through to the function, which answers null. Its log
        // line carries the function name between 【】 brackets, and the monitor added just above
        // collects it.
        assertNull(funcs.invoke("switchMainlandIntercept", (Object) null));
        assertTrue(logged.stream().anyMatch(line -> line.contains("【switchMainlandIntercept】")));
        // A callback object given as the first argument of a synchronous invoke is refused with
        // IllegalArgumentException rather than being treated as an argument.
        assertThrows(IllegalArgumentException.class,
                () -> funcs.invoke("setBindAccountListener", new TestHost.Result(), new Object[0]));
    }

    @Test
    public void showLogcatShowsLogLinesOverTheGame() {
        GameActivity game = TestHost.startGame();
        // showLogcat opens a panel over the game window whose ListView lists log lines; lines
        // logged after it opens must appear there.
        MelleRiaSdk.getService().executeSDKFuncSync("showLogcat");
        MLog.d("shown on the panel");
        // Polls until the ListView exists and one of its adapter items holds the message. The null
        // check covers passes made before the panel is attached to the window.
        TestHost.idleUntil(() -> {
            ListView list = find(game.getWindow().getDecorView(), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains("shown on the panel")) {
                    return true;
                }
            }
            return false;
        });

        // the row shows the text as logged: brackets, ampersand and its line breaks
        MLog.d("a <b> & c\nsecond line");
        // Rows are built through getView so the check covers the displayed TextView text. If the
        // row treated the text as markup, "<b>" or "&" would be lost and the check would fail; the
        // newline must also stay as written.
        TestHost.idleUntil(() -> {
            ListView list = find(game.getWindow().getDecorView(), ListView.class);
            // No null check is needed here, because the first poll already proved the list is
            // present.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView row = (TextView) list.getAdapter().getView(i, null, list);
                if (row.getText().toString().contains("a <b> & c\nsecond line")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void logsFormatArraysThatHoldEachOtherAndGoToEachDaysFile() throws Exception {
        // outer holds an array that holds outer again. The formatter must print a repeated array
        // as [...] instead of recursing. The expected text has three levels: "[" for outer, "["
        // for the inner array, then "[...]" for outer met again.
        Object[] outer = new Object[1];
        outer[0] = new Object[]{outer};
        assertEquals("[[[...]]]", FormatterRegistry.format(outer));

        // the date moves on while the process logs (here through the zone, as a clock passing midnight)
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log-days");
        FileExporter exporter = new FileExporter(dir.getPath(), 0);
        // Saved so the finally block can restore the JVM-wide default zone that other tests format
        // times with.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Offsets of -12 and +14 hours are 26 hours apart, so two instants a moment apart fall
            // on different local dates. An exporter that picks its file by day in the default zone
            // must therefore open a second file for the second line.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            exporter.log(Log.DEBUG, "T", new String[]{"first day"}, null, System.currentTimeMillis());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            exporter.log(Log.DEBUG, "T", new String[]{"next day"}, null, System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Exactly two files with one line each shows that each message went only to its own day's
        // file.
        String[] days = dir.list();
        assertEquals(2, days.length);
        for (String day : days) {
            assertEquals(1, Files.readAllLines(new File(dir, day).toPath()).size());
        }
    }

    /**
     * Depth-first search of the view tree. It returns the view itself if it has the type, else the
     * first match among the children in order, else null. A view that is not a ViewGroup ends the
     * search at itself.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void configIsMergedCommonThenGameThenChannel() {
        // The expected values are the ones left after the common, game and channel settings are
        // merged in that order: the login URL of the stub server, and the customer-service email
        // and switch of the channel.
        IConfig config = ConfigService.getService().getConfigInfo();
        assertEquals("http://127.0.0.1:18765", config.getSdkDomainConfig().getLoginUrl());
        assertEquals("support-googleplay@melleria.example", config.getCustomerServiceConfig().getEmail());
        assertEquals("1", config.getCustomerServiceConfig().getOpenSwitch());
    }

    @Test
    public void configFormatRoundTripsAndRejectsOtherText() {
        // The non-ASCII value also checks that the round trip keeps multibyte UTF-8 characters
        // intact.
        String text = "{\"sdkDomain\":{\"loginUrl\":\"http://127.0.0.1\"},\"name\":\"游戏\"}";
        assertEquals(text, MEncrypt.EAesDecodeNative(MEncrypt.EAesEncodeNative(text)));
        // Text that the encoder did not produce decodes to null rather than to garbage or an
        // exception.
        assertNull(MEncrypt.EAesDecodeNative("not encoded"));
    }

    @Test
    public void jsonReadingAndWritingKeepTheFieldsAroundOneThatFails() {
        // With this factory, a value of the wrong JSON shape for a String field (an object or an
        // array) leaves that field null, and reading goes on with the next field.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SafeReadAdapterFactory()).create();
        TwoFields read = gson.fromJson("{\"first\":{\"x\":1,\"y\":2},\"second\":\"kept\"}", TwoFields.class);
        assertNull(read.first);
        assertEquals("kept", read.second);
        read = gson.fromJson("{\"first\":[1,2],\"second\":\"kept\"}", TwoFields.class);
        assertNull(read.first);
        assertEquals("kept", read.second);

        // first has no getter; second is still written
        assertEquals("{\"second\":\"kept\"}", ObjectUtil.getObjectToJsonString(read));
    }

    /**
     * The fields are package-private and only second has a getter. The ObjectUtil writer is
     * expected to output only the fields reached through getters.
     */
    public static class TwoFields {
        String first;
        String second;

        public String getSecond() {
            return second;
        }
    }

    @Test
    public void busDeliversByParameterTypeOnTheMainThread() throws Exception {
        // Subscriber has two MAIN-mode handlers. Posting an MBusEvent must reach only the handler
        // whose parameter type matches, never onText(String).
        Subscriber subscriber = new Subscriber();
        MBus.getDefault().register(subscriber);
        MBusEvent<String> event = new MBusEvent<>();
        event.setMsgType("Login_Out");
        // Posting from another thread, joined before the checks, shows that MAIN delivery is
        // queued onto the main looper instead of running on the poster's thread. idleUntil lets
        // that queued delivery run.
        Thread poster = new Thread(() -> MBus.getDefault().post(event));
        poster.start();
        poster.join();
        TestHost.idleUntil(() -> subscriber.event != null);
        assertTrue(subscriber.onMainThread);
        assertFalse(subscriber.gotString);
    }

    public static class Subscriber {
        volatile MBusEvent<?> event;
        volatile boolean onMainThread;
        volatile boolean gotString;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(MBusEvent<String> event) {
            // Recorded at delivery time: true only when the bus runs the handler on the main
            // looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.event = event;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onText(String text) {
            gotString = true;
        }
    }

    @Test
    public void keyValueStoreIsOneStoreUnderTwoNames() {
        // A value written through MKV's default store must be read back through KVUtil's default
        // KV, because both name the same store. The customized store "other" is separate, so it
        // returns the given default "".
        MKV.defaultMKV().putString("isOutAppPay", "1");
        assertEquals("1", KVUtil.getKVService().getDefaultKV().getString("isOutAppPay"));
        assertEquals("", KVUtil.getKVService().getCustomizeKV("other").getString("isOutAppPay", ""));
    }

    @Test
    public void javaHttpClientSendsJsonBodiesSynchronouslyAndReportsErrorStatuses() throws Exception {
        // Clears earlier calls so that getCalls(...).get(0) and get(1) below refer to this test's
        // requests.
        TestHost.server().clearCalls();
        // One-element arrays let the anonymous callbacks store results for the test to read
        // afterwards.
        String[] answer = new String[1];
        Throwable[] error = new Throwable[1];
        HttpManager.getInstanse().httpRequest().postJson().Sync().setTimeout(5)
                .url("http://127.0.0.1:18765/mainland/check").addJsonStr("{\"a\":1}")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }

                    @Override
                    public void onResponse(String response, long code, double speed, double progress) {
                        answer[0] = response;
                    }
                });
        // Even with Sync(), the answer comes through the callback, so the test polls for either an
        // answer or an error.
        TestHost.idleUntil(() -> answer[0] != null || error[0] != null);
        assertNotNull(answer[0]);
        assertEquals("{\"a\":1}", TestHost.server().getCalls("/mainland/check").get(0).body);

        // params alone are sent as a JSON object
        HttpManager.getInstanse().httpRequest().postJson().Sync().setTimeout(5)
                .url("http://127.0.0.1:18765/mainland/check").addParam("a", "1").execute(null);
        // With no JSON string given, the params are sent as a JSON object with string values:
        // addParam("a", "1") becomes {"a":"1"}.
        assertEquals("{\"a\":\"1\"}", TestHost.server().getCalls("/mainland/check").get(1).body);

        // an uploaded file's part holds exactly the file's bytes
        File upload = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.txt");
        Files.write(upload.toPath(), "file text".getBytes());
        HttpManager.getInstanse().httpRequest().postFile().Sync().setTimeout(5)
                .url("http://127.0.0.1:18765/upload").addFile("upload.txt", upload).execute(null);
        // A multipart body starts with its boundary line. The file content begins after the blank
        // line that follows the filename= header and ends before the next CRLF plus boundary. For
        // "file text", that slice must be exactly those 9 characters, with no added line break.
        String body = TestHost.server().getCalls("/upload").get(0).body;
        String boundary = body.substring(0, body.indexOf("\r\n"));
        int start = body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4;
        assertEquals("file text", body.substring(start, body.indexOf("\r\n" + boundary, start)));

        // A GET to a path the stub does not serve must end in onError. The test polls until the
        // error arrives.
        HttpManager.getInstanse().httpRequest().get().url("http://127.0.0.1:18765/no/such/path")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }

                    @Override
                    public void onResponse(String response, long code, double speed, double progress) {
                    }
                });
        TestHost.idleUntil(() -> error[0] != null);
    }
}
