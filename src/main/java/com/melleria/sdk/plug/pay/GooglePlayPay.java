/*
 * Runs in-app purchases through the Play Billing library on behalf of a game. The game calls pay,
 * which parses its parameters, checks local order files for an unfinished order of the same
 * product, queries the product and asks SeaOrderManager to create a server order. A
 * PayCommunicateDataBean event with action type "1" then launches the purchase flow through
 * BillingManager. The billing listener writes purchase data into the local order file, consumes
 * the purchase and notifies the server; the file is deleted on "done" or handed to
 * LostOrderManager for retries. Results reach the game as JSON through the stored OptCallBack,
 * while two CountDownTimers and a tips dialog cover purchases that get no reply.
 */
package com.melleria.sdk.plug.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melleria.base.constant.ResId;
import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.GooglePlayPayConfig;
import com.melleria.sdk.bean.GlobalNotifyBean;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.plug.pay.data.OrderBean;
import com.melleria.sdk.plug.pay.data.OrderTask;
import com.melleria.sdk.plug.pay.data.PayBackBean;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.plug.pay.manager.BillingManager;
import com.melleria.sdk.plug.pay.manager.LostOrderManager;
import com.melleria.sdk.plug.pay.manager.PayConstant;
import com.melleria.sdk.plug.pay.manager.SeaOrderManager;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.eventbus.Subscribe;
import com.pellarix.framework.eventbus.ThreadMode;
import com.pellarix.framework.kv.MKV;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GooglePlayPay {
    /**
     * Set by an accepted pay call and cleared by init, payFailNotify and payNotifyGame. Together
     * with mLastPayTime it drops repeated pay calls that arrive within mOrderTimeout.
     */
    private boolean isPaying;
    /**
     * Epoch milliseconds of the last pay call that got through the repeat check.
     */
    private long mLastPayTime = 0;
    /**
     * Built once by initBillingService; every query, launch and consume in this class goes through
     * it.
     */
    private BillingManager mBillingManager;
    private Activity mActivity;
    /**
     * Last non-null callback handed to pay. Every result from payFailNotify and payNotifyGame goes
     * to it, including results for events that pay did not start.
     */
    private OptCallBack mPayCallBack;
    /**
     * Kept so that closeLoading(false) can close the no-response dialog once a billing reply
     * finally arrives.
     */
    private OverseaTipsDialog mPayNoResponseTipDialog;

    private String mGame;
    private String mChannelNo;
    /**
     * Started by showLoading(TAG_WAIT) after a purchase flow is launched; when it finishes without
     * a billing reply, the no-response dialog appears.
     */
    private CountDownTimer mWaitCountDownTimer;
    /**
     * Started by the dialog's retry button; its fixed 15 s run ends the same way as the wait
     * timer.
     */
    private CountDownTimer mRetryCountDownTimer;

    /**
     * The showLoading tags: "1" selects the wait timer, and any other value selects the retry
     * timer.
     */
    private final String TAG_WAIT = "1";
    private final String TAG_RETRY = "2";
    /**
     * Written from timer and billing callbacks, hence volatile. true makes closeLoading show the
     * no-response dialog, and false makes it close the dialog.
     */
    private volatile boolean isNoRes = false;
    /**
     * true while a timer may be running; closeLoading only cancels the timers while this is set.
     */
    private volatile boolean mIsShowedLoading = false;
    /**
     * Wait-timer length in milliseconds. init replaces it with getGooglePayWaitTime() before the
     * timer is built.
     */
    private int mWaitTime = PayConstant.GOOGLE_PAY_WAIT_TIME;//默认1.5分钟
    private GooglePlayPayConfig mGooglePlayPayConfig;
    /**
     * Set to channel_game_order.txt from mChannelNo and mGame each time outAppPayNotify2Server
     * runs.
     */
    protected String mOutOrderSaveFileName;
    /**
     * Order number of the latest launch or out-of-app event. The no-response dialog reports and
     * the doChannelPay failure bundle use it.
     */
    private String mLeitingNo;
    /**
     * Per-user order directory set by doSdkPay; it stays empty until the first doSdkPay.
     */
    private String mOrderDirPath = "";
    /**
     * Product of the latest pay or launch, used in every PayFail and no-response report.
     */
    private String mProductId = "";
    /**
     * Repeat-call window in milliseconds; pay drops a call only when isPaying is still true and
     * less than this has passed.
     */
    protected int mOrderTimeout = 2000;//点击支付超时时间

    /**
     * Registers on the bus first so that onEvent receives PayCommunicateDataBean posts, then reads
     * config and builds the timers, then creates the billing manager.
     */
    public GooglePlayPay(Activity act) {
        this.mActivity = act;
        MBus.getDefault().register(this);
        init();
        initBillingService();
    }

    public void onConfigurationChanged(Configuration newConfig) {
          // initBillingService returns at once when a manager exists, so after the first setup a
          // configuration change does not rebuild anything.
          initBillingService();
    }

    public void onDestroy() {
        // Turns off the lost-order task before billing is released, so that the task stops calling
        // into the destroyed manager.
        LostOrderManager.getInstance().setSwitch(false);
        if( mBillingManager != null){
            mBillingManager.onDestroy();
        }
        // The timers are cancelled and dropped; init would build fresh ones only if it ran again.
        if (mWaitCountDownTimer != null) {
            mWaitCountDownTimer.cancel();
            mWaitCountDownTimer = null;
        }
        if (mRetryCountDownTimer != null) {
            mRetryCountDownTimer.cancel();
            mRetryCountDownTimer = null;
        }
    }

    /**
     * Maps the action type to work: "1" launches the purchase flow, "2" settles an out-of-app
     * purchase and "4" passes a result to the game. Any other type leaves switch_flag at -1 and is
     * ignored. A null type makes the string switch throw NullPointerException, which the outer
     * catch logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayCommunicateDataBean data) {
        try {
            String actType = data.getActionType();
            int switch_flag = -1;
            switch (actType) {
                case "1":
                    switch_flag = 0;
                    break;
                case "2":
                    switch_flag = 1;
                    break;
                case "4":
                    switch_flag = 2;
                    break;
            }

            switch (switch_flag) {
                case 0:
                    doChannelPay(data.getDataBundle());
                    break;
                case 1:
                    try {
                        Bundle outAppPayData = data.getDataBundle();
                        // The bundle must carry leitingNo and productId. productId selects the
                        // stored purchase under "google_outapp_order_" + productId.
                        String leitingNo = outAppPayData.getString("leitingNo");
                        String productId = outAppPayData.getString("productId");
                        mLeitingNo = leitingNo;
                        outAppPayNotify2Server(productId, leitingNo);
                    } catch (Exception e) {
                        MLog.e("GooglePlayPay_ACTION_DO_OUT_APP_PAY_error:", e);
                    }
                    break;
                case 2:
                    // A status of "10003" also shows the ban dialog, and the result still goes to
                    // the game afterwards.
                    if ("10003".equals(data.getStatus())) {
                        showBanTipsDialog();
                    }
                    payNotifyGame(data, null);
                    break;

            }

        } catch (Exception e) {
            MLog.e("GooglePlayPay_onEvent_error:", e);
        }
    }

    /**
     * Example: isPaying is true and the last accepted call was at t=1000. A call at t=2500 gives
     * 1500 < 2000, so it is dropped with no callback. A call at t=3200 gives 2200 ≥ 2000, so it is
     * accepted and mLastPayTime becomes 3200. When isPaying is false, every call is accepted.
     */
    public void pay(OptCallBack optCallBack, String payParams) {
        MLog.d("游戏调用sdk的google pay接口");
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("gameParams", payParams);
        PayReportHelper.getInstance().chargeReport("GameLaunchSdkPay", "", "", null, customParams, "游戏调用sdk的google pay接口");
        long payTime = new Date().getTime();
        if (isPaying && payTime - mLastPayTime < mOrderTimeout) {
            MLog.e("短时间重复拉起支付");
            return;
        } else {
            mLastPayTime = payTime;
        }
        isPaying = true;
        // A null callback keeps the one from an earlier call, so results still go to the earlier
        // caller.
        if (optCallBack != null) {
            this.mPayCallBack = optCallBack;
        }
        doSdkPay(payParams);
    }

    /**
     * Answers the game with JSON of the form {status, message, data}. Status "1" carries a list of
     * product maps; status "2" carries an empty list and codes -101 to -104. Parse errors and
     * setup errors (-105) go to onError instead of onComplete.
     */
    public void getProductDetails(OptCallBack gameCallback, String productIds) {
        try {
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("gameParams", productIds);
            PayReportHelper.getInstance().chargeReport("GetProductDetails", "", "", null, customParams, "游戏调用获取商品详情接口");
            // productIds must be a JSON array string such as ["a","b"]. Anything else throws
            // JSONException, which ends in the -105 branch.
            JSONArray productIdArry = new JSONArray(productIds);
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<> ();
            for (int i=0; i<productIdArry.length(); i++) {
                // Every id is queried as an INAPP product; optString gives "" for a non-string
                // entry.
                skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIdArry.optString(i)).setProductType(BillingClient.ProductType.INAPP).build());
            }
            mBillingManager.querySkuDetailsAsync(skuList, new ProductDetailsResponseListener() {
                // Checks are made in order: a null result gives -101, a non-OK code gives -102 and
                // an empty list gives -103. Each one reports, answers the game and returns, so
                // only an OK result with products reaches the formatting loop.
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    try {
                        if(billingResult == null){
                            //google play返回异常情况
                            Map<String, Object> infoMap = new HashMap<>();
                            infoMap.put("status", "2");
                            infoMap.put("message", "BillingResult is null[-101]");
                            infoMap.put("data", new ArrayList<>());

                            String result =  GsonUtil.gson().toJson(infoMap);
                            Map<String, Object> customParams = new HashMap<>();
                            customParams.put("gameParams", productIds);
                            customParams.put("result", result);
                            PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", billingResult, customParams, "获取商品信息失败[-101]");
                            if (gameCallback != null) {
                                gameCallback.onComplete(result);
                            }
                            return;
                        }

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            //BillingResultCode 异常情况
                            Map<String, Object> infoMap = new HashMap<>();
                            infoMap.put("status", "2");
                            // Example: code 3 with debug "x" gives message " [-102]code:[3];
                            // debugMessage[x] ".
                            String message = String.format(" [-102]code:[%s]; debugMessage[%s] ",billingResult.getResponseCode(), billingResult.getDebugMessage());
                            infoMap.put("message", message);
                            infoMap.put("data", new ArrayList<>());

                            String result = GsonUtil.gson().toJson(infoMap);
                            Map<String, Object> customParams = new HashMap<>();
                            customParams.put("gameParams", productIds);
                            customParams.put("result", result);
                            PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", billingResult, customParams, "获取商品信息失败[-102]");
                            if (gameCallback != null) {
                                gameCallback.onComplete(result);
                            }
                            return;
                        }

                        if (list == null || list.isEmpty()) {
                            //列表为null或为空
                            Map<String, Object> infoMap = new HashMap<>();
                            infoMap.put("status", "2");
                            infoMap.put("message", "[-103]ProductDetails list is null or empty:" + list);
                            infoMap.put("data", new ArrayList<>());

                            String result = GsonUtil.gson().toJson(infoMap);
                            Map<String, Object> customParams = new HashMap<>();
                            customParams.put("gameParams", productIds);
                            customParams.put("result", result);
                            PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", billingResult, customParams, "获取商品信息失败[-103]");
                            if (gameCallback != null) {
                                gameCallback.onComplete(result);
                            }
                            return;
                        }

                        // A product whose formatting fails yields an empty map and is skipped, so
                        // data can hold fewer entries than Play returned.
                        List<Map<String, Object>> dataList = new ArrayList<> ();
                        for (ProductDetails d : list) {
                            Map<String, Object> map = productDetailsFormat(d);
                            if(map != null && map.size() > 0){
                                dataList.add(map);
                            }
                        }
                        Map<String, Object> infoMap = new HashMap<>();
                        infoMap.put("status", "1");
                        infoMap.put("message", "success");
                        infoMap.put("data", dataList);
                        String result = GsonUtil.toJson(infoMap);
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("gameParams", productIds);
                        customParams.put("result", result);
                        PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", billingResult, customParams, "获取商品信息成功");
                        if (gameCallback != null) {
                            gameCallback.onComplete(result);
                        }

                    }catch (Exception e){
                        MLog.e("GooglePlayPay_getProductDetails_onProductDetailsResponse:", e);
                        // This JSON is built by hand so that the exception path needs no
                        // serializer. Unlike the other branches, status here is the number 2 and
                        // not the string "2".
                        String dataStr = "\"[-104]exception happened\"";
                        String result =  String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}","status","2","message",dataStr,"data","[]");
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("gameParams", productIds);
                        customParams.put("result", result);
                        PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", billingResult, customParams, "获取商品信息失败[-104]");
                        if (gameCallback != null) {
                            gameCallback.onComplete(result);
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Reached by a malformed productIds string or by a failure before the query is sent;
            // the game gets onError, not a JSON result.
            MLog.e("GooglePlay_getProductDetails_error:", e);
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("gameParams", productIds);
            customParams.put("result", "onError");
            PayReportHelper.getInstance().chargeReport("GetProductDetailsResult", "", "", null, customParams, "获取商品信息失败[-105]");
            if (gameCallback != null) {
                gameCallback.onError(e);
            }
        }
    }

    /**
     * Resets the repeat-call state and reloads game, channel and pay config. Each timer is only
     * built when null, so a later init keeps the existing timers along with the duration they were
     * built with.
     */
    public void init(){
        try {
            mLastPayTime = 0;
            isPaying = false;
            mOrderTimeout = 2000;
            mGame = ConfigService.getService().getGameInfo().getGame();
            mChannelNo = ConfigService.getService().getGameInfo().getChannel();
            mGooglePlayPayConfig =  ConfigService.getService().getConfigInfo().getGooglePlayPayConfig();
            mWaitTime = getGooglePayWaitTime();
            if (mWaitCountDownTimer == null) {
                // Ticks once a second only to stop itself when no activity is held. mActivity is
                // only assigned in the constructor.
                mWaitCountDownTimer = new CountDownTimer(mWaitTime, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (mActivity == null) {
                            if(mWaitCountDownTimer != null){
                                mWaitCountDownTimer.cancel();
                                mWaitCountDownTimer = null;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        MLog.d("WaitCountDownTimer onFinish ");
                        isNoRes = true;
                        closeLoading(isNoRes);
                    }

                };
            }

            if (mRetryCountDownTimer == null) {
                // Fixed at 15000 ms, regardless of config.
                mRetryCountDownTimer = new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (mActivity == null) {
                            if(mRetryCountDownTimer != null){
                                mRetryCountDownTimer.cancel();
                                mRetryCountDownTimer = null;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        MLog.d("RetryCountDownTimer onFinish");
                        isNoRes = true;
                        closeLoading(isNoRes);
                    }

                };
            }
        }catch (Exception e){
            MLog.e("GooglePlayPay_init_error:", e);
        }
    }

    /**
     * Posts a GlobalNotifyBean of type outAppPayNotify. Example: productId "a.rew" with a blank
     * order id gives {"cType":"outAppPayNotify","productId":"a.rew"}, because gpOrderId is only
     * added when it is not blank.
     */
    public void outAppPayNotifyGame(String productId, String gpOrderId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("cType", "outAppPayNotify");
        dataMap.put("productId", productId);
        if (PreCheck.isNoneBlank(gpOrderId)) {
            dataMap.put("gpOrderId", gpOrderId);
        }
        GlobalNotifyBean data = new GlobalNotifyBean();
        data.setcType("outAppPayNotify");
        data.setData(GsonUtil.gson().toJson(dataMap));
        MBus.getDefault().post(data);
    }

    private void doSdkPay(String payParams) {
        // Parses the game's parameters, starts lost-order handling, then either queues a locking
        // task for a pending order of the same product or goes straight to the product query and
        // server order.
        MLog.d("GooglePlayPay |"+" doSdkPay 进行SDK支付操作(下单)");
        try {
            final Map<String, Object> params = SeaOrderManager.getInstance().getPayForeignParams(mActivity, payParams);
            if (params == null || params.size() < 0) {
                // A null parse result is reported to the game as -101 and nothing else runs.
                MLog.e("充值失败：解析充值参数失败");
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("logMsg", "充值失败：解析充值参数失败");
                customParams.put("gameParams", payParams);
                payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-101)", null, customParams);
                return;
            }
            // String.valueOf of a missing key yields the text "null", so an absent sid builds a
            // directory named "null".
            final String productId = String.valueOf(params.get("productId"));
            final String userId = String.valueOf(params.get("sid"));
            this.mProductId = productId;
            // Example layout: filesDir/ltSeaOrder/game/channel/userId. Later file lookups in the
            // billing listener use this path.
            mOrderDirPath = getOrderDirPath(mActivity.getFilesDir().getAbsolutePath(), userId);
            // Untreated files are listed before the background task is started, so the lock check
            // looks at the orders present at the time of this call.
            final List<File> orderFiles = LostOrderManager.getInstance().getUntreatedOrderFiles(mOrderDirPath);

            startDealLostOrders(mOrderDirPath);

            boolean isLocked = false;
            //检查是否需要锁定订单(阻断购买操作)
            OrderTask orderTask = getNeedLockOrder(productId, mOrderDirPath, orderFiles);
            if (orderTask != null) {
                isLocked = true;
                orderTask.setCallBack(new SingleCall<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        MLog.d("GooglePlayPay | 处理锁单商品完成:"+ aBoolean);
                        // Closes the wait tip that getNeedLockOrder showed.
                        ProgressUtil.dismissPayTip();
                        // true lets the original purchase go on; false fails it with -102,
                        // carrying the game order fields.
                        if (aBoolean) {
                            queryProductAndOrder(productId, userId, params);
                        } else {
                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("productId", productId);
                            dataBundle.putString("gameOrderNo", String.valueOf(params.get("gameOrderNo")));
                            dataBundle.putString("currency", String.valueOf(params.get("currency")));
                            dataBundle.putString("money", String.valueOf(params.get("money")));
                            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-102)", dataBundle, null);
                        }
                    }
                });
                // Only LostOrderManager runs the task; until its callback fires, the game receives
                // nothing.
                LostOrderManager.getInstance().addTask(orderTask);
            }

            // Only when no pending order was found does the purchase go straight on.
            if (!isLocked) {
                //如果无需锁定订单, 则正常进行购买流程
                queryProductAndOrder(productId, userId, params);
            }

        } catch (Exception e) {
            MLog.e("GooglePlayPay_doSdkPay_error: ", e);
            // Any exception, such as a null activity, fails the purchase as -103 without order
            // fields.
            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-103)", null, null);
        }
    }

    private void doChannelPay(Bundle dataBundle) {
        // The order file is saved before the flow is launched, so that the billing listener can
        // find productId.json in mOrderDirPath when a purchase comes back without orderInfo.
        MLog.d("GooglePlayPay_doChannelPay");
        String productId = "";
        try {
            String leitingNo = dataBundle.getString("leitingNo");
            this.mLeitingNo = leitingNo;
            productId = dataBundle.getString("productId");
            String userId = dataBundle.getString("userId");
            this.mProductId = productId;
            PayReportHelper.getInstance().chargeReport("LaunchGooglePay", leitingNo, productId, null, null, "拉起谷歌充值 userId=" + userId);

            OrderBean orderInfo = new OrderBean();
            orderInfo.setProductId(productId);
            orderInfo.setProductType(BillingClient.ProductType.INAPP);
            orderInfo.setLeitingNo(leitingNo);
            orderInfo.setUserId(userId);

            LostOrderManager.getInstance().saveOrder(mOrderDirPath, orderInfo);

            mBillingManager.initiatePurchaseFlow(productId, BillingClient.ProductType.INAPP, userId, leitingNo, orderInfo);

            // Loading and the wait timer only start once the launch call has returned without
            // throwing.
            this.showLoading(TAG_WAIT);
        } catch (Exception e) {
            MLog.e("GooglePlayPay_doChannelPay_error: ", e);
            // productId is still "" if reading the bundle failed before it was assigned.
            Bundle extraData = new Bundle();
            extraData.putString("productId", productId);
            extraData.putString("leitingNo", mLeitingNo);
            PayReportHelper.getInstance().chargeReport("LaunchGooglePayException", mLeitingNo, productId, null, null, "拉起谷歌充值 异常信息:" + e.getMessage());
            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-104)", extraData, null);
        }
    }

    public void outAppPayNotify2Server(String productId, String leitingNo) {
        // Example: channel "c" and game "g" give "c_g_order.txt".
        mOutOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
        Bundle extraData = new Bundle();
        extraData.putString("productId", productId);
        extraData.putString("leitingNo", leitingNo);
        try {
            // The JSON was stored by onPurchasesOutApp. A missing key returns "", and Gson turns
            // "" into null, which gives the "out purchase data null" failure.
            String purchaseJson = MKV.defaultMKV().getString("google_outapp_order_"+productId, "");
            Purchase purchase = GsonUtil.gson().fromJson(purchaseJson, Purchase.class);
            if (purchase == null) {
                MLog.e("GooglePlayPay | purchase == null-0330");
                payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(out purchase data null)",extraData, null);
                return;
            }
            String dataSignature = purchase.getSignature();
            String purchaseData = purchase.getOriginalJson();
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // The token is the lowercase MD5 of leitingNo, signature and PayConstant.G_1, in
                // that order. The signature is URL-encoded as UTF-8 for the request, and the
                // purchase JSON is embedded unquoted in payLoad because it is already an object.
                String token = MD5Util.getMD5(leitingNo + dataSignature + PayConstant.G_1).toLowerCase();
                String encodedSign = URLEncoder.encode(dataSignature, "UTF-8");
                String payLoad = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData, encodedSign);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("data", purchaseData);
                paramsMap.put("sign", encodedSign);
                paramsMap.put("developerPayload", leitingNo);
                paramsMap.put("token", token);
                // No completion callback is given, so no local order file is deleted or queued
                // from this path.
                SeaOrderManager.getInstance().seaGooglePayNotifyToServer(false, leitingNo, productId, paramsMap, payLoad, PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES, null);
            } else {
                payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(out purchase state "+purchase.getPurchaseState()+")",extraData, null);
            }
            //消耗商品
            mBillingManager.consumeAsync(purchase.getPurchaseToken());
            MKV.defaultMKV().putString("google_outapp_order_"+productId, "");
        }catch (Exception e){
            MLog.e(e);
            // Any failure, including URL-encoding errors, reports the "(exception happened : out)"
            // message with productId and leitingNo.
            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(exception happened : out)",extraData, null);
        }
    }

    /**
     *拉起支付-订单判断/进行中 -> 查询商品 -> 下单(创单)
     * @param productId 商品ID
     * @param userId 用户SEAID
     * @param params 支付参数
     */
    private void queryProductAndOrder(final String productId, final String userId, final Map<String, Object> params) {
        // Queries only this product as INAPP. An OK result with at least one product goes on to
        // server order creation; a bad or null result fails as -105, an empty list as -106 and a
        // thrown exception as -107.
        MLog.d("GooglePlayPay |"+" 查询商品信息并下单");
        try {
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<> ();
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
            mBillingManager.querySkuDetailsAsync(skuList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // The bundle is built before the result is checked so that both failure
                    // branches report the game order, currency and money. Missing keys appear as
                    // the text "null".
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("productId", productId);
                    dataBundle.putString("gameOrderNo", String.valueOf(params.get("gameOrderNo")));
                    dataBundle.putString("currency", String.valueOf(params.get("currency")));
                    dataBundle.putString("money", String.valueOf(params.get("money")));
                    if ( (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)) {
                        if (list != null && list.size() >= 1) {
                            Bundle extraData = new Bundle();
                            extraData.putString("productId", productId);
                            extraData.putString("userId", userId);
                            // isOutAppPay is passed as text, so a missing value becomes "null".
                            extraData.putString("isOutAppPay", String.valueOf(params.get("isOutAppPay")));
                            SeaOrderManager.getInstance().generateGoogleOrder(mActivity, params, extraData);

                        } else {
                            MLog.e("查询商品信息失败：谷歌返回列表为空");
                            Map<String, Object> customParams = new HashMap<>();
                            customParams.put("logMsg", "查询商品信息失败：谷歌返回列表为空");
                            customParams.put("gameParams", GsonUtil.toJson(params));
                            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-106)", dataBundle, customParams);
                        }

                    } else {
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("logMsg", "查询商品信息失败：billingResult=" + billingResult);
                        customParams.put("gameParams", GsonUtil.toJson(params));
                        payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-105)", dataBundle, customParams);
                    }
                }
            });
        } catch (Exception e) {
            MLog.e("GooglePlayPay_queryProductAndOrder_error:", e);
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("logMsg", "查询商品信息失败：异常 " + e.getMessage());
            customParams.put("gameParams", GsonUtil.toJson(params));
            payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-107)", null, customParams);
        }
    }

    private void initBillingService(){
        // Guard that makes this a one-time setup; the listener below handles every billing result
        // for the lifetime of the manager.
        if(mBillingManager != null){
            return;
        }
        mBillingManager = new BillingManager(mActivity, new BillingManager.BillingUpdatesListener() {

            // Only logs; pay and product queries do not wait for this before using the manager.
            @Override
            public void onBillingClientSetupFinished() {
                MLog.d("google service 连接完成");
            }

            // Any consume reply means billing has answered, so loading and the no-response dialog
            // are closed first. For in-app purchases, OK or ITEM_NOT_OWNED stores the purchase in
            // the order file and notifies the server; any other code fails with -110.
            @Override
            public void onConsumeFinished(BillingResult billingResult, String purchaseToken, Purchase purchase, OrderBean orderInfo, String errorMsg) {
                isNoRes = false;
                closeLoading(isNoRes);
                String productId = "";
                String leitingNo2 = "";
                if (orderInfo != null) {
                    leitingNo2 = orderInfo.getLeitingNo();
                    productId = orderInfo.getProductId();
                }
                PayReportHelper.getInstance().chargeReport("GoogleConsumeResult", leitingNo2, productId, billingResult, null, errorMsg);
                // The out-of-app consume hands no purchase; outAppPayNotify2Server's notify answers the game.
                if (purchase == null) {
                    return;
                }

                // A null result fails with -108 and carries the order in the report.
                if (billingResult == null) {
                    Map<String, Object> customParams = new HashMap<>();
                    customParams.put("orderInfo", orderInfo);
                    customParams.put("billingResult", billingResult);
                    payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-108)", null, customParams);
                    return;
                }
                // ITEM_NOT_OWNED is handled like OK here, so the server is still notified for that
                // purchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    if (purchase != null) {
                        try {
                            // When billing hands back no order, it is rebuilt from productId.json
                            // in mOrderDirPath, which is the name doChannelPay saved it under.
                            if (orderInfo == null) {
                                Map<String, Object> rstMap = MapUtil.getInstance().getMapParams(purchase.getOriginalJson());
                                productId = String.valueOf(rstMap.get("productId"));
                                String orderFileName = productId + ".json";
                                String orderData = FileUtil.loadDataWithPath(String.format("%s/%s", mOrderDirPath, orderFileName));
                                if (!PreCheck.isAnyBlankOrNull(orderData)) {
                                    orderInfo = GsonUtil.fromJson(orderData, new TypeToken<OrderBean>() {
                                    }.getType());
                                }

                            }
                            // Purchase data and signature are written to the order file before the
                            // server call, so that a retry from the file has what it needs.
                            if (orderInfo != null) {
                                orderInfo.setGooglePurchaseData(purchase.getOriginalJson());
                                orderInfo.setGoogleDataSignature(purchase.getSignature());
                                LostOrderManager.getInstance().saveOrder(mOrderDirPath, orderInfo);
                            }
                        } catch (Exception e) {
                            MLog.e("GooglePlayPay_onConsumeFinished_OKorITEM_NOT_OWNED 刷新订单状态:", e);
                        }
                    }
                    try {
                        String dataSignature = purchase.getSignature();
                        String purchaseDataJson = purchase.getOriginalJson();

                        // leitingNo2 was read before any order recovery above, so an order rebuilt
                        // from file does not change the token or developerPayload.
                        final String token = MD5Util.getMD5(leitingNo2 + dataSignature + PayConstant.G_1).toLowerCase();
                        final String encodedSign = URLEncoder.encode(dataSignature, "UTF-8");
                        String payLoad = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseDataJson, encodedSign);
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("data", purchaseDataJson);
                        paramsMap.put("sign", encodedSign);
                        paramsMap.put("developerPayload", leitingNo2);
                        paramsMap.put("token", token);
                        final OrderBean finalOrderInfo = orderInfo;

                        SeaOrderManager.getInstance().seaGooglePayNotifyToServer(false, leitingNo2, productId, paramsMap, payLoad, PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES, new SingleCall<String>() {
                                    @Override
                                    public void call(String s) {
                                        try {
                                            // Only "done" counts as delivered; every other reply
                                            // turns the order into a retry task.
                                            if ("done".equals(s)) {
                                                //通知sea, 告知发货完成, 从本地删除订单
                                                if (finalOrderInfo != null) {
                                                    // The directory is rebuilt from the order's own
                                                    // userId and not from mOrderDirPath, so the file
                                                    // removed is the one under that order's account.
                                                    String orderDir = getOrderDirPath(mActivity.getFilesDir().getAbsolutePath(), finalOrderInfo.getUserId());
                                                    LostOrderManager.getInstance().deleteOrder(orderDir, finalOrderInfo);
                                                }
                                            } else {
                                                if(finalOrderInfo != null){
                                                    String orderDir = getOrderDirPath(mActivity.getFilesDir().getAbsolutePath(), finalOrderInfo.getUserId());
                                                    // The retry task gets the default fail count and the
                                                    // productId.json file name that the lookups above
                                                    // also use.
                                                    OrderTask oTask =  new OrderTask();
                                                    oTask.setOrderInfo(finalOrderInfo);
                                                    oTask.setFailTimes(LostOrderManager.DEFAULT_FAIL_TIMES);
                                                    oTask.setFileDirPath(orderDir);
                                                    oTask.setFileName(finalOrderInfo.getProductId() + ".json");
                                                    oTask.setIsNewTask(true);
                                                    LostOrderManager.getInstance().addTask(oTask);
                                                }
                                            }

                                        }catch (Exception e){
                                            MLog.e("GooglePlayPay_seaGooglePayNotifyToServer_call:", e);
                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                        // Reached by signing or encoding errors before the server call; the game
                        // gets -109 and the order file stays as it was.
                        MLog.e("GooglePlayPay_onConsumeFinished_sign:", e);
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("logMsg", "GooglePlayPay_onConsumeFinished_sign : " + e.getMessage());
                        payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-109)", null, customParams);
                    }
                } else {
                    Map<String, Object> customParams = new HashMap<>();
                    customParams.put("logMsg", "消耗失败");
                    payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-110)", null, customParams);
                }
            }

            // Closes loading first, because any purchase reply means billing has answered.
            // leitingNo is the developer payload, or the order's own number when the payload is
            // blank, and it labels every report and failure below.
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list, String developerPayload, OrderBean orderInfo, String errorMsg) {
                isNoRes = false;
                closeLoading(isNoRes);
                Bundle dataBundle = new Bundle();
                String productId = "";
                String leitingNo = developerPayload;
                if (orderInfo != null) {
                    productId = orderInfo.getProductId();
                    leitingNo = PreCheck.isAnyBlankOrNull(developerPayload) ? orderInfo.getLeitingNo() : developerPayload;
                }
                dataBundle.putString("productId", productId);
                dataBundle.putString("leitingNo", leitingNo);
                PayReportHelper.getInstance().chargeReport("PurchasesUpdated", leitingNo, productId, billingResult, null, errorMsg);
                if (billingResult == null) {
                    Map<String, Object> customParams = new HashMap<>();
                    customParams.put("orderInfo", orderInfo);
                    customParams.put("billingResult", billingResult);
                    payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-111)", dataBundle, customParams);
                    return;
                }
                // OK with a null list checks for purchases made outside the app instead of
                // failing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        if (list == null) {
                            mBillingManager.checkOutAppPurchase();
                        } else {
                            for (Purchase purchase : list) {

                                // The first out-of-app purchase returns from the whole callback,
                                // so any purchases after it in the list are not handled here.
                                if (onPurchasesOutApp(purchase)) {
                                    return;
                                }

                                if (purchase != null) {
                                    // Recovery from productId.json works as in onConsumeFinished;
                                    // a failure there is only logged, and the loop continues with
                                    // a null order.
                                    if (orderInfo == null) {
                                        try {
                                            Map<String, Object> rstMap = MapUtil.getInstance().getMapParams(purchase.getOriginalJson());
                                            productId = String.valueOf(rstMap.get("productId"));
                                            String orderFileName = productId + ".json";
                                            String orderData = FileUtil.loadDataWithPath(String.format("%s/%s", mOrderDirPath, orderFileName));
                                            if (!PreCheck.isAnyBlankOrNull(orderData)) {
                                                orderInfo = GsonUtil.gson().fromJson(orderData, new TypeToken<OrderBean>() {
                                                }.getType());
                                            }
                                        } catch (Exception e) {
                                            MLog.e(e);
                                        }
                                    }
                                    if (orderInfo != null) {
                                        orderInfo.setGooglePurchaseData(purchase.getOriginalJson());
                                        orderInfo.setGoogleDataSignature(purchase.getSignature());
                                        LostOrderManager.getInstance().saveOrder(mOrderDirPath, orderInfo);
                                    }
                                    // Only PURCHASED items are consumed. Other states such as
                                    // pending fail with -112, using the order's own productId and
                                    // leitingNo when an order is known.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        mBillingManager.consumeAsync(purchase, orderInfo, null);
                                    } else {
                                        Map<String, Object> customParams = new HashMap<>();
                                        customParams.put("orderInfo", orderInfo);
                                        customParams.put("billingResult", billingResult);
                                        customParams.put("logMsg", "purchaseState=" + purchase.getPurchaseState());
                                        if (orderInfo != null) {
                                            dataBundle.putString("productId", orderInfo.getProductId());
                                            dataBundle.putString("leitingNo", orderInfo.getLeitingNo());
                                        }
                                        payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-112)", dataBundle, customParams);
                                    }
                                } else {
                                    Map<String, Object> customParams = new HashMap<>();
                                    customParams.put("orderInfo", orderInfo);
                                    customParams.put("billingResult", billingResult);
                                    customParams.put("logMsg", "purchase为空");
                                    payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-113)", dataBundle, customParams);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MLog.e("GooglePlayPay_onPurchasesUpdated_OK_error:", e);
                        PayReportHelper.getInstance().chargeReport("PurchasesUpdatedException", developerPayload, productId, billingResult, null, "OK CODE 回调处理发生异常：" + e.getMessage());
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("orderInfo", orderInfo);
                        customParams.put("billingResult", billingResult);
                        customParams.put("logMsg", "GooglePlayPay_onPurchasesUpdated_OK_Exception:" + e.getMessage());
                        payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-114)", null, customParams);
                    }
                } else {
                    try {
                        String errorMessage = "";
                        // An errorMsg of "1" adds "(launch pay fail)" to the message shown and
                        // reported.
                        if ("1".equals(errorMsg)) {
                            errorMessage = "(launch pay fail)";
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            //如果是Google异常商品，走这里消耗？待定
                            mBillingManager.consumeAllPurchases(BillingClient.ProductType.INAPP, orderInfo);
                            return;
                        }
                        // Every other failure deletes the saved order, so it is not retried later
                        // as lost.
                        LostOrderManager.getInstance().deleteOrder(mOrderDirPath, orderInfo);
                        // Example: response code 1 with an empty debug message gives "<fail
                        // text>:1,".
                        final String failMsg = SeaResUtil.getString("lt_android_pay_fail_msg") + ":" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + errorMessage;
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, failMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("orderInfo", orderInfo);
                        customParams.put("billingResult", billingResult);
                        // Only USER_CANCELED sets userCancel, which makes payFailNotify label the
                        // report as a cancel.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            customParams.put("userCancel", "1");
                        }
                        payFailNotify(failMsg, dataBundle, customParams);
                    } catch (Exception e) {
                        MLog.e("GooglePlayPay_onPurchasesUpdated_error: ", e);
                        PayReportHelper.getInstance().chargeReport("PurchasesUpdatedException", developerPayload, productId, billingResult, null, "回调处理发生异常：" + e.getMessage());
                        Map<String, Object> customParams = new HashMap<>();
                        customParams.put("orderInfo", orderInfo);
                        customParams.put("billingResult", billingResult);
                        customParams.put("logMsg", "GooglePlayPay_onPurchasesUpdated_error: " + e.getMessage());
                        payFailNotify(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-115)", dataBundle, customParams);
                    }
                }
            }

            // true means the purchase was taken as out-of-app and stops normal handling. The
            // suffix runs from the last "." through the end: "gold.100.rew" gives ".rew" and
            // matches, while "gold.rew2" gives ".rew2" and "gold" has no dot, so both return
            // false. A missing productId throws in contains, the catch logs it, and the method
            // returns false.
            @Override
            public boolean onPurchasesOutApp(Purchase purchase) {
                if (purchase != null) {
                    try {
                        Map<String, String> result = new Gson().fromJson(purchase.getOriginalJson(), Map.class);
                        if (result != null && result.size() > 0) {
                            String productId = result.get("productId");
                            if (!productId.contains(".")) {
                                return false;
                            }
                            String temp_suffix = productId.substring(productId.lastIndexOf("."));
                            if (temp_suffix != null && temp_suffix.length() > 1 && temp_suffix.equals(".rew")) {
                                MLog.d("=========================>>>检测到有积分商品： " + purchase.getOriginalJson());
                                // Stored under the product id so that outAppPayNotify2Server can
                                // load it when the game later sends action type "2" for the same
                                // product.
                                MKV.defaultMKV().putString("google_outapp_order_"+productId, GsonUtil.gson().toJson(purchase));
                                outAppPayNotifyGame(productId, purchase.getOrderId());
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        MLog.e("GooglePlayPay_onPurchasesOutApp_error:", e);
                    }
                }
                return false;
            }

            // Example: fail text "Pay failed" with o = 3 gives "Pay failed [3] ". The whole text
            // passes through String.format, so a "%" in the fail text throws and the plain text is
            // used instead.
            @Override
            public void onNotify(Object o) {
                String payFailStr = SeaResUtil.getString("lt_android_pay_fail_msg");
                try {
                    payFailStr = String.format(payFailStr + " [%s] ", o);
                } catch (Exception e) {
                    MLog.e("GooglePlayPay_onNotify_error:", e);
                }
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("logMsg", payFailStr);
                payFailNotify(payFailStr, null, customParams);
            }
        });

    }

    /**
     * 处理结果将Data转换为map返回
     */
    private Map<String, Object> productDetailsFormat(ProductDetails d){
        // Reads the one-time offer only. A product without one-time offer details throws, returns
        // an empty map, and is dropped by getProductDetails. price_amount_micros is the price
        // times 1,000,000, so 1990000 means 1.99. skuDetailsToken is always "".
        try {
            String sku = d.getProductId();
            String productType = d.getProductType();
            String title = d.getTitle();
            String name = d.getName();
            String description = d.getDescription();

            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = d.getOneTimePurchaseOfferDetails();
            String price = oneTimePurchaseOfferDetails.getFormattedPrice();
            long price_amount_micros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
            String price_currency_code = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

            Map<String, Object> data = new HashMap<>();
            data.put("productId", sku);
            data.put("type", productType);
            data.put("title", title);
            data.put("name", name);
            data.put("description", description);
            data.put("price", price);
            data.put("price_amount_micros", price_amount_micros);
            data.put("price_currency_code", price_currency_code);
            data.put("skuDetailsToken", "");

            return data;
        }catch (Exception e){
            MLog.e("GooglePlayPay_productDetailsFormat_error:", e);
            return new HashMap<>();
        }

    }
    /**
     * 展示loading
     *
     * @param waitType type == 1, 充值等待最大时间, type == 2, 充值确认最大时间
     */
    private void showLoading(String waitType) {
        // Sets the flag before starting a timer so that closeLoading knows to cancel it.
        mIsShowedLoading = true;
        ProgressUtil.showTip(mActivity, null);
        if (waitType.equals(TAG_WAIT)) {
            if (mWaitCountDownTimer != null) {
                mWaitCountDownTimer.start();
            }
        } else {
            if (mRetryCountDownTimer != null) {
                mRetryCountDownTimer.start();
            }
        }
    }

    /**
     * 关闭loading
     *
     * @param isNoRes 是否是无响应
     */
    private void closeLoading(final boolean isNoRes) {
        // The dismiss is posted to the UI thread because billing and timer callbacks call this
        // method. Timers are cancelled even when one of them just finished and called in.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.dismiss();
                }
            });
        }
        if (mIsShowedLoading) {
            if (mWaitCountDownTimer != null) {
                mWaitCountDownTimer.cancel();
            }
            if (mRetryCountDownTimer != null) {
                mRetryCountDownTimer.cancel();
            }
            mIsShowedLoading = false;
        }
        if (isNoRes) {
            showTipsDialog();
        } else {
            closeTipsDialog();
        }
    }

    /**
     * 显示充值无响应弹窗
     */
    private void showTipsDialog() {
        // Three actions: the content link opens the CSPlugin service center, the left button sends
        // the "finished" text to the game as a failure result, and the right button shows loading
        // again and starts the 15 s retry timer. Each action reports first with the current
        // leitingNo and productId.
        mPayNoResponseTipDialog = OverseaShowTipDialogManager.getInstance().showGpPayNoResponseTipDialog(mActivity, new OverseaShowTipDialogManager.DAddTextClickListener() {
            @Override
            public boolean onClickContent() {
                PayReportHelper.getInstance().noResReport(mActivity, "NoRes_Helper", mLeitingNo, mProductId);
                PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                return false;
            }

            @Override
            public boolean left() {
                PayReportHelper.getInstance().noResReport(mActivity, "NoRes_Finished", mLeitingNo, mProductId);
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("logMsg", "充值无响应弹窗:点击已完成");
                payFailNotify(SeaResUtil.getString("lt_pay_common_finished"), null, customParams);
                return false;
            }

            @Override
            public boolean right() {
                PayReportHelper.getInstance().noResReport(mActivity, "NoRes_Retry", mLeitingNo, mProductId);
                showLoading(TAG_RETRY);
                return false;
            }
        });
    }

    /**
     * 封号提示框
     */
    private void showBanTipsDialog() {
        // The left button opens the CSPlugin service center; the right button does nothing beyond
        // what the dialog itself does.
        try {
            OverseaShowTipDialogManager.getInstance().showBanRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }catch (Exception e){
            MLog.e("GooglePlayPay_showBanTipsDialog_error", e);
        }
    }

    /**
     * 关闭充值无响应弹窗
     */
    private void closeTipsDialog() {
        // The reference is kept after back(), so a later close calls back() on the same dialog
        // again.
        if (mPayNoResponseTipDialog != null) {
            mPayNoResponseTipDialog.back();
        }
    }

    /**
     * 检查(本地订单表)是否需要锁定订单(阻断购买操作)
     */
    private OrderTask getNeedLockOrder(final String productId, final String fileDirPath, final List<File> orderFiles) {
        // Returns a locking task for the first file whose name contains productId and whose JSON
        // productId matches exactly. Example: for "gem1", a file "gem10.json" matches by name but
        // its JSON id "gem10" differs, so it is skipped. The wait tip falls back to the local
        // resource when the remote text is blank, and any error returns null, which lets the
        // purchase go on.
        try {
            if (orderFiles != null && orderFiles.size() > 0) {
                for (File file : orderFiles) {
                    if (file.getName().contains(productId)) {
                        String orderJson = FileUtil.loadDataWithPath(file.getAbsolutePath());
                        OrderBean orderInfo = GsonUtil.gson().fromJson(orderJson, new TypeToken<OrderBean>() {
                        }.getType());
                        if (orderInfo != null && productId.equals(orderInfo.getProductId())) {
                            try {
                                String waitTipMsg = SeaResUtil.getString("lt_android_wait_no_finish_order_msg");
                                if(PreCheck.isAnyBlank(waitTipMsg)){
                                    waitTipMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg);
                                }
                                ProgressUtil.showPayTip(mActivity, waitTipMsg);
                            }catch (Exception e){
                                MLog.e("GooglePlay_isNeedLockOrder_tips:", e);
                            }
                            OrderTask orderTask = new OrderTask();
                            orderTask.setOrderInfo(orderInfo);
                            orderTask.setFailTimes(LostOrderManager.DEFAULT_FAIL_TIMES);
                            orderTask.setFileName(file.getName());
                            orderTask.setFileDirPath(fileDirPath);
                            orderTask.setLocking(true);
                            orderTask.setIsNewTask(true);
                            return orderTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e("GooglePlayPay_isNeedLockOrder:", e);
        }
        return null;
    }

    //启动订单数据处理任务
    private void startDealLostOrders(String productDir) {
        // Guarded by the static running flag, so a second pay does not start a second task. The
        // argument is the per-user order directory.
        if (!LostOrderManager.isOrderTaskRunning) {
            LostOrderManager.getInstance().setContext(mActivity);
            LostOrderManager.getInstance().setSwitch(true);
            LostOrderManager.getInstance().startDealOrdersTask(mBillingManager, productDir);
        }
    }

    /**
     * 获取某个账号的主订单存放目录
     */
    private String getOrderDirPath(String dir, String userId) {
        // Example: dir "/files", game "g", channel "c", user "42" give "/files/ltSeaOrder/g/c/42".
        // The fallback builds the same string, and null parts appear as "null".
        try {
            return String.format("%s/%s/%s/%s/%s", dir, "ltSeaOrder", mGame, mChannelNo, userId);
        }catch (Exception e){
            MLog.e("GooglePlayPay_getOrderDirPath:", e);
            return dir + "/ltSeaOrder/" + mGame + "/" + mChannelNo + "/" + userId;
        }

    }

    /**
     * The config value is milliseconds as text; "120000" gives two minutes. A blank value, a
     * missing config or non-numeric text such as "2m" (which throws NumberFormatException) falls
     * back to the default.
     */
    private int getGooglePayWaitTime() {
        try {
            if (mGooglePlayPayConfig != null) {
                String payTimeStr = mGooglePlayPayConfig.getPayWaitTime();
                if (!PreCheck.isAnyBlankOrNull(payTimeStr)) {
                    return Integer.parseInt(payTimeStr);
                }
            }
            return PayConstant.GOOGLE_PAY_WAIT_TIME;
        } catch (Exception e) {
            MLog.e("GooglePlayPay_getGooglePayWaitTime():", e);
            return PayConstant.GOOGLE_PAY_WAIT_TIME;
        }
    }

    /**
     * 充值失败通知游戏
     *
     * @param resultMsg 失败信息
     * @param dataBundle 订单信息
     */
    private void payFailNotify(String resultMsg, Bundle dataBundle, Map<String, Object> customParams) {
        // Clears isPaying first, so the next pay is not held back by the repeat check. Both
        // progress tips are closed.
        isPaying = false;
        try{
            ProgressUtil.dismissPayTip();
            ProgressUtil.dismiss();
        }catch (Exception e){
            MLog.e(e);
        }

        String moneyValue = "";
        String currencyValue = "";
        String gameOrder = "";
        String leiting_order = "";
        PayBackBean payBack = new PayBackBean();
        payBack.setStatus("2");
        payBack.setResultMsg(resultMsg);
        // Without a bundle these stay ""; with one, a missing key gives null from getString.
        if (dataBundle != null) {
            currencyValue = dataBundle.getString("currency");
            gameOrder = dataBundle.getString("gameOrderNo");
            moneyValue = dataBundle.getString("money");
            leiting_order = dataBundle.getString("leitingNo");
        }
        payBack.setLeitingNo(leiting_order);
        payBack.setMoney(moneyValue);
        payBack.setCurrency(currencyValue);
        payBack.setGameOrder(gameOrder);

        Map<String, Object> data = new HashMap<>();
        data.put("status", "2");
        data.put("message", resultMsg);
        data.put("data", payBack);
        final String payBackJson = GsonUtil.toJson(data);

        Map<String, Object> reportParams = null;
        // A non-empty caller map is reused and callBackInfo is added to it, so the caller's own
        // map also gains that key.
        if(customParams == null || customParams.size() < 1) {
            reportParams = new HashMap<>();
        }else {
            reportParams = customParams;
        }

        String tipMsg = "Google充值失败";
        // Only a userCancel of "1" changes the report label to a cancel.
        if("1".equals(reportParams.get("userCancel"))){
            tipMsg = "取消充值";
        }

        reportParams.put("callBackInfo", payBackJson);
        PayReportHelper.getInstance().chargeReport("PayFail", leiting_order, mProductId, null, reportParams, tipMsg);

        if (mPayCallBack != null) {
            mPayCallBack.onComplete(payBackJson);
        }
    }

    /**
     * 充值回调通知游戏方
     *
     * @param data 数据
     */
    private void payNotifyGame(PayCommunicateDataBean data, Map<String, Object> customParams) {
        // Status "1" is a success: payBack gets the order fields, and a Pay_Success event is
        // posted before the game is answered. Any other non-blank status is passed through as it
        // stands, and a blank status becomes "2". Every non-success is also reported as PayFail.
        isPaying = false;
        try{
            ProgressUtil.dismissPayTip();
        }catch (Exception e){
            MLog.e(e);
        }

        String currencyValue = "";
        String gameOrderValue = "";
        String moneyValue = "";
        String leitingNoValue = "";

        String status = "2";
        PayBackBean payBack = new PayBackBean();
        String dataStatus = data.getStatus();
        String resultMsg = "";
        Bundle dataBundle = data.getDataBundle();
        if (dataBundle != null) {
            currencyValue = dataBundle.getString("currency");
            gameOrderValue = dataBundle.getString("gameOrderNo");
            moneyValue = dataBundle.getString("money");
            leitingNoValue = dataBundle.getString("leitingNo");
        }
        if ("1".equals(dataStatus)) {
            status = "1";
            resultMsg = SeaResUtil.getString("lt_android_pay_success_msg");
            payBack.setStatus("1");
            payBack.setLeitingNo(leitingNoValue);
            payBack.setMoney(moneyValue);
            payBack.setCurrency(currencyValue);
            payBack.setGameOrder(gameOrderValue);
            // Only a non-empty productId is set, so payBack leaves the field unset when the bundle
            // has none.
            String productId = dataBundle.getString("productId");
            if (productId != null && productId.length() > 0) {
                payBack.setProductId(productId);
            }
            MBusEvent<String> paySuccess = new MBusEvent<>();
            paySuccess.setMsgType("Pay_Success");
            paySuccess.setData(GsonUtil.toJson(payBack));
            // Posted on MBus so that other subscribers learn of the success apart from the game
            // callback.
            MBus.getDefault().post(paySuccess);
        } else if (!PreCheck.isAnyBlankOrNull(dataStatus)) {
            payBack.setStatus(dataStatus);
            status = dataStatus;
            resultMsg = data.getMessage();
        } else {
            payBack.setStatus("2");
            status = "2";
            resultMsg = data.getMessage();
        }
        payBack.setResultMsg(resultMsg);

        // Success is not reported here; only failures add callBackInfo and send a PayFail report.
        if (!"1".equals(dataStatus)) {
            if(customParams == null || customParams.size() < 1) {
                customParams = new HashMap<>();
            }
            customParams.put("callBackInfo", GsonUtil.gson().toJson(payBack));
            PayReportHelper.getInstance().chargeReport("PayFail", leitingNoValue, mProductId, null, customParams, "Google充值失败(2)");
        }

        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("status", status);
        infoMap.put("message", resultMsg);
        infoMap.put("data", payBack);
        String payBackJson = GsonUtil.toJson(infoMap);

        if (mPayCallBack != null) {
            mPayCallBack.onComplete(payBackJson);
        }
    }
}
