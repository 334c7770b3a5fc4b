/*
 * Static device helpers: they read identifiers (Android id, a persisted fallback serial, wlan0
 * MAC, build serial and OS values), convert sizes, inspect screen state, and classify the player's
 * area from locale and time zone into the shared static mArea. getArea must run before code reads
 * mArea for a device-based value; until then mArea holds the overseas default. getUniqueSerial
 * stores a generated id in the default KV so repeat calls agree.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.global.SdkConfigManager;
import com.pellarix.framework.log.MLog;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, screen and area helpers.
 */
public class PhoneUtil {

    /**
     * Player area: "0" mainland, "1" overseas, "3" suspected mainland (checked again at login).
     */
    public static String mArea = OverseaBaseConstant.AREA_OVERSEAS;

    /**
     * Zone ids are matched exactly and case-sensitively against TimeZone.getDefault().getID().
     */
    private static final List<String> CHINA_TIME_ZONES = Arrays.asList("Asia/Shanghai", "Asia/Chongqing",
            "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "PRC");

    /**
     * Sets mArea from the device: a China locale or time zone makes it "3", anything else "1".
     */
    public static void getArea() {
        // Either signal is enough: locale en_US with zone Asia/Shanghai, or locale zh_CN with zone
        // America/New_York, both give "3".
        boolean china = "CN".equalsIgnoreCase(Locale.getDefault().getCountry())
                || CHINA_TIME_ZONES.contains(TimeZone.getDefault().getID());
        mArea = china ? OverseaBaseConstant.AREA_UNKNOWN : OverseaBaseConstant.AREA_OVERSEAS;
        MLog.d("PhoneUtil | area: " + mArea);
    }

    /**
     * Starts the advertising id lookup; SdkConfigManager caches the result.
     */
    public static void initGaid(Context context) {
        SdkConfigManager.getInstance().getGaidAsync(context, null);
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id becomes "" so callers can test blankness without a null check; errors also
            // yield "".
            return id == null ? "" : id;
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    /**
     * The Android id, or when it is blank a random id kept in the default KV.
     */
    public static String getUniqueSerial(Context context) {
        String serial = getAndroidId(context);
        if (PreCheck.isAnyBlankOrNull(serial)) {
            serial = KVUtil.getKVService().getDefaultKV().getString("unique_serial");
            if (PreCheck.isAnyBlankOrNull(serial)) {
                // A random UUID without hyphens is 32 hex characters; saving it means later calls
                // read it back instead of making a new one.
                serial = UUID.randomUUID().toString().replace("-", "");
                KVUtil.getKVService().getDefaultKV().putString("unique_serial", serial);
            }
        }
        return serial;
    }

    /**
     * Hardware address of wlan0 as "aa:bb:..", or "" when it cannot be read.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // The colon goes before every byte but the first, so six bytes 02 00 00 00 00 00
                // give "02:00:00:00:00:00".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        return Build.SERIAL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The SDK's current language code (see LanguageUtil.getLanguageCode).
     */
    public static String getLanguage(Context context) {
        return LanguageUtil.getLanguageCode(context);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource is absent, which yields a height of 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the screen has a display cutout (Android 9+).
     */
    public static boolean needFitNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the view is attached to a window, so calling this too early
        // in onCreate returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Hides the status and navigation bars (sticky immersive).
     */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        // The LAYOUT flags let content extend under the bars so it does not jump when they hide;
        // IMMERSIVE_STICKY shows them briefly on a swipe and hides them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
