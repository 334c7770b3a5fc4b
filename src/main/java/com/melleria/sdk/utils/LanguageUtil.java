/*
 * Resolves the language code the SDK should use: a code cached by the localization plugin wins,
 * and otherwise one is derived from the device locale. The system path maps Chinese locales to one
 * of five regional codes, Portuguese to pt-BR or pt, and any other language to its bare language
 * part. Both lookups log errors and return an empty string instead of throwing.
 */
package com.melleria.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Locale;

public class LanguageUtil {

    public static String getLanguageCode(Context context) {
        String lastTimeLanguageCode = getLastTimeLanguageCode(context);
        if (PreCheck.isAnyBlank(lastTimeLanguageCode)) {
            return getSdkSysLanguageCode(context);
        }
        return lastTimeLanguageCode;
    }

    /**
     * 获取SDK支持的系统语言简码
     */
    public static String getSdkSysLanguageCode(Context context) {
        if (context == null) {
            MLog.e("LanguageUtil | context不能为空");
            return "";
        }
        String langCode = "";
        try {
            Locale locale;
            // From Android N the configuration holds a locale list and its first entry is the
            // user's top preference; older versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            if (locale != null) {
                // An empty country still leaves a trailing dash; for example, Chinese with no
                // country gives "zh-", which the zh-CN branch matches exactly.
                String languageCode = locale.getLanguage() + "-" + locale.getCountry();
                if (!PreCheck.isAnyBlank(languageCode)) {
                    languageCode = languageCode.toLowerCase();
                    MLog.d("LanguageUtil | 获取系统语言转小写:" + languageCode);
                    if (languageCode.startsWith("zh")) {//以zh开头，即以中文语言为基础
                        String script = "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The script comes from the process default locale, not from the
                            // context locale read above.
                            script = Locale.getDefault().getScript();
                            MLog.d("LanguageUtil | script:" + script);
                        }
                        /*
                         * 细分中文语言的地区码
                         * 含 -cn、zh 或简体文字 为中文简体 zh-CN
                         * 含 hk 为 zh-HK
                         * 含 mo 为 zh-MO
                         * 含 sg 为 zh-SG
                         * 其余默认为 zh-TW
                         */
                        if (languageCode.contains("-cn")
                            || "zh-".equals(languageCode)
                            || "Hans".equals(script) //安卓简体文字: zh-Hans
                        ) {
                            // The checks run in order on the whole lowercase string. For example,
                            // zh-HK becomes zh-hk, fails -cn, "zh-" and the Hans script, then
                            // matches hk. A Hans script wins over any region.
                            langCode = "zh-CN";
                        } else if (languageCode.contains("hk")) {
                            langCode = "zh-HK";
                        } else if (languageCode.contains("mo")) {
                            langCode = "zh-MO";
                        } else if (languageCode.contains("sg")) {
                            langCode = "zh-SG";
                        } else {
                            // Any other Chinese region falls back to zh-TW.
                            langCode = "zh-TW";
                        }
                    } else if (languageCode.startsWith("pt")) {
                        if ("pt-br".equals(languageCode)) {
                            langCode = "pt-BR";
                        } else {
                            langCode = "pt";
                        }
                    } else {
                        // Other languages keep only the part before the dash: en-US becomes en-us
                        // and then en, and "en-" splits to just en.
                        String[] languageArray = languageCode.split("-");
                        if (languageArray != null && languageArray.length > 0) {
                            langCode = languageArray[0];
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e("LanguageUtil | getSdkSysLanguageCode_error:", e);
        }
        MLog.d("LanguageUtil | langCode:" + langCode);
        return langCode;
    }

    // 获取缓存语言简码
    public static String getLastTimeLanguageCode(Context context) {
        String languageCode = "";
        try {
            // The plugin is called synchronously, and String.valueOf turns a null result into the
            // text "null" before the blank check.
            Object lastTimeLanguageCodeObj = PlugRouter.getRouter()
                    .executeSDKFuncSync("LocalizationPlugin",
                            "getLastTimeLanguageCode");
            String lastTimeLanguageCode = String.valueOf(lastTimeLanguageCodeObj);
            if (!PreCheck.isAnyBlankOrNull(lastTimeLanguageCode)) {
                languageCode = lastTimeLanguageCode;
            }
        } catch (Exception e) {
            MLog.e("LanguageUtil_getLastTimeLanguageCode_error:", e);
        }
        return languageCode;
    }
}
