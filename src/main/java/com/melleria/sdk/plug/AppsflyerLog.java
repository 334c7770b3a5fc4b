/*
 * Starts the AppsFlyer SDK with the configured key and forwards game events to it, adding a few
 * device and game fields to each event. init must run first. It stores the Context that
 * eventReport later passes to logEvent and to the Android ID lookup, and it records the user ID
 * that getAppsFlyerId returns. If the config is missing, the key is blank or setup throws, the SDK
 * is not started and the stored ID stays null. Each failure is logged and swallowed, so neither
 * entry point throws to its caller.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.AppsflyerConfig;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报 AppsflyerLog
 */
@APlug(category = "EVENT_CATEGORY", name = "AppsflyerLogPlugin")
public class AppsflyerLog extends Plug {

    /**
     * Set only by init; before that, eventReport passes a null context to the SDK and to
     * PhoneUtil.
     */
    private Context mContext;

    /**
     * Written once by init, after the SDK has been initialised and started.
     */
    private String mAppsFlyerId;

    @Override
    public void init(Context act) {
        this.mContext = act;
        try {
            AppsflyerConfig configInfo = ConfigService.getService().getConfigInfo().getAppsflyerConfig();
            if (configInfo == null) {
                MLog.e("Appsflyer params 未配置!");
                return;
            }
            // A null or empty key skips the whole SDK setup, so getAppsFlyerId keeps returning
            // null.
            if (configInfo.getAuthKey() == null || configInfo.getAuthKey().equals("")) {
                MLog.d("appsflyer key is null !!!");
            } else {
                // Only the exact string "1" turns on SDK debug logging; any other value leaves the
                // SDK default.
                if ("1".equals(configInfo.getIsSandbox()))
                    AppsFlyerLib.getInstance().setDebugLog(true);

                // The listener only logs conversion and attribution results; nothing is stored or
                // passed on.
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> map) {
                        MLog.d("conversionData: " + GsonUtil.toJson(map));
                    }

                    @Override
                    public void onConversionDataFail(String s) {
                        MLog.d("error getting conversion data: " + s);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {
                        MLog.d("attributionData: " + GsonUtil.toJson(map));
                    }

                    @Override
                    public void onAttributionFailure(String s) {
                        MLog.d("error onAttributionFailure : "  + s);
                    }
                };
                // The key and listener are registered, then tracking starts, and only after that
                // is the UID read.
                AppsFlyerLib.getInstance().init(configInfo.getAuthKey(), conversionListener, act);
                AppsFlyerLib.getInstance().start(mContext);
                mAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(act);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * This and the other lifecycle hooks do nothing; all setup happens in init.
     */
    @Override
    public void initOnApplication(Application application) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart() {
    }

    /**
     * 游戏上报
     */
    @APlugFunc("eventReport")
    public void eventReport(String key, String value) {
        try {
            MLog.d("游戏上报 Appsflyer key：" + key + "，value：" + value);
            // The base fields go in first, so any same-named keys in the JSON value, which are
            // copied later, replace them.
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("gameCode", ConfigService.getService().getGameInfo().getGameName());
            eventValues.put("channel", ConfigService.getService().getGameInfo().getChannel());
            eventValues.put("Androidid", PhoneUtil.getAndroidId(mContext));

            if(!TextUtils.isEmpty(value)) {
                try{
                    // value must be a JSON object with a "type" field. If it is not, or a type-5
                    // payload lacks a numeric price or a currency, the catch below stores the raw
                    // value instead.
                    org.json.JSONObject data = new org.json.JSONObject(value);
                    String type = data.getString("type");
                    if("5".equals(type)){
                        String price = data.getString("price");
                        String currency = data.getString("currency");
                        // price is read in hundredths, so "199" becomes af_revenue 1.99.
                        eventValues.put("af_revenue", Double.parseDouble(price) / 100);
                        eventValues.put("af_currency", currency);
                    }

                    // Every JSON key is copied as a string, so type and price stay next to the
                    // computed fields. An input key named af_revenue or af_currency would replace
                    // the computed value.
                    Iterator<String> iterator = data.keys();
                    while(iterator.hasNext()){
                        String keyName = iterator.next();
                        eventValues.put(keyName, data.optString(keyName));
                    }
                } catch(Exception e){
                    MLog.e("游戏上报 AppsFlyer 解析参数失败: ", e);
                    // Fallback: the whole raw value goes under the event name, next to the three
                    // base fields.
                    eventValues.put(key, value);
                }
            }

            // The request listener only logs the outcome; the caller is never told whether the
            // event was sent.
            AppsFlyerLib.getInstance().logEvent(mContext, key, eventValues, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    MLog.d("AppsFlyerEvent sent successfully");
                }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    MLog.d("AppsFlyerEvent failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /**
     * 获取AppsFlyerId
     */
    @APlugFunc("getAppsFlyerId")
    public String getAppsFlyerId() {
        // Returns null until init has started the SDK with a non-empty key.
        return mAppsFlyerId;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
