/*
 * Looks up localized text by key through the LocalizationLanguageUtil singleton. getString turns a
 * missing value into an empty string.
 */
package com.melleria.sdk.utils;

public class SeaResUtil {
    public static String getString(String key){
        String text ="";
        text = LocalizationLanguageUtil.getInstance().getText(key);
        if(text == null){
            text = "";
        }
        return text;
    }


    /**
     * For example, code "404" looks up "lt_server_common_status_404". The result is returned
     * unchanged and may be null.
     */
    public static String getErrorCodeString(String errorCode){
        String key = "lt_server_common_status_"+errorCode;
        String text = LocalizationLanguageUtil.getInstance().getText(key);
        return text;
    }
}
