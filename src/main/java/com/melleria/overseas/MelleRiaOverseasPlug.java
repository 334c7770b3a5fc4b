/*
 * Names the overseas plugs and the action strings used to address them through the plug router.
 * Each constant is a plain string key, so changing a value changes which plug or function the
 * router looks up. Several values also appear as literals elsewhere: the Shushu plug name and
 * "gameReport"/"eventReport" in the report exporter, and "CSPlugin"/"showServiceCenter" in the
 * execute result listener. Those literals must be kept equal to these constants by hand.
 */
package com.melleria.overseas;

/**
 * 娱乐盒子海外插件
 */
public class MelleRiaOverseasPlug {

  // 广告日志插件
  public static final String PLUG_FLYING_AD_LOG = "FlyingAdLogPlugin";
  // Adjust 归因
  public static final String PLUG_ADJUST = "AdjustPlugin";
  // Appsflyer 归因
  public static final String PLUG_APPSFLYER = "AppsflyerLogPlugin";
  // 数数
  public static final String PLUG_SHUSHU_REPORT = "ShushuReportPlugin";
  // 翻译插件
  public static final String PLUG_TRANSLATION = "CloudTranslationPlugin";
  // 客服中心
  public static final String PLUG_CS = "CSPlugin";
  // 系统分享插件
  public static final String PLUG_SHARE_SYSTEM = "SystemSocialPlugin";
  // Facebook 分享插件
  public static final String PLUG_SHARE_FACEBOOK = "FacebookPlugin";
  // Firebase
  public static final String PLUG_FIREBASE = "FirebasePlugin";
  // 多语言
  public static final String PLUG_LOCALIZATION = "LocalizationPlugin";
  // 政策管理
  public static final String PLUG_POLICY = "PolicyPlugin";
  // IP 分析
  public static final String PLUG_IP_ANALYZE = "IPAnalyzePlugin";
  // 设备接入
  public static final String PLUG_DEVICE_ACCESS = "DeviceAccessPlugin";

  // 官方广告
  public static final String PLUG_OFFICIAL_AD = "OfficialAdPlugin";

  /**
   * An action name like the AC_ constants below, though it is declared among the plug names.
   */
  public static final String AC_HANDLE_IRONSOURCE = "handleIronsource";

  // 版权协议
  public static final String AC_SHOW_LICENSE = "showLicense";
  // 隐私政策
  public static final String AC_SHOW_PRIVACY = "showPrivacy";
  // 展示客服中心
  public static final String AC_SHOW_SERVICE_CENTER = "showServiceCenter";
  // 翻译文本
  public static final String AC_TRANSLATE = "translateText";
  // 获取 Firebase token
  public static final String AC_GET_FIREBASE_TOKEN = "getFirebaseToken";
  // 关注社群
  public static final String AC_FOLLOW_COMMUNITY = "followCommunity";
  // 设置未读消息回调
  public static final String AC_SET_NO_READ_LISTENER = "setNoReadListener";
  // 系统分享
  public static final String AC_SHARE = "share";
  // 记录日志数据
  public static final String AC_GAME_REPORT = "gameReport";
  // 上报数据
  public static final String AC_EVENT_REPORT = "eventReport";
  // 获取设备信息
  public static final String AC_GET_DEVICE_INFO = "getDeviceInfo";
  // 设置消息推送回调
  public static final String AC_CS_PLUG_SERVER_PUSH_MSG_LISTENER = "setServerPushMsgListener";
  // 获取支持的语言编码
  public static final String AC_LANGUAGE_GET_CODE_LIST = "getLanguageCodeList";
  // 获取当前语言编码
  public static final String AC_LANGUAGE_CURRENT = "getCurrentLanguage";
  // 获取系统语言类别
  public static final String AC_LANGUAGE_SYS = "getSystemLanguage";
  // 切换当前语言类别
  public static final String AC_LANGUAGE_SWITCH = "switchLanguage";
  // 获取归因数据
  public static final String AC_GET_ATTRIBUTION = "getAttribution";
}
