/*
 * Wraps a Play Billing client for one activity so the SDK can look up a product, launch its
 * purchase, consume owned purchases and list past or still-owned purchases, passing outcomes to a
 * single BillingUpdatesListener. Each request is built as a Runnable and handed to
 * executeServiceRequest, which runs it at once when the client is connected, or after a fresh
 * connection succeeds. A purchase goes from initiatePurchaseFlow to a product-details query, then
 * to launchBillingFlow, and its result comes back through onPurchasesUpdated. The fields
 * mDeveloperPayload and mOrder hold the one purchase in flight between those steps. Some failures,
 * such as a setup exception, a null client or a missing listener, are posted on MBus as pay
 * notifications with a short code.
 */
package com.melleria.sdk.plug.pay.manager;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.plug.pay.PayReportHelper;
import com.melleria.sdk.plug.pay.data.OrderBean;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the client's PurchasesUpdatedListener, so the results of each launched
 * purchase flow arrive in onPurchasesUpdated rather than in the method that launched it.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Doubles as the busy flag for purchases: while it is non-blank, initiatePurchaseFlow refuses
     * a new order. It is reset to null once a purchase result, a failed details query or an empty
     * details list has been reported.
     */
    private String mDeveloperPayload;

    /**
     * Set true only by a successful setup callback, and set false on disconnect or onDestroy;
     * checks pair it with isReady, so a stale true still leads to a reconnect.
     */
    private boolean isServiceConnected;

    /**
     * Passed to the client builder and to launchBillingFlow, which needs an activity to show the
     * purchase screen.
     */
    private final Activity mActivity;

    //当前发起的订单
    private OrderBean mOrder;

    //当前发起订单对应的用户ID
    private String mUserId;

    /**
     * Building the client enables pending purchases and wires this object in as the purchase
     * listener; the listener is told that setup finished only after the first connection returns
     * OK.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener billingUpdatesListener) {
        this.mActivity = activity;
        this.mBillingUpdatesListener = billingUpdatesListener;
        try {
            mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            startServiceConnection(() -> {
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            });
        } catch (Exception e) {
            // A failure while building or connecting is logged and posted as a pay failure with
            // code (-301); mOrder is still null at this point, so the bundle carries no productId.
            MLog.e("BillingManager_error:", e);
            Bundle bundle = new Bundle();
            bundle.putString("leitingNo", mDeveloperPayload);
            if (mOrder != null) {
                bundle.putString("productId", mOrder.getProductId());
            }
            failNotify("(-301)", bundle);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        MLog.d(String.format("收到谷歌支付回调 %s BillingResult{%s} \n List<Purchase>: %s",
                "onPurchasesUpdated", billingResult, purchases));
        // A disconnect reported together with a purchase result triggers a reconnect, so later
        // requests find the client ready; the result itself is still forwarded below.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            startServiceConnection(() -> {
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            });
        }

        // The listener receives the stored payload and order of the purchase in flight, and the
        // empty type string marks this as a purchase result rather than a failed launch.
        if (mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases, mDeveloperPayload, mOrder, "");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("leitingNo", mDeveloperPayload);
            if (mOrder != null) {
                bundle.putString("productId", mOrder.getProductId());
                bundle.putString("userId", mOrder.getUserId());
            }
            // Without a listener the result cannot be handled, so a pay failure (-302) is posted
            // with whatever is known about the order.
            failNotify("(-302)", bundle);
        }
        // Clearing both fields ends the purchase in flight and lets initiatePurchaseFlow accept
        // the next order.
        mDeveloperPayload = null;
        mOrder = null;
    }

    /**
     * Starts one purchase: it claims the in-flight slot, queries details for the single productId
     * of the given type, and launches the billing screen with the first product returned. Each
     * early exit reports through onPurchasesUpdated with the same order.
     */
    public void initiatePurchaseFlow(String productId, String type, String userId, String developerPayload, OrderBean order) {
        try {
            // A non-blank payload means an earlier purchase is unresolved, so this one is refused
            // with ITEM_UNAVAILABLE and a null payload, and the earlier fields are left untouched.
            // For example, a second quick tap on buy ends here.
            if (PreCheck.isNoneBlank(mDeveloperPayload)) {
                MLog.d("上笔订单正在处理中......");
                BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
                mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null, order, "");
                return;
            }
            // The state is recorded before the asynchronous query so that onPurchasesUpdated and
            // the failure paths below can find this purchase later.
            mDeveloperPayload = developerPayload;
            mOrder = order;
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(type).build());
            querySkuDetailsAsync(productList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    try {
                        // A null result comes from querySkuDetailsAsync when building or sending
                        // the query throws. Null and non-OK results are both passed on as the
                        // failure, using the captured developerPayload rather than the field.
                        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, developerPayload, order, "");
                            mDeveloperPayload = null;
                            mOrder = null;
                            return;
                        }
                        // An OK answer with no products, such as one for an unknown productId, is
                        // turned into ITEM_UNAVAILABLE so the listener sees a failure code.
                        if (list == null || list.size() < 1) {
                            MLog.e("查询到的商品信息为空");
                            billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
                            mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, developerPayload, order, "");
                            mDeveloperPayload = null;
                            mOrder = null;
                            return;
                        }
                        // Only the first entry is used, because the query asked for exactly one
                        // product.
                        initiateGooglePurchaseFlow(list.get(0), userId, order);
                    } catch (Exception e) {
                        MLog.e("BillingManager_initiatePurchaseFlow_onProductDetailsResponse: ", e);
                        if (mBillingUpdatesListener != null) {
                            mBillingUpdatesListener.onPurchasesUpdated(null, null, null, order, "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            MLog.e("BillingManager_initiatePurchaseFlow: ", e);
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(null, null, null, order, "");
            }
        }
    }

    /**
     * The flow parameters are built inside a Runnable, so the launch waits for a ready connection
     * like every other request.
     */
    private void initiateGooglePurchaseFlow(ProductDetails productDetails, String userId, OrderBean order) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    // The personalized-offer flag comes from remote config and is false unless
                    // that switch reads "1".
                    boolean isOpen = isGooglePayPersonalizationOpen();
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setIsOfferPersonalized(isOpen).build();

                    // A successful launch only opens the purchase screen; the purchase result
                    // arrives later through onPurchasesUpdated.
                    BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        MLog.d("拉起谷歌支付失败:" + billingResult.getResponseCode());
                        // Type "1" tells a failed launch apart from the empty type used for
                        // results coming from onPurchasesUpdated.
                        mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, mDeveloperPayload, order, "1");
                    }
                } catch (Exception e) {
                    MLog.e("BillingManager_initiateGooglePurchaseFlow_error: ", e);
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onPurchasesUpdated(null, null, null, order, "");
                    }
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Queries product details once the client is ready and hands the raw answer to the given
     * listener, which may be null.
     */
    public void querySkuDetailsAsync(List<QueryProductDetailsParams.Product> productDetailsParamsList, ProductDetailsResponseListener productDetailsResponseListener) {
        Runnable queryRequest = new Runnable() {
            public void run() {
                try {
                    // The caller's list is copied into an immutable list before it is set on the
                    // query parameters.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.copyOf(productDetailsParamsList);
                    QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
                            productList
                    ).build();
                    mBillingClient.queryProductDetailsAsync(productDetailsParams, (billingResult, list) -> {
                        MLog.d(String.format("谷歌回调:billingResult{ %s }\n List<ProductDetails> :%s", billingResult, list));
                        if (productDetailsResponseListener != null) {
                            productDetailsResponseListener.onProductDetailsResponse(billingResult, list);
                        }
                    });
                } catch (Exception e) {
                    // If building or sending the query throws, the listener gets a null result and
                    // a null list, which callers must treat as a failure.
                    MLog.e("BillingManager_querySkuDetailsAsync: ", e);
                    if (productDetailsResponseListener != null) {
                        productDetailsResponseListener.onProductDetailsResponse(null, null);
                    }
                }
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * Lists purchase history for the product type. When the client is null the request ends after
     * logging, and the listener is never called.
     */
    public void queryBillingRecord(final String type, final PurchaseHistoryResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    MLog.e("[queryBillingRecord]"
                            + "Billing client was null");
                    return;
                }
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(type).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        // The listener is called without a null check, so callers must supply one.
                        listener.onPurchaseHistoryResponse(billingResult, list);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Lists the purchases that the store still reports as owned for the type. Unlike
     * queryBillingRecord it tolerates a null listener, but it also never calls the listener when
     * the client is null.
     */
    void queryBillingPurchasesRecord(final String type, final PurchasesResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    MLog.e("[queryBillingPurchasesRecord]"
                            + "Billing client was null");
                    return;
                }
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(type).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (listener != null) {
                                    listener.onQueryPurchasesResponse(billingResult, list);
                                }
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }


    /**
     * Consumes each purchase of the type that the store still reports as owned, one at a time
     * through consumeAsync(Purchase, OrderBean), so that a consumable item can be bought again.
     * Problems are sent to onNotify as text.
     */
    public void consumeAllPurchases(final String type, final OrderBean order) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    MLog.e("[consumeAllPurchases]"
                            + "Billing client was null");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onNotify("Billing client was null");
                    }
                    return;
                }
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(type).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (list != null && !list.isEmpty()) {
                                        for (Purchase purchase : list) {
                                            // Each purchase is consumed separately and reports its
                                            // own onConsumeFinished; the same order is offered to
                                            // all of them, and it is kept only where the productId
                                            // matches.
                                            consumeAsync(purchase, order);
                                        }
                                    } else {
                                        // An empty list is reported through onNotify, so the
                                        // caller learns that nothing was consumed.
                                        MLog.e("result [ list == null ]!!! or [ list isEmpty ]");
                                        if (mBillingUpdatesListener != null) {
                                            mBillingUpdatesListener.onNotify("result [ list == null ]!!! or [ list isEmpty ]");
                                        }
                                    }
                                } else {
                                    // For example, a response code of 6 gives the message "result
                                    // code (6) was bad - quitting".
                                    String msg = "result code (" + billingResult.getResponseCode() + ") was bad - quitting";
                                    MLog.e(msg);
                                    if (mBillingUpdatesListener != null) {
                                        mBillingUpdatesListener.onNotify(msg);
                                    }
                                }
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Consumes a purchase known only by its token; the listener gets a null purchase and a null
     * order, with a type string marking an out-of-app payment.
     */
    public void consumeAsync(final String purchaseToken) {
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        mBillingUpdatesListener.onConsumeFinished(billingResult, s, null, null, "应用外支付");
                    }
                });
            }

        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Consumes a purchase that was found still owned, and ties it back to the order only when the
     * productIds agree.
     */
    void consumeAsync(final Purchase purchase, final OrderBean order) {
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {

                        // These defaults are used when the purchase JSON cannot be parsed or when
                        // it belongs to another product.
                        String leitingNo = "";
                        OrderBean currentOrder = null;
                        String productId = "";
                        try {
                            // The productId is read from the purchase's original JSON parsed as a
                            // map; a missing key gives the string "null" through String.valueOf,
                            // which never matches an order.
                            productId = String.valueOf(GsonUtil.gson().fromJson(purchase.getOriginalJson(), Map.class).get("productId"));
                            // For example, a purchase with productId "gem_100" and an order with
                            // productId "gem_500" keep leitingNo as "" and currentOrder as null,
                            // so the listener gets no order.
                            if (order != null && productId.equals(order.getProductId())) {
                                leitingNo = order.getLeitingNo();
                                currentOrder = order;
                            }
                        } catch (Exception e) {
                            MLog.e("BillingManager_consumeAsync_onConsumeResponse: ", e);
                        }

                        Map<String, Object> pMaps = new HashMap<>();
                        pMaps.put("purchase", purchase.getOriginalJson());
                        // Each consume result, success or not, is reported with the raw purchase
                        // JSON under the already-owned element before the listener is told.
                        PayReportHelper.getInstance().chargeReport(PayConstant.ELEMENT_PURCHASES_CONSUME_ALREADY_OWNED,
                                leitingNo, productId, billingResult, pMaps, "消耗商品(应用内支付<ITEM_ALREADY_OWNED>)");

                        // The type "ITEM_ALREADY_OWNED" lets the listener tell this path apart
                        // from the normal in-app consume.
                        mBillingUpdatesListener.onConsumeFinished(billingResult, s, purchase, currentOrder, "ITEM_ALREADY_OWNED");
                    }
                });
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Consumes by token for the lost-order path and reports to the listener passed in, not to the
     * one held by this manager, tagging the result with its own type string.
     */
    public void consumeAsyncForLostOrder(final String purchaseToken, final Purchase purchase, final OrderBean order, final BillingUpdatesListener billingUpdatesListener) {
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onConsumeFinished(billingResult, s, purchase, order, "补单");
                        }
                    }
                });
            }

        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Consumes an in-app purchase. A listener supplied by the caller takes over the result
     * entirely; otherwise the result goes to the shared listener with the in-app type.
     */
    public void consumeAsync(final Purchase purchase, final OrderBean order, ConsumeResponseListener consumeResponseListener) {
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // The bundle is filled before the client check, so both failure codes (-303 and
                // -304) carry the order's leitingNo, userId and productId.
                Bundle bundle = new Bundle();
                if (order != null) {
                    bundle.putString("leitingNo", order.getLeitingNo());
                    bundle.putString("userId", order.getUserId());
                    bundle.putString("productId", order.getProductId());
                }
                if (mBillingClient == null) {
                    failNotify("(-303)", bundle);
                    return;
                }
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // With a custom listener, this method calls neither onConsumeFinished nor
                // failNotify.
                if (consumeResponseListener != null) {
                    mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
                } else {
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            if (mBillingUpdatesListener == null) {
                                failNotify("(-304)", bundle);
                                return;
                            }
                            mBillingUpdatesListener.onConsumeFinished(billingResult, s, purchase, order, "应用内支付");
                        }
                    });
                }
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Finds in-app purchases that the store still reports as owned and passes each one to
     * onPurchasesOutApp; the boolean that call returns is ignored here.
     */
    public void checkOutAppPurchase() {
        Runnable queryRequest = new Runnable() {
            public void run() {
                if (mBillingClient == null) {
                    MLog.e("[checkOutAppPurchase] "
                            + "Billing client was null ");
                    return;
                }
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A null result is only logged, and no listener call follows.
                        if (billingResult == null) {
                            MLog.e("[checkOutAppPurchase] QueryPurchasesResponse billingResult == null");
                            return;
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list != null && !list.isEmpty()) {
                                for (Purchase purchase : list) {
                                    mBillingUpdatesListener.onPurchasesOutApp(purchase);
                                }
                            } else {
                                MLog.e("result [ getPurchasesList() == null ]!!! or [ getPurchasesList() isEmpty ]");
                            }
                        } else {
                            MLog.e("result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                        }
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * @param executeOnSuccess {@link Runnable} runnable, which will be executed if service is connected,
     *                         Can be <code>null</code>.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // Does nothing when the client is already connected and ready. Otherwise it connects and
        // runs executeOnSuccess only after setup returns OK, so a failed setup drops that runnable
        // without any callback.
        try {
            if (isServiceConnected && mBillingClient.isReady()) {
                return;
            }
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Any code other than OK leaves isServiceConnected false and the runnable
                    // unrun; the next request starts a new attempt.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Marks the connection as lost, so the next executeServiceRequest reconnects
                    // instead of running on a dead client.
                    isServiceConnected = false;
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }

    }

    /**
     * Gates each request on the connection: a ready client runs the runnable at once on the
     * calling thread; otherwise the runnable runs inside the setup callback after a successful
     * reconnect.
     */
    private void executeServiceRequest(Runnable runnable) {
        try {
            if (isServiceConnected && mBillingClient.isReady()) {
                runnable.run();
            } else {
                // If billing service was disconnected, we try to reconnect 1 time.
                startServiceConnection(runnable);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Ends the connection and drops the client. Nothing rebuilds the client, so requests made
     * afterwards never run, and the resulting error is only logged inside startServiceConnection.
     */
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
            isServiceConnected = false;
        }
    }


    /**
     * Callback contract for the owner of this manager; the type argument of the result and consume
     * methods names the path that produced the result, as the strings passed in this class show.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, String developerPayload, OrderBean order, String type);

        void onConsumeFinished(BillingResult result, String token, Purchase purchase, OrderBean order, String type);

        /**
         * Called once for each owned in-app purchase found by checkOutAppPurchase.
         */
        boolean onPurchasesOutApp(Purchase purchase);

        /**
         * Receives plain text messages from consumeAllPurchases when it cannot consume anything.
         */
        void onNotify(Object obj);
    }

    /**
     * Reads the personalization switch from remote config; only the exact string "1" turns it on,
     * and a missing config or any exception leaves it false.
     */
    public boolean isGooglePayPersonalizationOpen() {
        boolean isOpen = false;
        try {
            String appPersonalizationSwitch = ConfigService.getService().getConfigInfo().getGooglePlayPayConfig().getOpenPersonalizationSwitch();
            if ("1".equals(appPersonalizationSwitch)) {
                isOpen = true;
            }
        } catch (Exception e) {
            MLog.e("isGooglePayPersonalizationOpen_error:", e);
        }
        return isOpen;
    }

    /**
     * Posts a pay notification on MBus. Its message is the localized failure text with the error
     * code appended, for example ending in "(-303)", and its bundle is the caller's bundle or a
     * new one. Errors while posting are only logged.
     */
    private void failNotify(String errorCode, Bundle bundle) {
        try {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("productId", mDeveloperPayload);
            if (mOrder != null) {
                bundle.putString("userId", mOrder.getUserId());
            }

            PayCommunicateDataBean payCommunicateDataBean = new PayCommunicateDataBean();
            payCommunicateDataBean.setStatus("2");
            payCommunicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + errorCode);
            payCommunicateDataBean.setDataBundle(bundle);
            payCommunicateDataBean.setActionType(PayConstant.ACTION_PAY_NOTIFY);
            MBus.getDefault().post(payCommunicateDataBean);
        } catch (Exception e) {
            MLog.e("failNotify:", e);
        }
    }
}
