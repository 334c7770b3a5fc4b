/*
 * Wraps the localization plugin behind a single instance, sending each request to PlugRouter by
 * the plugin name LocalizationPlugin and a method name. Language switching and the language list
 * go through the asynchronous path and report back through a SingleCall. The remaining getters and
 * setters call synchronously and return at once. Getters turn the plugin result into text and
 * replace blank results with an empty string.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

public class LocalizationLanguageUtil {

    private LocalizationLanguageUtil() {

    }

    public static LocalizationLanguageUtil getInstance() {
        // The holder class is initialised, and the instance created, only when getInstance first
        // touches it.
        return LocalizationLanguageUtilHolder.INSTANCE;
    }

    private static class LocalizationLanguageUtilHolder {
        private static final LocalizationLanguageUtil INSTANCE = new LocalizationLanguageUtil();
    }

    /**
     * 切换语言
     */
    public void switchLanguage(Context context, String languageCode, SingleCall<String> callback) {
        // The plugin declares (OptCallBack, languageCode) and reports the outcome through the
        // callback, so it is called asynchronously.
        PlugRouter.getRouter().executeSDKFuncAsync(toOptCallBack(callback), "LocalizationPlugin", "switchLanguage", languageCode);
    }

    /**
     * 获取语言列表
     */
    public void getLanguageCodeList(SingleCall<String> callback) {
        // Results are delivered through toOptCallBack, so an error leaves the callback uncalled.
        PlugRouter.getRouter().executeSDKFuncAsync(toOptCallBack(callback), "LocalizationPlugin", "getLanguageCodeList");
    }

    /**
     * Adapts a SingleCall to the plugin's OptCallBack. A completion passes the result as text and
     * ignores any extra values, while an error is only logged and the SingleCall is not called.
     */
    private OptCallBack<Object> toOptCallBack(SingleCall<String> callback) {
        return new OptCallBack<Object>() {
            @Override
            public void onComplete(Object result, Object... ext) {
                callback.call(String.valueOf(result));
            }

            @Override
            public void onError(Throwable throwable) {
                MLog.e(throwable);
            }
        };
    }

    /**
     * 获取系统语言code，如果获取不到返回空字符串
     */
    public String getSystemLanguage() {
        Object systemLanguageObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getSystemLanguage");
        // String.valueOf maps a null plugin result to the text "null", so the check below always
        // sees a non-null String.
        String systemLanguage = String.valueOf(systemLanguageObj);
        if (PreCheck.isAnyBlankOrNull(systemLanguage)) {
            systemLanguage = "";
        }
        return systemLanguage;
    }

    /**
     * 获取当前版本号，如果获取不到返回空字符串
     */
    public String getCurrentVersion(String languageCode) {
        // The language code is forwarded as the plugin argument; exceptions from the router are
        // not caught here, unlike in getText.
        Object currentVersionObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getCurrentVersion", languageCode);
        String currentVersion = String.valueOf(currentVersionObj);
        if (PreCheck.isAnyBlankOrNull(currentVersion)) {
            currentVersion = "";
        }
        return currentVersion;
    }

    /**
     * 获取当前的语言code，如果获取不到返回空字符串
     */
    public String getCurrentLanguage() {
        Object currentLanguageObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getCurrentLanguage");
        String currentLanguage = String.valueOf(currentLanguageObj);
        if (PreCheck.isAnyBlankOrNull(currentLanguage)) {
            currentLanguage = "";
        }
        return currentLanguage;
    }

    /**
     * 获取国际化文案(多语言)
     */
    public String getText(String textKey) {
        String text = "";
        // Only this getter catches exceptions, so a failing plugin call yields empty text instead
        // of propagating.
        try {
            Object textObj = PlugRouter.getRouter()
                    .executeSDKFuncSync("LocalizationPlugin", "getText", textKey);
            String textStr = String.valueOf(textObj);
            if (!PreCheck.isAnyBlankOrNull(textStr)) {
                text = textStr;
            }
        } catch (Exception e){
            MLog.e("LocalizationLanguageUtil_getText_error:", e);
        }
        return text;
    }

    // 获取首次弹窗语言简码
    public String getFirstPrivacyLanguageCode() {
        // Same null and blank handling as getSystemLanguage: any blank result becomes an empty
        // string.
        Object firstPrivacyLanguageCodeObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyLanguageCode");
        String firstPrivacyLanguageCode = String.valueOf(firstPrivacyLanguageCodeObj);
        if (PreCheck.isAnyBlankOrNull(firstPrivacyLanguageCode)) {
            firstPrivacyLanguageCode = "";
        }
        return firstPrivacyLanguageCode;
    }

    // 保存首次弹窗语言简码
    public void setFirstPrivacyLanguageCode(String languageCode) {
        // The plugin's return value is not used, and the call completes before this method
        // returns.
        PlugRouter.getRouter().executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyLanguageCode", languageCode);
    }

    // 获取首次弹窗语言版本号
    public String getFirstPrivacyLanguageVersion() {
        Object firstPrivacyLanguageVersionObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyLanguageVersion");
        String firstPrivacyLanguageVersion = String.valueOf(firstPrivacyLanguageVersionObj);
        if (PreCheck.isAnyBlankOrNull(firstPrivacyLanguageVersion)) {
            firstPrivacyLanguageVersion = "";
        }
        return firstPrivacyLanguageVersion;
    }

    // 保存首次弹窗语言版本号
    public void setFirstPrivacyLanguageVersion(String version) {
        PlugRouter.getRouter().executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyLanguageVersion", version);
    }

    // 获取首次弹窗信息
    public String getFirstPrivacyInfo() {
        // The info is returned as the plugin's text form; this class does not parse it.
        Object firstPrivacyInfoObj = PlugRouter.getRouter()
                .executeSDKFuncSync("LocalizationPlugin", "getFirstPrivacyInfo");
        String firstPrivacyInfo = String.valueOf(firstPrivacyInfoObj);
        if (PreCheck.isAnyBlankOrNull(firstPrivacyInfo)) {
            firstPrivacyInfo = "";
        }
        return firstPrivacyInfo;
    }

    // 保存首次弹窗信息
    public void setFirstPrivacyInfo(String firstPrivacyInfo) {
        // Like the other setters, this runs synchronously and discards whatever the plugin
        // returns.
        PlugRouter.getRouter().executeSDKFuncSync("LocalizationPlugin", "setFirstPrivacyInfo", firstPrivacyInfo);
    }


}
