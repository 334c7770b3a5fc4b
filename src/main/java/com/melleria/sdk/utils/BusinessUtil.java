/*
 * Static helpers for opening the SDK's web activity or an external browser, for detecting Xiaomi
 * devices on Android 11 and later, and for flattening newlines. The launch helpers log failures
 * instead of throwing.
 */
package com.melleria.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.js.BaseObject;
import com.pellarix.framework.log.MLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessUtil {

    public static void openSDKActivity(Context context, String url) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // SdkActivity receives the URL and the name of the BaseObject class through the extras
            // bundle.
            bundle.putString("objectName", BaseObject.class.getName());
            Intent intent = new Intent();
            intent.setClass(context, SdkActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static boolean isXiaomiEleven() {

        try {
            String BRAND = PhoneUtil.getDeviceBrand();
            // The brand is trimmed and upper-cased, so "Xiaomi" matches. SDK_INT above Q means API
            // 30 or later. Any exception, such as a null brand, gives false.
            return BRAND.trim().toUpperCase().contains("XIAOMI") && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    /**
     *  跳转浏览器
     * @param context
     * @param url
     */
    public static void openUrlOut(Context context,String url){
        try {
            Intent intent = new Intent();
            // A VIEW action with the parsed URI lets the system choose the app that opens it. If
            // no app can open it, the error is only logged.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }catch (Exception e){
            MLog.e(e);
        }
    }

    public static String replaceAllBlank(String value) {

        if (value != null) {
            // Only "\n" is replaced, so "a\nb" becomes "a b", while "\r" characters are kept. A
            // null input returns an empty string.
            Pattern p = Pattern.compile("\n");
            Matcher matcher = p.matcher(value);
            return matcher.replaceAll(" ");
        } else {
            return "";
        }

    }

}
