/*
 * Collects the shared constants of the overseas flow. These cover the switch values for silent
 * login and mainland interception, area codes, login platform types, storage file names and keys,
 * and the fallback support email and area check address. They also cover event names, policy
 * dialog types, account actions, a guest flag and reporting keys. GlobalVariableHolder starts both
 * of its fields at the "2" value defined here. SdkConfigManager returns the default email and
 * check address whenever the remote config gives none.
 */
package com.melleria.sdk.constant;

/**
 * 引流基础常量
 */
public class OverseaBaseConstant {

    /**
     * 静默登录是否开启
     */
    public static final String SILENT_LOGIN_OPEN = "1";
    /**
     * Open is "1" and closed is "0". "2" means the game never set the switch, and
     * GlobalVariableHolder uses it as its starting value.
     */
    public static final String SILENT_LOGIN_CLOSE = "0";
    //游戏未设置
    public static final String SILENT_LOGIN_GAME_NOT_SET = "2";

    /**
     * 大陆拦截是否开启
     */
    public static final String MAINLAND_INTERCEPT_OPEN = "1";
    /**
     * Open is "1" and closed is "0". "2" marks an unusable config, matching the "1"/"0"/"2"
     * meanings documented on GlobalVariableHolder.setMainlandInterceptStatus.
     */
    public static final String MAINLAND_INTERCEPT_CLOSE = "0";
    //配置无效
    public static final String MAINLAND_INTERCEPT_INVALID = "2";

    /**
     * 区域定义
     */
    //内地 中国
    public static final String AREA_MAINLAND = "0";
    //海外
    public static final String AREA_OVERSEAS = "1";
    //未知
    public static final String AREA_UNKNOWN = "3";

    //静默登录
    public static final String LOGIN_AUTO_YES = "1";
    //主动登录
    public static final String LOGIN_AUTO_NO = "0";

    /**
     * 平台类型定义
     */
    //游客 0
    public static final int LOGIN_TYPE_GUEST = 0;
    //谷歌 1
    public static final int LOGIN_TYPE_GOOGLE = 1;

    //Fb 2
    public static final int LOGIN_TYPE_FACEBOOK = 2;

    //Tt 4
    public static final int LOGIN_TYPE_TWITTER = 4;

    /**
     * 存储key
     */
    public static final String SEA_USERINFO_FILE_NAME = "melleria_user_info";
    /**
     * Storage names come in pairs. Each FILE_NAME or FILE constant names a store, and the KEY
     * constants name the entries in it, as with SEA_USERINFO_FILE_NAME and SEA_USERINFO_SAVE_KEY.
     */
    public static final String SEA_USERINFO_SAVE_KEY = "user_info";
    public static final String SEA_GUEST_USERINFO_FILE_NAME = "melleria_guest_user_info";
    public static final String SEA_GUEST_USERINFO_SAVE_KEY = "guest_user_info";
    public static final String OVERSEA_POLICY_TAGS_FILE = "oversea_policy_tags_file";
    public static final String OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST = "oversea_first_policy_is_dialog_exist";
    /**
     * This key, OVERSEA_POLICY_REPORT_RECORD_PREFIX and OVERSEA_BIRTH_YEAR_CHOOSE end with an
     * underscore or are named as prefixes, so they form only the start of a key.
     */
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";
    public static final String OVERSEA_POLICY_REPORT_RECORD_PREFIX = "policyReport_";
    public static final String OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY = "fail_report_data";
    public static final String OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY = "fail_report_withdraw_data";
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE_FILE = "oversea_birth_year_choose_file";
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE = "birth_year_";

    /**
     * overseadefault Email
     */
    public static final String OVERSEA_DEFAULT_HELPER_EMAIL = "cs@support.example";

    /**
     * area check url
     */
    public static final String AREA_CHECK_URL = "https://zh.wikipedia.org";

    /**
     * melleria event
     */
    public static final String EVENT_LOGIN_OUT = "Login_Out";
    /**
     * Event names, including Event_Area_Stint, go to code outside these files; nothing shown here
     * reads them.
     */
    public static final String EVENT_LOGIN_SUCCESS = "Login_Success";
    public static final String EVENT_AREA_STINT = "Event_Area_Stint";


    /**
     * melleria policy dialog type
     */
    public static final String POLICY_DIALOG_TYPE_FIRST = "DIALOG_TYPE_FIRST";
    /**
     * Three dialog types: first launch, after login and from the account center.
     */
    public static final String POLICY_DIALOG_TYPE_AFTER_LOGIN = "DIALOG_TYPE_AFTER_LOGIN";
    public static final String POLICY_DIALOG_TYPE_ACCOUNT_CENTER = "DIALOG_TYPE_ACCOUNT_CENTER";

    /**
     * melleria account op
     */
    public static final String ACCOUNT_ACTION_BIND = "bind";
    /**
     * The account action is either "bind" or "switch".
     */
    public static final String ACCOUNT_ACTION_SWITCH = "switch";

    /**
     * melleria account is guest
     */
    public static final String ACCOUNT_IS_GUEST = "1";
    /**
     * The guest flag is "1" for a guest account and "0" otherwise.
     */
    public static final String ACCOUNT_NOT_GUEST = "0";

    //上报埋点key
    public static final String SHUSHU_SDK_REPORT_KEY_INIT = "init_ltsdk";
    /**
     * Every reporting key here ends in "_ltsdk", and SHUSHU_SDK_REPORT_SWITCH_ACCOUNT follows the
     * same pattern.
     */
    public static final String SHUSHU_SDK_REPORT_KEY_LOGIN = "login_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_RECHARGE = "recharge_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_LOG = "log_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_VIEW = "view_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_CLICK = "click_ltsdk";
    public static final String SHUSHU_SDK_REPORT_SWITCH_ACCOUNT = "switch_account_ltsdk";

    public static final String CS_PLUGIN_CLOSE = "CS_PLUGIN_CLOSE";

    /**
     * Report names for the account-deletion tips page: three buttons and the page view. The next
     * constant is the delete button in the personal center.
     */
    public static final String OVERSEA_REPORT_DELETETIPS_SWITCH_ACCOUNT_BTN = "DeleteTips_switchAccount_btn";
    public static final String OVERSEA_REPORT_DELETETIPS_CANCEL_BTN = "DeleteTips_cancel_btn";
    public static final String OVERSEA_REPORT_DELETETIPS_CUSTOMER_SERVICE_BTN = "DeleteTips_customerService_btn";
    public static final String OVERSEA_REPORT_DELETETIPS_SHOW_PAGE = "DeleteTips_show_page";
    public static final String OVERSEA_REPORT_PERSONAL_CENTER_DELETE_ACCOUNT_BTN = "PersonalCenter_deleteAccount_btn";


}
