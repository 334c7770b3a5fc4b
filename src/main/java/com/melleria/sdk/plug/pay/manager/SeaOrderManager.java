/*
 * Builds overseas Google Play payment orders and reports their results over the MBus event bus.
 * getPayForeignParams turns a game's order JSON into a signed request map. generateGoogleOrder
 * gives that map to a SeaGooglePayThread, which posts it to the pay server and passes the reply to
 * dealOrderResponseData. A successful reply yields an order number, which is stored with its
 * parameters and posted with action type "1" or "2" so the payment can start. Afterwards
 * seaGooglePayNotifyToServer sends the purchase data to the server on a new thread with retries,
 * and dealNotifyResponseData turns the server status into a result bean with action type "4".
 */
package com.melleria.sdk.plug.pay.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.constant.BaseConstant;
import com.melleria.base.constant.ResId;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.SignUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.plug.pay.PayReportHelper;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.UriEncodeUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reached only through getInstance() because the constructor is private, so all callers share the
 * fields below; the per-order fields are overwritten by each new order.
 */
public class SeaOrderManager {


    /**
     * The anonymous holder's create() builds the manager, so the pay URL and the game and channel
     * values are read from ConfigService once, when the instance is built.
     */
    private static final Singleton<SeaOrderManager> SeaOrderManagerSingleton = new Singleton<SeaOrderManager>() {
        @Override
        public SeaOrderManager create() {
            return new SeaOrderManager();
        }
    };

    /**
     * 获取对像实例
     * @return
     */
    public static SeaOrderManager getInstance() {
        // Returns the instance kept by the holder above.
        return SeaOrderManagerSingleton.get();
    }

    /**
     * Set by generateGoogleOrder and used by both the order thread and the notify path to show the
     * loading tip, so the notify path uses whichever activity was stored last.
     */
    private Activity mActivity;
    /**
     * Overwritten by each call to getPayForeignParams; it holds the truncated integer amount as
     * text, for example "6" for money 6.99.
     */
    protected String mProductId;
    protected String mAmount;
    /**
     * Falls back to "HKD" when the game's order JSON has no currency.
     */
    private String mCurrency;

    /**
     * 支付URL 
     */
    protected String mPayOrderUrl;

    /**
     * 平台订单号 
     */
    protected String mLeitingNo;

    /**
     * 游戏下单时传过来的订单号 
     */
    protected String mGameOrderNo;

    /**
     * 平台订单号对应的下单参数，通知成功时按订单号取回
     */
    private final Map<String, Map> mOrderParams = Collections.synchronizedMap(new HashMap<String, Map>());

    /**
     * Computed lazily the first time getPayForeignParams runs and then reused for every later
     * order.
     */
    private String mApkSign;
    /**
     * -1 means not yet measured; any value below 1 makes getPayForeignParams ask ApkUtil again.
     */
    private int mApkSize = -1;
    /**
     * Field initializers run before the constructor body, so these two values are fixed for the
     * life of the single instance.
     */
    private String mGame = ConfigService.getService().getGameInfo().getGame();
    private String mChannelNo = ConfigService.getService().getGameInfo().getChannel();


    /**
     * 构造器
     */
    private SeaOrderManager() {
        // Any failure while walking the config chain is only logged, which leaves mPayOrderUrl
        // null so the fallback below applies.
        try {
            mPayOrderUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getPayUrl();
        } catch (Exception e) {
            MLog.e(e);
        }

        // Ensures that both the order request and the notify request have a base URL to which they
        // append their paths.
        if (PreCheck.isAnyBlankOrNull(mPayOrderUrl)) {
            mPayOrderUrl = "https://sdkoverseas.example";
        }
    }


