/*
 * Drives the SDK's pay jobs as the example game does after login. The billing library's test hooks
 * decide whether a store purchase is paid, and the stub server's pay and login parts record orders
 * and bans. A pay is an async router call with an order JSON. Its answer carries status, message
 * and data such as leitingNo, which the tests use to look up on the stub what the server received.
 * The helpers rebuild the order files the SDK writes before a store flow, buy products through a
 * separate store client, and read GooglePlayPay fields by reflection. They also list owned
 * purchases to check consumption and lost-order recovery.
 */
package com.melleria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.MelleRiaSdk;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.melleria.sdk.plug.pay.GooglePlayPay;
import com.melleria.sdk.plug.pay.manager.BillingManager;
import com.melleria.sdk.plug.pay.manager.LostOrderManager;
import com.melleria.stub.server.PayStub;
import com.melleria.testing.TestHost;
import com.pellarix.framework.plug.PlugRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pay jobs from the example host after login: products, pay (unpaid, paid, refused) and lost orders. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Product ids known to the test store. GEMS300 is listed at HK$38.00, but every pay built by
     * the helper below sends money 8.
     */
    private static final String GEMS60 = "com.melleria.example.gems60";
    private static final String GEMS300 = "com.melleria.example.gems300";

    @Test
    public void getProductByIdsReturnsTheAskedProductsFromTheStore() {
        TestHost.startAndLogIn();
        TestHost.Result result = new TestHost.Result();
        // The ids travel as a JSON array string. An id the store does not know is dropped, so only
        // one product comes back.
        MelleRiaSdk.getService().executeSDKFuncAsync(result, MelleRiaOverseasManner.AC_GET_PRODUCT_INFO,
                "[\"" + GEMS300 + "\",\"no.such.product\"]");
        JsonObject answer = json(result.await().value);
        assertEquals("1", answer.get("status").getAsString());
        JsonArray data = answer.getAsJsonArray("data");
        assertEquals(1, data.size());
        JsonObject product = data.get(0).getAsJsonObject();
        assertEquals(GEMS300, product.get("productId").getAsString());
        assertEquals("HK$38.00", product.get("price").getAsString());
        // price_amount_micros is the price times one million: HK$38.00 gives 38_000_000.
        assertEquals(38_000_000L, product.get("price_amount_micros").getAsLong());
    }

    @Test
    public void payCreatesAnOrderAndEndsUnpaid() {
        String userId = TestHost.startAndLogIn();
        // Without setPaidByTest the store flow ends unpaid. The server order is still created
        // first, holding sid = userId, amount = the 8 sent as money, and the game order number.
        TestHost.Result result = pay(userId, GEMS60, "game-unpaid");
        JsonObject answer = json(result.await().value);
        PayStub.Order order = TestHost.server().pay.getOrder(answer.getAsJsonObject("data").get("leitingNo").getAsString());
        assertEquals(userId, order.params.get("sid"));
        assertEquals("8", order.params.get("amount"));
        assertEquals("game-unpaid", order.params.get("gameOrderNo"));
        assertEquals("2", answer.get("status").getAsString());
        // Status "2" comes with this message, which must also be the latest toast. The order file
        // written before the flow is removed, and no purchase data reaches the server.
        assertEquals("Payment failed:1,not paid", answer.get("message").getAsString());
        assertEquals(answer.get("message").getAsString(), ShadowToast.getTextOfLatestToast());
        assertFalse("the order file is removed", orderFile(userId, GEMS60).exists());
        assertTrue("no purchase reached the server", order.purchaseData == null);
        TestHost.idleUntil(() -> true);
        // Every dialog the SDK showed during the pay, wait tips included, must be closed once the
        // unpaid answer has arrived.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no wait tip or dialog stays: " + TestHost.texts(dialog), dialog.isShowing());
        }
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        String userId = TestHost.startAndLogIn();
        // Makes GEMS300 purchases paid in the test store. The finally block clears this so later
        // tests start unpaid again.
        BillingClient.setPaidByTest(GEMS300, true);
        // Counts purchase analytics events before the pay, so the last wait can detect a new one.
        long purchasesLogged = purchasesLogged();
        try {
            JsonObject answer = json(pay(userId, GEMS300, "game-paid").await().value);
            assertEquals("1", answer.get("status").getAsString());
            JsonObject back = answer.getAsJsonObject("data");
            assertEquals("game-paid", back.get("gameOrder").getAsString());
            assertEquals("8", back.get("money").getAsString());
            assertEquals(GEMS300, back.get("productId").getAsString());
            PayStub.Order order = TestHost.server().pay.getOrder(back.get("leitingNo").getAsString());
            assertTrue(order.purchaseData.contains(GEMS300));
            // The order file goes away after the answer is given, so the test waits for it. An
            // empty owned list then means the purchase was consumed; the analytics event may come
            // later still, hence the last wait.
            TestHost.idleUntil(() -> !orderFile(userId, GEMS300).exists());
            assertTrue("consumed", ownedPurchases().isEmpty());
            TestHost.idleUntil(() -> purchasesLogged() > purchasesLogged);
        } finally {
            BillingClient.setPaidByTest(GEMS300, false);
        }
    }

    private static long purchasesLogged() {
        // Counts the events named "purchase" that the analytics test double has recorded.
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> "purchase".equals(e.name)).count();
    }

    @Test
    public void bannedPlayerIsRefusedAnOrderWithTheBanDialog() {
        String userId = TestHost.startAndLogIn();
        // With the user banned on the stub, the pay answers status 10003 and creates no server
        // order (the order count stays the same). It shows a dialog, found by its content view id,
        // whose texts include the localized recharge-due text.
        TestHost.server().login.setBanned(userId, true);
        int orders = TestHost.server().pay.getOrders().size();
        JsonObject answer = json(pay(userId, GEMS60, "game-banned").await().value);
        assertEquals("10003", answer.get("status").getAsString());
        assertEquals(orders, TestHost.server().pay.getOrders().size());
        Dialog ban = TestHost.awaitDialog("lt_tv_dialog_content");
        assertTrue(TestHost.texts(ban).toString(), TestHost.texts(ban).contains(text("lt_android_account_recharge_due")));
    }

    /**
     * A purchase bought in an earlier run that ended before the server was told (the order file the SDK wrote
     * before the purchase flow, and the purchase still owned) is found and notified on the next pay start.
     */
    @Test
    public void lostOrderIsNotifiedOnTheNextStart() throws Exception {
        String userId = TestHost.startAndLogIn();
        // Earlier run: the order was created on the server (an unpaid attempt gives its number) ...
        String leitingNo = json(pay(userId, GEMS60, "game-lost").await().value)
                .getAsJsonObject("data").get("leitingNo").getAsString();
        // ... the store then took the payment, and the run ended with only the order file left.
        buyInStore(GEMS60);
        // The file is rewritten with the real leitingNo, so the lost-order pass can match the
        // owned GEMS60 purchase to that server order.
        File file = orderFile(userId, GEMS60);
        writeOrderFile(file, GEMS60, leitingNo, userId);

        // Any later pay starts the pay code and with it the lost-order pass. The answer of this
        // pay is not checked.
        pay(userId, GEMS300, "game-next").await();

        // Settled means three things: the file is deleted, the GEMS60 purchase data is on the
        // earlier server order, and no purchase is left owned.
        TestHost.idleUntil(() -> !file.exists());
        assertTrue(TestHost.server().pay.getOrder(leitingNo).purchaseData.contains(GEMS60));
        assertTrue("consumed", ownedPurchases().isEmpty());
    }

    /**
     * A purchase the store completes after a later order was made (the order file of the earlier order still there)
     * reaches the game with the earlier order's numbers, product and game order.
     */
    @Test
    public void laterPurchaseIsReportedWithItsOwnOrder() throws Exception {
        String userId = TestHost.startAndLogIn();
        // The first pay ends unpaid but gives the server order number for GEMS300.
        String leitingNo = json(pay(userId, GEMS300, "game-earlier").await().value)
                .getAsJsonObject("data").get("leitingNo").getAsString();
        // This Result gets a second answer later, when the late purchase is reported to the pay
        // flow still waiting on it.
        TestHost.Result result = pay(userId, GEMS60, "game-later").await();
        // The store now owns GEMS300 and the earlier order's file is back. BillingManager is then
        // handed the purchase update directly, as the store would report a late completion.
        buyInStore(GEMS300);
        writeOrderFile(orderFile(userId, GEMS300), GEMS300, leitingNo, userId);
        ((BillingManager) googlePlayPayField("mBillingManager")).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), ownedPurchases());

        // The first answer is the later pay's unpaid one. The second must carry the earlier
        // order's leitingNo, product and game order, not those of the later pay.
        TestHost.idleUntil(() -> result.answers == 2);
        JsonObject answer = json(result.value);
        assertEquals("1", answer.get("status").getAsString());
        JsonObject back = answer.getAsJsonObject("data");
        assertEquals(leitingNo, back.get("leitingNo").getAsString());
        assertEquals(GEMS300, back.get("productId").getAsString());
        assertEquals("game-earlier", back.get("gameOrder").getAsString());
    }

    /** More order files than the task queue holds (50) do not stop the lost-order start; every one is settled. */
    @Test
    public void moreOrderFilesThanTheQueueHoldsAreAllSettled() throws Exception {
        String userId = TestHost.startAndLogIn();
        File dir = orderFile(userId, GEMS60).getParentFile();
        // 60 files are 10 more than the queue holds.
        for (int i = 0; i < 60; i++) {
            writeOrderFile(new File(dir, "com.melleria.example.old" + i + ".json"), "com.melleria.example.old" + i, "old" + i, userId);
        }
        // The start runs on a daemon thread joined for at most 10 seconds. A start that blocks on
        // a full queue then fails the isAlive check instead of hanging the run.
        Thread start = new Thread(() -> LostOrderManager.getInstance().startDealOrdersTask(
                (BillingManager) googlePlayPayField("mBillingManager"), dir.getAbsolutePath()));
        start.setDaemon(true);
        start.start();
        start.join(10_000);
        assertFalse("the start returns", start.isAlive());
        // All 60 files must eventually be removed, including the 10 beyond the queue size.
        TestHost.idleUntil(() -> dir.list().length == 0);
    }

    /** A reward the store reports outside a pay flow (a promo code, say) is delivered by a pay with isOutAppPay. */
    @Test
    public void outOfAppPurchaseIsDeliveredByAnOutOfAppPay() throws Exception {
        String userId = TestHost.startAndLogIn();
        String reward = "com.melleria.example.gems.rew";
        // A 0 HKD reward product is added to the test store and bought outside any pay flow. The
        // purchase is then reported to BillingManager as an unrequested update.
        BillingClient.addProduct(reward, "Reward", "HK$0.00", 0, "HKD");
        buyInStore(reward);
        ((BillingManager) googlePlayPayField("mBillingManager")).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), ownedPurchases());

        TestHost.Result result = new TestHost.Result();
        // isOutAppPay "1" tells this pay to deliver the purchase already owned. The expected
        // answer is status 1, with the reward's purchase data on the new server order, the
        // purchase consumed, and exactly one answer on the Result.
        MelleRiaSdk.getService().executeSDKFuncAsync(result, MelleRiaOverseasManner.AC_PAY,
                "{\"money\":0,\"currency\":\"HKD\",\"userId\":\"" + userId + "\",\"orderId\":\"game-rew\","
                        + "\"roleId\":\"r1\",\"zoneId\":\"1\",\"productName\":\"Reward\",\"productId\":\""
                        + reward + "\",\"isOutAppPay\":\"1\"}");
        JsonObject answer = json(result.await().value);
        assertEquals("1", answer.get("status").getAsString());
        PayStub.Order order = TestHost.server().pay.getOrder(answer.getAsJsonObject("data").get("leitingNo").getAsString());
        assertTrue(order.purchaseData.contains(reward));
        assertTrue("consumed", ownedPurchases().isEmpty());
        assertEquals("one answer", 1, result.answers);
    }

    /**
     * Builds the order JSON by concatenation: money 8 in HKD, a fixed role and zone, and empty
     * notifyUri and extInfo. The ids are inserted unescaped, so they must not contain quotes.
     */
    private static TestHost.Result pay(String userId, String productId, String gameOrder) {
        TestHost.Result result = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(result, MelleRiaOverseasManner.AC_PAY,
                "{\"money\":8,\"currency\":\"HKD\",\"userId\":\"" + userId + "\",\"orderId\":\"" + gameOrder + "\","
                        + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"1\",\"notifyUri\":\"\",\"extInfo\":\"\","
                        + "\"productName\":\"Gems\",\"productId\":\"" + productId + "\"}");
        return result;
    }

    /** An order file as the SDK writes it before the purchase flow. */
    private static void writeOrderFile(File file, String productId, String leitingNo, String userId) throws Exception {
        // Creates the user and product folders first, since no file may have been written yet for
        // this user.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"productId\":\"" + productId + "\",\"productType\":\"inapp\",\"leitingNo\":\""
                + leitingNo + "\",\"userId\":\"" + userId + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject json(Object value) {
        // A null answer becomes the text "null", which parses to a JSON null; getAsJsonObject then
        // throws, so a missing answer fails the test here.
        return JsonParser.parseString(String.valueOf(value)).getAsJsonObject();
    }

    private static String text(String key) {
        // Looks up a localized text by key from the SDK resources, so it can be compared with
        // dialog texts.
        return com.melleria.sdk.utils.SeaResUtil.getString(key);
    }

    /**
     * The order file under the files of the activity the pay code was started with. The SDK starts once per test
     * JVM while each test has its own app folders, so that is the first test's game activity.
     */
    private static File orderFile(String userId, String productId) {
        File files = ((Activity) googlePlayPayField("mActivity")).getFilesDir();
        // The order path is files/ltSeaOrder/7/12/<userId>/<productId>.json. The fixed 7 and 12
        // are the same values that the page bridge returns from getGame and getChannelNo.
        return new File(files, "ltSeaOrder/7/12/" + userId + "/" + productId + ".json");
    }

    /** A field of the GooglePlugin's GooglePlayPay, the one the pay code runs through. */
    private static Object googlePlayPayField(String name) {
        try {
            // Walks from the router's plug registry to the "GooglePlugin" holder, then to its
            // plug's private mGooglePlayPay, then to the named GooglePlayPay field. Any missing
            // name fails the test as an AssertionError instead of a checked exception.
            Object plug = PlugRouter.getRouter().plugRegistry.getPlugHolders().get("GooglePlugin").getPlug();
            Field pay = plug.getClass().getDeclaredField("mGooglePlayPay");
            Field field = GooglePlayPay.class.getDeclaredField(name);
            pay.setAccessible(true);
            field.setAccessible(true);
            return field.get(pay.get(plug));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Buys a product through a store client of the test's own (the purchase stays owned, unconsumed). */
    private static void buyInStore(String productId) {
        // The listener ignores updates, so this purchase reaches the SDK only when the test hands
        // it over.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        List<ProductDetails> found = new ArrayList<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP).build())).build(), (r, list) -> found.addAll(list));
        // Paid is on only around launchBillingFlow, so only this purchase succeeds. found.get(0)
        // requires the product query to have answered before the flow is launched.
        BillingClient.setPaidByTest(productId, true);
        client.launchBillingFlow(null, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(found.get(0)).build())).build());
        BillingClient.setPaidByTest(productId, false);
    }

    private static List<Purchase> ownedPurchases() {
        // The list is returned right after queryPurchasesAsync, so the test store has to answer
        // within the call. An empty list means every in-app purchase has been consumed.
        List<Purchase> owned = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        client.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> owned.addAll(list));
        return owned;
    }
}
