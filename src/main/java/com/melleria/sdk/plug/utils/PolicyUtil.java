/*
 * Chooses the web address of the agreement or privacy page and reads privacy switches from the
 * PrivacyConfig held by ConfigService. Below Android N the page is always a bundled HTML asset.
 * Otherwise the address from getProtocolAddress is used, unless that returns blank, which happens
 * only when the local switch is "1". Bundled pages are picked by the current language and fall
 * back to the English folder when no asset folder matches. Each switch getter handles a missing
 * config in its own way.
 */
package com.melleria.sdk.plug.utils;

import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.entity.PrivacyConfig;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.pellarix.framework.log.MLog;

public class PolicyUtil {

    /**
     * A type of 1 selects the privacy page; any other value selects the agreement page.
     */
    public static String getPrivacyProtocolUrl(Context context,int type) {
        String lang = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
        String  name = "agreement";
        if (type == 1){
            name = "privacy";
        }

        String url = "";
        // Android versions below 7.0 never use the remote address.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (isFileExists(context, lang)) {
                url = "file:///android_asset/html/localProtocols/" + lang + "/"+name+".html";
            } else {
                url = "file:///android_asset/html/localProtocols/en/"+name+".html";
            }
        } else {
            String address = getProtocolAddress();
            if (!PreCheck.isAnyBlank(address)) {
                // With name "privacy" and lang "de", this is the address followed by
                // "/privacy?lang=de".
                url = address + "/"+name+"?lang=" + lang;
                MLog.d("==========使用线上配置==========" + url);
            } else {
                if (isFileExists(context, lang)) {
                    url = "file:///android_asset/html/localProtocols/" + lang +"/"+name+".html";
                } else {
                    url = "file:///android_asset/html/localProtocols/en/"+name+".html";
                }
            }
        }
        return url;
    }

    /**
     * Returns "" only when the local switch is "1". A missing PrivacyConfig, a blank htmlUrl or
     * any exception gives the default address, and a null config also ends there through the
     * exception.
     */
    private static String getProtocolAddress() {
        try {
            IConfig config = ConfigService.getService().getConfigInfo();
            PrivacyConfig privacyConfig = config.getPrivacyConfig();
            if (privacyConfig == null) {
                return "https://agreement.sdk.example";
            }

            String showLocalSwitch = privacyConfig.getShowLocalSwitch();
            if ("1".equals(showLocalSwitch)) {
                //走本地配置
                return "";
            }

            String htmlUrl = privacyConfig.getHtmlUrl();
            if (PreCheck.isAnyBlankOrNull(htmlUrl)) {
                return "https://agreement.sdk.example";
            } else {
                return htmlUrl;
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
        return "https://agreement.sdk.example";
    }

    /**
     * True only if an entry under html/localProtocols exactly equals the language code. An error
     * while listing counts as not found.
     */
    private static boolean isFileExists(Context context, String langStr) {
        try {
            String[] f = context.getAssets().list("html/localProtocols");
            if (f != null && f.length > 0) {
                for (String s : f) {
                    if (s.equals(langStr)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
        return false;
    }

    /**
     * Shows the refuse option unless the config says "0". A missing config or PrivacyConfig also
     * shows it.
     */
    public static boolean isShowRefuseSwitch() {
        IConfig config = ConfigService.getService().getConfigInfo();
        PrivacyConfig privacyConfig = config == null ? null : config.getPrivacyConfig();
        if (config == null || privacyConfig == null) {
            return true;
        }
        String refuseSwitch = privacyConfig.getRefuseSwitch();
        return !"0".equals(refuseSwitch);
    }

    public static boolean isNeedCheckPrivacy() {
        try {
            IConfig config = ConfigService.getService().getConfigInfo();
            PrivacyConfig privacyConfig = config.getPrivacyConfig();
            // A comma list of language codes in which "all" matches every language. A missing
            // config raises inside the try and the method returns false.
            String checkLang = String.valueOf(privacyConfig.getCheckLanguage());
            if (PreCheck.isAnyBlankOrNull(checkLang)) {
                return false;
            }

            MLog.d("checkLang：" + checkLang);
            // Entries are not trimmed, so "en, ja" does not match "ja" because the second entry is
            // " ja". "en,ja" with current language "ja" returns true.
            String[] langs = checkLang.split(",");

            String currentLanguage = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
            if (langs != null && langs.length > 0 && !PreCheck.isAnyBlank(currentLanguage)) {
                for (String lang : langs) {
                    if ("all".equals(lang) || currentLanguage.equals(lang)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
        return false;
    }

    /**
     * True only when the local switch is "1", the same condition under which getProtocolAddress
     * returns "".
     */
    public static boolean isShowLocalPolicy() {
        try {
            IConfig config = ConfigService.getService().getConfigInfo();
            PrivacyConfig privacyConfig = config.getPrivacyConfig();
            if (privacyConfig == null) {
                return false;
            }

            String showLocalSwitch = privacyConfig.getShowLocalSwitch();
            if ("1".equals(showLocalSwitch)) {
                //走本地配置
                return true;
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }

        return false;
    }
}
