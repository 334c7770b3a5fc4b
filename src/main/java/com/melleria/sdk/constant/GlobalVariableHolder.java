/*
 * Holds two process-wide status strings, silent login and mainland interception, in one shared
 * instance that getInstance hands out. Both start at "2", which OverseaBaseConstant defines as the
 * not-set state for silent login and the invalid state for interception, and keep that value until
 * a setter replaces it.
 */
package com.melleria.sdk.constant;

import com.pellarix.framework.base.Singleton;

/**
 * @ 数据缓存
 */
public class GlobalVariableHolder {

    private static final Singleton<GlobalVariableHolder> GlobalVariableHolderSingleton = new Singleton<GlobalVariableHolder>() {
        @Override
        public GlobalVariableHolder create() {
            return new GlobalVariableHolder();
        }
    };

    public static GlobalVariableHolder getInstance() {
        return GlobalVariableHolderSingleton.get();
    }


    /**
     * Compared against OverseaBaseConstant's SILENT_LOGIN_OPEN "1", SILENT_LOGIN_CLOSE "0" and
     * SILENT_LOGIN_GAME_NOT_SET "2".
     */
    private String silentLoginStatus = "2";

    public String getSilentLoginStatus() {
        return silentLoginStatus;
    }

    public void setSilentLoginStatus(String silentLoginStatus) {
        this.silentLoginStatus = silentLoginStatus;
    }

    private String mainlandInterceptStatus = "2";

    public String getMainlandInterceptStatus() {
        return mainlandInterceptStatus;
    }

    /**
     * @param mainlandInterceptStatus 0:关闭大陆地区拦截、1:引流并拦截大陆地区 2:配置无效
     */
    public void setMainlandInterceptStatus(String mainlandInterceptStatus) {
        this.mainlandInterceptStatus = mainlandInterceptStatus;
    }
}
