/*
 * Lists the relative request paths for third-party login verification, order creation, automatic
 * and guest login, birth entry, account binding, bind-status checks and cancelling an account
 * deletion. Each path starts with "/" and has no host, so a base address must be put in front of
 * it.
 */
package com.melleria.sdk.constant;

/**
 * 引流用接口定义
 */
public class OverseaNetAPI {

    /**
     * google
     */
    public static final String GOOGLE_LOGIN_VERIFY_API = "/login/phoneLoginVerify/googleplayVerifySession.do";
    public static final String GOOGLE_PAY_ORDER_API = "/pay/createLeitingOrder.do";

    /**
     * melleria
     */
    public static final String MELLERIA_AUTO_LOGIN_API = "/login/sdkCheckLogin.do";
    public static final String MELLERIA_GUEST_LOGIN_API = "/login/guestLogin.do";
    public static final String MELLERIA_ADD_BIRTH_API = "/login/addBirth.do";
    public static final String MELLERIA_BIND_THIRD_API = "/login/bindAccount.do";
    public static final String MELLERIA_CHECK_CHANNEL_BIND_API = "/login/checkChannelBindStatus.do";

    /**
     * This path has no ".do" suffix, unlike every other path here.
     */
    public static final String MELLERIA_CANCEL_DELETE_ACCOUNT_API = "/user_apply_destroy/sdk_cancel";

    /**
     * fb / twitter
     */
    public static final String FACEBOOK_LOGIN_VERIFY_API = "/login/phoneLoginVerify/facebookVerifySession.do";
    public static final String TWITTER_LOGIN_VERIFY_API = "/login/phoneLoginVerify/twitterVerifySession.do";
}
