/*
 * Gathers the string status codes that result callbacks report for plugins, login, payment,
 * binding, logout and product queries. It also names the keys under which a callback result stores
 * its status, data and message.
 */
package com.melleria.sdk.constant;

/**
 * 引流用status定义
 */
public class OverSeaGameCodes {
    //通用成功
    public static final String STATUS_COMMON_SUCCESS = "1";
    /**
     * Has the same value "1" as STATUS_COMMON_SUCCESS, LOGIN_SUCCESS, PAY_SUCCESS, LOGOUT_SUCCESS
     * and PRODUCT_INFO_SUCCESS, so a check against any one of them accepts the others.
     */
    public static final String PLUG_STATUS_SUCCESS = "1";
    //通用失败  2
    public static final String PLUG_STATUS_FAIL = "2";
    //通用失败  2
    public static final String PLUG_STATUS_COMMON_FAIL = "2";


    /**
     * 开关关闭
     */
    public static final String PLUG_STATUS_CLOSE = "30";

    /**
     * 登录相关
     */
    public static final String LOGIN_SUCCESS = "1";
    /**
     * Login failures run from "-1" to "-5", so none of them equals LOGIN_SUCCESS "1".
     */
    public static final String LOGIN_AUTH_FAIL = "-1";
    public static final String LOGIN_AUTH_CANCEL = "-2";
    public static final String LOGIN_DATA_PARSE_EXCEPTION = "-3";
    public static final String LOGIN_RETURN_NULL = "-4";
    public static final String LOGIN_ERROR = "-5";

    /**
     * 支付相关
     */
    public static final String PAY_SUCCESS = "1";
    /**
     * Shares "2" with PLUG_STATUS_FAIL and PRODUCT_INFO_FAIL, while other payment failures use
     * negative strings.
     */
    public static final String PAY_FAIL = "2";
    public static final String PAY_DATA_PARSE_ERROR = "-3";
    public static final String PAY_ORDER_FAIL = "-4";

    /**
     * 绑定相关
     */
    public static final String BIND_FAIL = "-1";
    /**
     * Bind codes reuse the login failure strings. For example, "-2" is both BIND_ACCOUNT_BOUND and
     * LOGIN_AUTH_CANCEL, so only the kind of callback tells which one is meant.
     */
    public static final String BIND_ACCOUNT_BOUND = "-2";
    public static final String BIND_CHECK_EXCEPTION = "-3";

    public static final String BIND_CHECK_DATA_ERROR = "-4";
    public static final String BIND_DATA_PARSE_ERROR = "-5";

    /**
     * 注销
     */
    public static final String LOGOUT_SUCCESS = "1";

    /**
     * 回调结果key
     */
    public static final String NOTIFY_KEY_STATUS = "status";

    /**
     * NOTIFY_KEY_STATUS, NOTIFY_KEY_DATA and NOTIFY_KEY_MESSAGE are the three keys for these
     * fields in a callback result.
     */
    public static final String NOTIFY_KEY_DATA = "data";

    public static final String NOTIFY_KEY_MESSAGE = "message";

    /**
     * 商品相关
     */
    public static final String PRODUCT_INFO_SUCCESS = "1";
    public static final String PRODUCT_INFO_FAIL = "2";
}
