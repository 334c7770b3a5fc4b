/*
 * Shared constants for the pay module: names for stored order files, the payment notify path on
 * the server, wait and retry settings, element names for pay reports, string flags, action codes
 * and notify-type numbers. The wait time is 1000 * 90 = 90,000 ms, which is 90 seconds, and the
 * re-push count is 3. BillingManager uses ACTION_PAY_NOTIFY as the action type of its failure
 * notices, and ELEMENT_PURCHASES_CONSUME_ALREADY_OWNED when it reports an already-owned consume.
 */
package com.melleria.sdk.plug.pay.manager;

import com.melleria.base.utils.AesUtil;

/**
 * Holds only static values and has no methods.
 */
public class PayConstant {

    public static final String ORDER_PARENT_PATH_NAME = "ltSeaOrder";

    public static final String GOOGLE_INAPP_LT_ORDER_FILE_NAME = "google_inapp_orders.txt";

    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";

    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";

    //支付校验地址
    public static final String GOOGLE_PAY_NOTIFY_API = "/pay/googleplayNotifyBack.do";

    //一次补单时长
    public static final int GOOGLE_PAY_WAIT_TIME = 1000 * 90;

    //支付失败后 重推次数配置
    public static final int GOOGLE_PAY_NOTIFY_REPUSH_TIMES = 3;

    //JSON节点
    public static final String ELEMENT_GET_PRODUCT_DETAILS = "GetProductDetails";

    public static final String ELEMENT_GET_PRODUCT_DETAILS_RESULT = "GetProductDetailsResult";

    public static final String ELEMENT_PAY_NOTIFY_SERVER_RESULT = "PayNotifyServerResult";

    public static final String ELEMENT_RECHARGE_PAY_FAIL = "PayFail";

    public static final String ELEMENT_RECHARGE_CONSUME_RESULT = "GoogleConsumeResult";

    public static final String ELEMENT_RECHARGE_GAME_LAUNCH_PAY = "GameLaunchSdkPay";

    public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY = "LaunchGooglePay";

    public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY_EXCEPTION = "LaunchGooglePayException";

    public static final String ELEMENT_PURCHASES_UPDATED = "PurchasesUpdated";

    public static final String ELEMENT_PURCHASES_UPDATED_EXCEPTION = "PurchasesUpdatedException";

    public static final String ELEMENT_PURCHASES_CONSUME_ALREADY_OWNED = "ConsumeResultItemAlreadyOwned";

    public static final String ELEMENT_PURCHASES_CONSUME_COMPLEMENT_RESULT = "GoogleComplementConsumeResult";

    public static final String ELEMENT_PAY_NOTIFY_SERVER = "PayNotifyServer";

    public static final String PAY_ACTION_NOTIFY_SERVER_NOT_DONE = "not_done";

    public static final String PAY_ACTION_NOTIFY_SERVER_DONE = "done";

    /**
     * The in-app and out-of-app markers are the strings "0" and "1", so they must be compared as
     * strings, not as numbers.
     */
    public static final String PAY_GOOGLE_IS_IN_APP = "0";

    public static final String PAY_GOOGLE_IS_OUT_APP = "1";

    public static final String GOOGLE_PAY_PROCESS_LAUNCH = "1";


    /**
     * These action types are set on PayCommunicateDataBean; failNotify uses ACTION_PAY_NOTIFY.
     */
    public static final String ACTION_PAY_NOTIFY = "4";
    public static final String ACTION_DO_CHANNEL_PAY = "1";
    public static final String ACTION_DO_OUT_APP_PAY = "2";

    public static final String G_1 = AesUtil.G1();

    //下单签名密钥(SignUtil.getOrderSign)
    public static final String aesKey = "MlrOrderSignK3y9";

    public static final int RESPONSE_TYPE_OLD = 0;

    public static final int RESPONSE_TYPE_NEW = 1;

    /**
     * The notify types are plain ints from 0 to 2, so a new type needs a value that does not
     * collide with these.
     */
    public static final int PAY_NOTIFY_TYPE_SERVER = 0; //服务器
    public static final int PAY_NOTIFY_TYPE_CLIENT = 1; //客户端
    public static final int PAY_NOTIFY_TYPE_CLIENT_EXTEND = 2; //客户端扩展
}