    /**
     * 处理游戏封装支付参数(海外SDK用)
     *
     * @param context
     * @param orderParams
     * @return
     */
    public Map<String, Object> getPayForeignParams(Context context, String orderParams) {

        // This empty map only supplies the class handed to Gson below; it is then replaced by the
        // parsed result.
        Map<String, Object> dataMap = new HashMap<>();

        // 1 解析原始数据
        try {
            // Gson parses JSON numbers in a raw map as Double, which is why money is converted
            // through Double further down; malformed JSON throws and ends the method with null.
            dataMap = GsonUtil.gson().fromJson(orderParams, dataMap.getClass());

        } catch (Exception e) {
            MLog.e("SeaOrderManager_getPayForeignParams_error:", e);
            return null;
        }

        // Gson returns null for null or empty input, and that case also yields no parameters.
        if (dataMap == null) {
            MLog.e("封装游戏支付参数 | 原始数据解析失败");
            return null;
        }

        // The signature and size are cached on the singleton, so only the first order pays the
        // cost of reading the APK.
        if (PreCheck.isAnyBlankOrNull(this.mApkSign)) {
            this.mApkSign = ApkUtil.getApkFileSign(context);
        }

        if (this.mApkSize < 1) {
            this.mApkSize = ApkUtil.getApkSize(context);
        }


        // 初始化返回参数
        Map<String, Object> sendDataMap = new HashMap<String, Object>();

        try {
            String channelNo = mChannelNo;
            String game = mGame;
            sendDataMap.put("channelNo", channelNo);
            sendDataMap.put("game", game);
            sendDataMap.put("apkSign", this.mApkSign);
            sendDataMap.put("apkSize", this.mApkSize);

            // Gson hands back money 6.99 as a Double, which is printed as "6.99" and truncated by
            // intValue() to 6, so the server gets the whole-number amount 6. A missing money value
            // becomes the text "null", Double.valueOf throws, and the catch below returns null.
            int amount = Double.valueOf(String.valueOf(dataMap.get("money"))).intValue();
            mAmount = String.valueOf(amount);
            sendDataMap.put("amount", amount);

            // Any non-null currency value is stored as its text form; only a missing key gets the
            // default.
            if (dataMap.get("currency") != null){
                mCurrency = String.valueOf(dataMap.get("currency"));
            } else {
                mCurrency = "HKD";
            }
            sendDataMap.put("currency", mCurrency);

            // The user id is sent as text under the key sid and is also one of the signed fields.
            Object userIdObj = dataMap.get("userId");
            String sid = String.valueOf(userIdObj);
            if (PreCheck.isAnyBlankOrNull(sid)) {
                return null;
            }
            sendDataMap.put("sid", sid);

            // Reads orderId from the game data again, so the signed order number and gameOrderNo
            // come from the same value.
            String jbOrderNo = String.valueOf(dataMap.get("orderId"));
            String amountStr = String.valueOf(sendDataMap.get("amount"));
            String sidStr = String.valueOf(sendDataMap.get("sid"));
            // The sign covers the channel, game, game order id, the truncated amount text (for
            // example "6", not "6.99") and sid, so a change to any of these must happen before
            // this line.
            String sign = SignUtil.getOrderSign(PayConstant.aesKey, channelNo, game, jbOrderNo, amountStr, sidStr);
            sendDataMap.put("sign", sign);
            sendDataMap.put("roleId", dataMap.get("roleId"));
            sendDataMap.put("roleName", dataMap.get("roleName"));
            sendDataMap.put("gameOrderNo", dataMap.get("orderId"));
            // Overwritten for every order; the notify path reads the game order number from
            // mOrderParams instead, so it matches the order being confirmed.
            mGameOrderNo = String.valueOf(sendDataMap.get("gameOrderNo"));
            sendDataMap.put("gameArea", dataMap.get("zoneId"));
            sendDataMap.put("notifyUrl", dataMap.get("notifyUri"));

            // Escaping is skipped for a missing or empty extInfo, which is then copied through as
            // it is.
            if (dataMap.get("extInfo") != null && !"".equals(dataMap.get("extInfo"))){
                String extInfo = String.valueOf(dataMap.get("extInfo"));
                // The replacement string is a literal backslash followed by a quote, so each "
                // gains a backslash: {"a":1} becomes {\"a\":1}.
                extInfo = extInfo.replaceAll("\"", "\\\\\"");
                dataMap.put("extInfo", extInfo);
            }
            sendDataMap.put("extInfo", dataMap.get("extInfo"));

            sendDataMap.put("productName", dataMap.get("productName"));


            // The cast requires a JSON string; a numeric productId arrives as a Double, throws
            // ClassCastException, and the catch returns null.
            mProductId = (String) (dataMap.get("productId"));
            sendDataMap.put("productId", mProductId);

            // isOutAppPay 为空时默认为 "0"
            String isOutAppPay = String.valueOf(dataMap.get("isOutAppPay"));
            // The value is sent as text, and dealOrderResponseData later compares it with "0" to
            // pick the action type.
            if (PreCheck.isAnyBlankOrNull(isOutAppPay)) {
                isOutAppPay = "0";
            }
            sendDataMap.put("isOutAppPay", isOutAppPay);


            // 没有商品ID时视为参数无效
            if (dataMap.get("productId") == null) {
                return null;
            }

        } catch (Exception e) {
            MLog.e("SeaOrderManager_getPayForeignParams_exception:", e);
            return null;
        }

        return sendDataMap;
    }


