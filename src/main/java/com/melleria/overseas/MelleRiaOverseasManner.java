package com.melleria.overseas;

/**
 * 娱乐盒子海外手段
 */
public class MelleRiaOverseasManner {

    // 登录
    public static final String AC_LOGIN = "login";

    // 登出
    public static final String AC_LOGOUT = "logout";

    // 账户中心
    public static final String AC_ACCOUNT_CENTER = "showAccountCenter";

    // 设置账号绑定回调
    public static final String AC_SET_ACCOUNT_BIND_LISTENER = "setBindAccountListener";

    // 展示账号绑定界面
    public static final String AC_SHOW_BIND_ACCOUNT_VIEW = "showBindAccountView";

    // 展示切换账号界面
    public static final String AC_SHOW_SWITCH_ACCOUNT_VIEW = "showSwitchAccountView";

    // 获取商品
    public static final String AC_GET_PRODUCT_INFO = "getProductByIds";

    // 支付
    public static final String AC_PAY = "pay";

    // 上报数据
    public static final String AC_REPORT_EVENT = "reportEvent";

    // 分享
    public static final String AC_SHARE = "share";
}
