/*
 * Shared constants: screen orientation codes 0 to 2, the status key in HTTP results, a name string
 * and four priority levels numbered 0 to 3.
 */
package com.melleria.base.constant;

public class BaseConstant {

    // 屏幕方向 = 横屏
    public static final int ORIENTATION_LANDSCAPE = 0;
    // 屏幕方向 = 竖屏
    public static final int ORIENTATION_PORTRAIT = 1;
    // 屏幕方向 = 横竖屏
    public static final int ORIENTATION_LANDSCAPE_PORTRAIT = 2;

    /**
     * Unlike the int constants, this and CORPORATE_NAME are not final, so any code can reassign
     * them at run time.
     */
    public static String HTTP_RESULT_KEY_STATUS = "status";

    // 公司名字
    public static String CORPORATE_NAME = "studioone";

    /**
     * 手机基本信息系列，各个语言环境优先级=================================
     */

    // 配置信息优先
    public static final int PRIORITY_SEA_CONFIG = 0;
    // 本地化
    public static final int PRIORITY_SEA_LOCALIZATION = 1;
    // 海外策略信息
    public static final int PRIORITY_SEA_POLICY = 2;
    // 手机基本信息
    public static final int PRIORITY_SEA_PHONEUTIL = 3;

}
