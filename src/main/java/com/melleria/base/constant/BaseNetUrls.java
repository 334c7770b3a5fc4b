/*
 * Fixed base endpoints for config, payment callback, language, two report sinks, agreements and
 * account deletion or its cancellation. They are compile-time string constants, so callers get
 * them inlined, and any change means recompiling dependent classes.
 */
package com.melleria.base.constant;

public class BaseNetUrls {

    // 默认配置接口地址
    public static final String DEFAULT_SEA_CONFIG_URL = "https://cfgsdkos.studio-one.example";
    // 谷歌支付回调地址
    public static final String GOOGLE_PAY_URL = "https://sdkoverseas.studio-one.example";
    // 语言设置
    public static final String BT_SEA_LANGUAGE_URL = "https://cfgsdkos.studio-one.example/studioone";
    // 飞云Sdk上报地址
    public static final String BT_SEA_FLYING_SDK_URL = "https://adsapi.publisher-two.example/api/monetize_data/ironsource_v2";
    // 数数Sdk上报地址
    public static final String BT_SEA_SHUSHU_SDK_URL = "https://sdkosshushu.publisher-two-net.example/sync_data";
    // 协议上传地址
    public static final String BT_SEA_PROTOCOL_URL = "https://agreement.studio-one-net.example";
    // 注销账号url
    public static final String BT_SEA_DESTROY_ACCOUNT_URL = "https://sdkos.studio-one.example/logout/index";
    // 取消注销账号url
    public static final String BT_SEA_CANCEL_DESTROY_ACCOUNT_URL = "https://loginwebos.studio-one.example";
}