    /**
     * 启动线程下单(Google)
     *
     * @param activity
     * @param orderParams
     * @param payData
     */
    public void generateGoogleOrder(Activity activity, Map orderParams, Bundle payData) {
        // The activity is stored before the thread starts because the thread's run() and the later
        // notify tip both read mActivity.
        try {
            this.mActivity = activity;
            // Start returns at once; the request and all result handling happen on the new thread
            // and in its HTTP callbacks.
            new SeaGooglePayThread(orderParams, payData).start();

        } catch (Exception e) {
            MLog.e("SeaOrderManager_generateGoogleOrder_error", e);

            // 下单异常
            PayCommunicateDataBean pcd = new PayCommunicateDataBean();
            // payNotifyChannel resets the action type to "4" anyway, so every failure bean reaches
            // listeners with action type "4".
            pcd.setActionType("4");
            pcd.setStatus("-4");
            pcd.setParams(GsonUtil.gson().toJson(orderParams));
            pcd.setDataBundle(payData);
            pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-204)");
            this.payNotifyChannel(pcd);
        }
    }


    /**
     * 处理下单返回结果 (Google)
     *
     * @param result
     * @param orderParams
     * @param payData
     */
    private void dealOrderResponseData(String result, Map orderParams, Bundle payData) {

        try {
            // The reply is expected to be a BaseBean whose message is itself a JSON string that is
            // parsed a second time below.
            BaseBean base = GsonUtil.gson().fromJson(result, new TypeToken<BaseBean>() {
            }.getType());

            // -3 marks a reply with no usable body, as opposed to -4, which is used for replies
            // whose content is wrong.
            if (base == null) {
                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus("-3");
                pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(order: data null)");
                pcd.setParams(GsonUtil.gson().toJson(orderParams));
                pcd.setDataBundle(payData);
                this.payNotifyChannel(pcd);
                return;
            }

            // Both "1" and "success" count as a created order; any other status takes the failure
            // branch and is passed on unchanged.
            if ("1".equals(base.getStatus()) || "success".equals(base.getStatus())) {

                String messageJson = base.getMessage();
                // A successful status without a message is still a failure, because the order
                // number can only come from the message JSON.
                if (PreCheck.isAnyBlank(messageJson)) {
                    PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                    pcd.setStatus("-3");
                    pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(order: message null)");
                    pcd.setParams(GsonUtil.gson().toJson(orderParams));
                    pcd.setDataBundle(payData);
                    this.payNotifyChannel(pcd);
                    return;
                }

                Map<String, Object> jsonMap = null;
                try {
                    // A parse failure is only logged here, so it reaches the null check below and
                    // is reported with status -4.
                    jsonMap = GsonUtil.gson().fromJson(messageJson, Map.class);

                } catch (Exception e) {
                    MLog.e("SeaGooglePayThread_下单返回message数据解析_error：", e);
                }

                if (jsonMap == null) {

                    PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                    pcd.setStatus("-4");
                    pcd.setMessage(SeaResUtil.getString("lt_android_order_fail_msg") + "(message error)");
                    pcd.setParams(GsonUtil.gson().toJson(orderParams));
                    pcd.setDataBundle(payData);
                    this.payNotifyChannel(pcd);
                    return;
                }

                // The cast expects a string; any other JSON type throws and ends in the outer
                // catch with "order deal exception".
                String tradeNo = (String) jsonMap.get("leitingNo");
                if (PreCheck.isAnyBlank(tradeNo)) {
                    PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                    pcd.setStatus("-4");
                    pcd.setMessage(SeaResUtil.getString("lt_android_order_fail_msg") + "(No. Null)");
                    pcd.setParams(GsonUtil.gson().toJson(orderParams));
                    pcd.setDataBundle(payData);
                    this.payNotifyChannel(pcd);
                    return;
                }

                // The number is kept in three places: the field for the latest order, the map for
                // matching the later notify, and the bundle that goes out to listeners.
                mLeitingNo = tradeNo;
                // dealNotifyResponseData removes this entry by the same order number to fill in
                // currency, gameOrderNo and money on success.
                mOrderParams.put(tradeNo, orderParams);
                // The order number travels in the caller's bundle, so the purchase step that
                // receives it can send it back through the notify path.
                payData.putString("leitingNo", tradeNo);

                // Whether to pay in the app or outside it is the isOutAppPay value built in
                // getPayForeignParams; "0" means action type "1".
                String isOutAppPay = String.valueOf(orderParams.get("isOutAppPay"));

                // 调起谷歌支付
                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setDataBundle(payData);
                pcd.setParams(GsonUtil.gson().toJson(orderParams));

                // Only the exact text "0" selects "1"; every other value, including "null",
                // selects "2".
                if ("0".equals(isOutAppPay)) {
                    pcd.setActionType("1");

                } else {
                    pcd.setActionType("2");
                }
                // Unlike payNotifyChannel, this post keeps the action type chosen above, so
                // listeners can tell a payment to start from a final result.
                this.payNotifyChannelPay(pcd);
                return;

            } else {
                // 下单失败
                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                // The server's own status is passed through as the bean status, so listeners see
                // the server code, not a local one.
                pcd.setStatus(base.getStatus());

                // 错误信息编码
                String errorMsg = SeaResUtil.getErrorCodeString(base.getStatus());
                // When no message is mapped to the status code, a generic order text with the code
                // in brackets is used, for example "(1003)".
                if (PreCheck.isAnyBlankOrNull(errorMsg)) {
                    errorMsg = SeaResUtil.getString("lt_android_pay_order_text") + "(" + base.getStatus() + ")";
                }
                pcd.setMessage(errorMsg);

                pcd.setDataBundle(payData);
                pcd.setParams(GsonUtil.gson().toJson(orderParams));
                this.payNotifyChannel(pcd);
            }

        } catch (Exception e) {
            // Catches failures in this method's own steps, including the casts and JSON
            // conversions above, and reports them as -4.
            MLog.e("SeaOrderManager_dealOrderResponseData_error", e);

            // 处理下单返回结果异常
            PayCommunicateDataBean pcd = new PayCommunicateDataBean();
            pcd.setStatus("-4");
            pcd.setDataBundle(payData);
            pcd.setMessage(SeaResUtil.getString("lt_android_pay_order_text") + "(order deal exception)");
            pcd.setParams(GsonUtil.gson().toJson(orderParams));
            this.payNotifyChannel(pcd);
        }
    }


    /**
     * 通知服务端谷歌充值订单
     *
     * @param isLostOrder
     * @param orderNo        订单号
     * @param productId      商品ID
     * @param notifyParams   通知参数
     * @param reportData     上报数据
     * @param sendCount      剩余重试次数
     * @param payActionCallback 通知结果回调函数
     */
    public void seaGooglePayNotifyToServer(boolean isLostOrder, String orderNo, String productId, Map<String, String>
            notifyParams, String reportData, int sendCount, SingleCall payActionCallback) {

        // Showing the tip relies on mActivity from an earlier generateGoogleOrder; any failure
        // here is only logged, so the notify request still runs.
        try {
            MLog.d("谷歌充值 | 推动订单通知服务端显示loading");
            String loadingMsg = SeaResUtil.getString("lt_android_wait_order_msg");
            if (PreCheck.isAnyBlank(loadingMsg)) {
                loadingMsg   = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
            }

            ProgressUtil.showPayTip(mActivity, loadingMsg);
        } catch (Exception e){
            MLog.e(e);
        }

        // The request runs off the calling thread, and retries continue on that worker through
        // doSeaGooglePayNotify.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The notify path and the order path share mPayOrderUrl and differ only in the
                // path appended to it.
                String url = mPayOrderUrl + "/pay/googleplayNotifyBack.do";
                // sendCount is the number of retries left, so sendCount 2 allows up to three
                // requests in all.
                doSeaGooglePayNotify(orderNo, productId, notifyParams, url, reportData, sendCount, payActionCallback);
            }
        };
        new Thread(runnable).start();
    }


    /**
     * 通知服务端谷歌充值结果 (Google)
     *
     * @param orderNo        订单号
     * @param productId      商品Id
     * @param notifyParams   通知参数
     * @param url            url
     * @param reportData
     * @param notifyCount
     * @param payActionCallBack
     */
    private void doSeaGooglePayNotify(final String orderNo, final String productId, final Map<String, String>
            notifyParams, final String url, final String reportData, final int notifyCount, final SingleCall
            payActionCallBack) {
        // Each attempt, including each retry, first reports the notify call with its parameters
        // and URL.
        try {

            // 渠道支付上报-支付通知服务端
            Map<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("notifyParams", notifyParams);
            tempMap.put("reportData", reportData);
            tempMap.put("url", url);
            PayReportHelper.getInstance().chargeReport("PayNotifyServer", orderNo,
                    productId, null, tempMap, "调用服务端校验充值接口");

            // Only four keys are read from notifyParams; any other entries are ignored, and a
            // missing key passes null as the parameter value.
            HttpManager.getInstanse()
                    .httpRequest().post().Sync()
                    .url(url).setTimeout(5)
                    .addParam("data", notifyParams.get("data"))
                    .addParam("sign", notifyParams.get("sign"))
                    .addParam("developerPayload", notifyParams.get("developerPayload"))
                    .addParam("token", notifyParams.get("token"))
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Throwable throwable) {

                            Map<String, Object> tempMap = new HashMap<String, Object>();
                            tempMap.put("notifyParams", notifyParams);
                            tempMap.put("url", url);
                            tempMap.put("failMsg", throwable.getMessage());
                            tempMap.put("isLostOrder", "0");
                            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult", orderNo, productId,
                                    null, tempMap, "onError", "onError:" + throwable.getMessage());

                            // Retries by calling itself with one fewer retry: with count 2 the
                            // attempts run at 2, 1 and 0, and the third failure ends the chain.
                            if (notifyCount > 0) {
                                doSeaGooglePayNotify(orderNo, productId, notifyParams, url, reportData, notifyCount - 1,
                                        payActionCallBack);

                            } else {
                                // "not_done" tells the caller the purchase was not confirmed; the
                                // bean that follows carries status "2" and code -201 to the
                                // channel.
                                if (payActionCallBack != null) {
                                    payActionCallBack.call("not_done");
                                }

                                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                                pcd.setStatus("2");
                                pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-201)");
                                payNotifyChannel(pcd);

                            }
                        }

                        @Override
                        public void onResponse(String response, long id, double progress, double total) {
                            // false means the reply was unreadable or carried a blank or "error"
                            // status, so it is treated like a network error and retried with the
                            // same countdown.
                            if (!dealNotifyResponseData(orderNo, productId, response, reportData, payActionCallBack)) {
                                // When the retries run out on bad replies, the code is -202, which
                                // tells this case apart from -201 for network errors.
                                if (notifyCount > 0) {
                                    doSeaGooglePayNotify(orderNo, productId, notifyParams, url, reportData, notifyCount
                                            - 1, payActionCallBack);

                                } else {
                                    if (payActionCallBack != null) {
                                        payActionCallBack.call("not_done");
                                    }

                                    PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                                    pcd.setStatus("2");
                                    pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-202)");
                                    payNotifyChannel(pcd);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while building or sending the request is not retried; the caller gets
            // "not_done" and the channel gets code -203.
            MLog.e("SeaOrderManager_doSeaGooglePayNotify_error:", e);

            if (payActionCallBack != null) {
                payActionCallBack.call("not_done");
            }

            PayCommunicateDataBean pcd = new PayCommunicateDataBean();
            pcd.setStatus("2");
            pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-203)");
            this.payNotifyChannel(pcd);
        }
    }


    /**
     * 处理通知结果
     *
     * @param orderNo
     * @param productId
     * @param result
     * @param reportData
     * @param payActionCallBack
     * @return true 处理结果 false 需要重试
     */
    private boolean dealNotifyResponseData(String orderNo, String productId, String result, String reportData,
                                           SingleCall payActionCallBack) {

        try {
            // Returning false from any of the early exits makes doSeaGooglePayNotify send the same
            // notify again while retries remain.
            Map<String, Object> jsonMap = GsonUtil.gson().fromJson(result, Map.class);
            if (jsonMap == null) {
                // 服务端返回数据处理失败，渠道支付上报-服务端返回结果
                String report = String.format("服务端返回数据处理失败 response[%s]", result);
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                        orderNo, productId, null, null, "onResponse", report);

                return false;
            }

            String status = (String) jsonMap.get(BaseConstant.HTTP_RESULT_KEY_STATUS);
            // A status that is not a string throws on the cast above and ends in the catch, which
            // also returns false and so retries.
            if (PreCheck.isAnyBlank(status) || "error".equals(status)) {

                // 渠道支付上报-服务端返回结果
                String report = String.format("服务端返回数据status[%s]", status);
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                        orderNo, productId, null, null, "onResponse", report);

                return false;
            }

            // The bundle is filled only in the success branch; the other branches post beans
            // without one.
            Bundle dataBundle = new Bundle();
            // 服务端返回处理成功
            if ("success".equals(status) || "1".equals(status) || "70018".equals(status)) {

                if (!PreCheck.isAnyBlankOrNull(reportData)) {
                    dataBundle.putString("reportData", reportData);
                }
                // The values belong to the notified order: its number and product, and the
                // currency, game order number and amount it was created with in this run. An
                // order created in an earlier run has no such values here, and they stay out.
                Map orderParams = mOrderParams.remove(orderNo);
                if (orderParams != null) {
                    dataBundle.putString("currency", String.valueOf(orderParams.get("currency")));
                    dataBundle.putString("gameOrderNo", String.valueOf(orderParams.get("gameOrderNo")));
                    dataBundle.putString("money", String.valueOf(orderParams.get("amount")));
                }
                dataBundle.putString("leitingNo", orderNo);
                dataBundle.putString("productId", productId);

                // "done" tells the caller the purchase was handled on the server, so it is not
                // retried.
                if (payActionCallBack != null) {
                    payActionCallBack.call("done");
                }

                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus("1");
                pcd.setMessage(SeaResUtil.getString("lt_android_pay_success_msg"));
                pcd.setDataBundle(dataBundle);
                this.payNotifyChannel(pcd);
                return true;

            } else if ("20015".equals(status)) {
                if (payActionCallBack != null) {
                    payActionCallBack.call("done");
                }

                // 渠道支付上报-服务端返回结果
                Map<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("response", result);
                tempMap.put("reportData", reportData);
                tempMap.put("isLostOrder", "0");
                String report = String.format("服务端返回status[%s]", status);
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                        orderNo, productId, null, tempMap, "onResponse", report);

                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus(status);
                pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                payNotifyChannel(pcd);
                return true;

            } else if ("30001".equals(status) || "70007".equals(status)) {
                if (payActionCallBack != null) {
                    payActionCallBack.call("not_done");
                }

                // 渠道支付上报-服务端返回结果
                Map<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("response", result);
                tempMap.put("reportData", reportData);
                tempMap.put("isLostOrder", "0");
                String report = String.format("服务端返回status[%s]", status);
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                        orderNo, productId, null, tempMap, "onResponse", report);

                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus(status);
                pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                payNotifyChannel(pcd);
                return true;

            } else {
                if (payActionCallBack != null) {
                    payActionCallBack.call("done");
                }

                // 渠道支付上报-服务端返回结果
                Map<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("response", result);
                tempMap.put("reportData", reportData);
                tempMap.put("isLostOrder", "0");
                String report = String.format("服务端返回status[%s]", status);
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                        orderNo, productId, null, tempMap, "onResponse", report);

                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus(status);
                pcd.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                payNotifyChannel(pcd);
                return true;
            }

        } catch (Exception e) {
            MLog.e("SeaOrderManager_dealNotifyResponseData_error:", e);

            // 渠道支付上报-服务端返回结果
            Map<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("response", result);
            tempMap.put("reportData", reportData);
            tempMap.put("isLostOrder", "0");
            String report = String.format("处理服务端返回数据异常[%s]", e.getMessage());
            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",
                    orderNo, productId, null, tempMap, "onResponseException", report);
            return false;
        }
    }


    /**
     * 支付结果通知渠道
     *
     * @param pcd 支付结果
     */
    private void payNotifyChannel(PayCommunicateDataBean pcd) {

        // Every final result closes the loading tip shown by the order thread or by the notify
        // path.
        ProgressUtil.dismissPayTip();
        // Forcing "4" marks the bean as a final result whatever action type the caller set.
        pcd.setActionType("4");
        MBus.getDefault().post(pcd);
    }


    /**
     * 支付通信数据
     *
     * @param pcd 支付通信Bean
     */
    private void payNotifyChannelPay(PayCommunicateDataBean pcd) {

        // Used only to start a payment after an order is created; the caller's action type, "1" or
        // "2", is kept.
        ProgressUtil.dismissPayTip();
        MBus.getDefault().post(pcd);
    }



    /**
     * An inner class, so it reads mActivity and mPayOrderUrl from the manager and reports through
     * the manager's payNotifyChannel and dealOrderResponseData.
     */
    class SeaGooglePayThread extends Thread {

        /**
         * The caller's bundle, which dealOrderResponseData fills with the order number and which
         * goes out with every bean from this thread.
         */
        private Bundle mDataBundle;
        private Map<String, Object> mParams;

        public SeaGooglePayThread(Map params, Bundle bundle) {
            this.mParams = params;
            this.mDataBundle = bundle;
        }

        /**
         * The tip is sent to the UI thread first; the order request then runs on this thread
         * without waiting for the tip to appear.
         */
        @Override
        public void run() {


            try {
                // runOnUiThread is needed because this method runs on a worker thread; a null
                // mActivity throws here and is only logged.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MLog.d("谷歌充值 | 海外谷歌创建订单显示loading");
                        String loadingMsg = SeaResUtil.getString("lt_android_wait_order_msg");
                        if (PreCheck.isAnyBlank(loadingMsg)) {
                            loadingMsg   = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
                        }

                        ProgressUtil.showPayTip(mActivity, loadingMsg);
                    }
                });
            } catch (Exception e){
                MLog.e(e);
            }


            try {

                // Order creation and the notify request use the same base URL with different
                // paths.
                String url = mPayOrderUrl + "/pay/createLeitingOrder.do";
                String params = GsonUtil.toJson(mParams);
                // The JSON of the parameter map is passed through UriEncodeUtil.encodeOrder and
                // sent as the single form field "params".
                String encodeParams = UriEncodeUtil.encodeOrder(params);
                // The 15-unit timeout here is longer than the 5 used by the notify request.
                HttpManager.getInstanse().httpRequest().post()
                        .url(url).setTimeout(15)
                        .addParam("params", encodeParams)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Throwable throwable) {
                                MLog.e("SeaGooglePayThread_httpRequest_error", throwable);

                                // 请求下单异常
                                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                                pcd.setStatus("-4");
                                // The failure bean carries the plain JSON parameters, not the
                                // encoded form that was sent.
                                pcd.setParams(params);
                                pcd.setDataBundle(mDataBundle);
                                pcd.setMessage(SeaResUtil.getString("lt_android_order_fail_msg") + "(Request order " +
                                        "exception)");
                                payNotifyChannel(pcd);
                            }

                            @Override
                            public void onResponse(String result, long id, double progress, double total) {
                                // All result parsing, storing of the order number and choice of
                                // action type happen in dealOrderResponseData.
                                dealOrderResponseData(result, mParams, mDataBundle);
                            }
                        });
            } catch (Exception e) {
                // Covers failures while building or sending the request, reported with -4 and "run
                // exception" to keep them apart from an HTTP error.
                MLog.e("SeaGooglePayThread_error:", e);

                // 下单异常
                PayCommunicateDataBean pcd = new PayCommunicateDataBean();
                pcd.setStatus("-4");
                pcd.setMessage(SeaResUtil.getString("lt_android_order_fail_msg") + "(run exception)");
                pcd.setParams(GsonUtil.gson().toJson(mParams));
                pcd.setDataBundle(mDataBundle);
                payNotifyChannel(pcd);
            }
        }
    }

}
