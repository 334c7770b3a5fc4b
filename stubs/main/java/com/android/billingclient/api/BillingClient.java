// Stand-in for Google Play Billing (not served here): a store that answers unpaid. It connects at once
// (onBillingSetupFinished OK), answers product queries from a catalogue the host example or a test fills with
// addProduct, and completes no purchase: launchBillingFlow reports USER_CANCELED through the
// PurchasesUpdatedListener, unless a test has called setPaidByTest for that product. Only then a purchase is
// recorded (owned until consumed, and kept in the history). Answers come on the calling thread, except the
// purchase flow's result: as from the store's purchase screen, it comes later on the main thread.
// Purchase signature format: "unsigned-" + purchaseToken.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    /**
     * Only INAPP is defined, while the library also has SUBS. The queries below answer with empty
     * lists for any type other than INAPP, whereas the library would return subscriptions.
     */
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /**
     * Only six of the library's response codes are defined, with the library's values; codes such
     * as BILLING_UNAVAILABLE or DEVELOPER_ERROR never occur here.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // One store account for the process: catalogue, products a test marked paid, owned purchases, history.
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final Set<String> PAID_BY_TEST = new HashSet<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> HISTORY = new ArrayList<>();
    private static int orderSeq;

    /** Puts a product in the catalogue (host example or test). */
    public static synchronized void addProduct(String productId, String title, String formattedPrice,
                                               long priceAmountMicros, String currencyCode) {
        CATALOGUE.put(productId, new ProductDetails(productId, title, title, formattedPrice, priceAmountMicros, currencyCode));
    }

    /** Test hook only: marks a product as paid, so the next purchase flow for it completes. */
    public static synchronized void setPaidByTest(String productId, boolean paid) {
        if (paid) {
            PAID_BY_TEST.add(productId);
        } else {
            PAID_BY_TEST.remove(productId);
        }
    }

    /** Test hook: empties catalogue, paid marks, owned purchases and history. */
    public static synchronized void reset() {
        CATALOGUE.clear();
        PAID_BY_TEST.clear();
        OWNED.clear();
        HISTORY.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        ProductDetails product = params.productDetailsParamsList.isEmpty() ? null
                : params.productDetailsParamsList.get(0).productDetails;
        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (product == null || !CATALOGUE.containsKey(product.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "product not in catalogue");
            }
            String productId = product.getProductId();
            if (!PAID_BY_TEST.contains(productId)) {
                outcome = result(BillingResponseCode.USER_CANCELED, "not paid");
            } else if (owns(productId)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
            } else {
                purchases = new ArrayList<>();
                purchases.add(record(productId, activity == null ? "" : activity.getPackageName()));
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        List<Purchase> bought = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(outcome, bought));
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!ready) {
            l.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                ProductDetails d = CATALOGUE.get(p.productId);
                if (d != null && ProductType.INAPP.equals(p.productType)) {
                    found.add(d);
                }
            }
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!ready) {
            l.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>());
            return;
        }
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(OWNED) : new ArrayList<>();
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        if (!ready) {
            l.onPurchaseHistoryResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
            return;
        }
        List<PurchaseHistoryRecord> history;
        synchronized (BillingClient.class) {
            history = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(HISTORY) : new ArrayList<>();
        }
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), history);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        if (!ready) {
            l.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), params.purchaseToken);
            return;
        }
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < OWNED.size(); i++) {
                if (OWNED.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    OWNED.remove(i);
                    consumed = true;
                    break;
                }
            }
        }
        l.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "no owned purchase with this token"), params.purchaseToken);
    }

    private static boolean owns(String productId) {
        for (Purchase p : OWNED) {
            try {
                if (productId.equals(new JSONObject(p.getOriginalJson()).optString("productId"))) {
                    return true;
                }
            } catch (JSONException ignored) {
                // Only the stand-in's own JSON is recorded here.
            }
        }
        return false;
    }

    private static Purchase record(String productId, String packageName) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orderSeq));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            String signature = "unsigned-" + token;
            Purchase purchase = new Purchase(json.toString(), signature);
            OWNED.add(purchase);
            HISTORY.add(new PurchaseHistoryRecord(json.toString(), signature));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build never checks that it was called. The library's build throws
         * IllegalArgumentException when pending purchases have not been enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
