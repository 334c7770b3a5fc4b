/*
 * Forwards ad monetization events from the game or the SDK to a reporting server as signed JSON
 * POSTs. init caches game, channel, package and version info and reads a remote config holding an
 * on/off switch, a secret key and an optional endpoint. The two flags init sets gate each report.
 * eventReport validates game input and answers through a callback, while sdkReport only logs; both
 * hand off to execReport, which builds the body and the HMAC signature, and then to doReport,
 * which posts and retries. Results reach the game through notifyGame as JSON whose status is "1"
 * for success, "2" for failure or "30" when the feature is switched off.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.FlyingAdLogConfig;
import com.melleria.sdk.utils.HmacSignUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合上报
 */
@APlug(name = "FlyingAdLogPlugin")
public class FlyingAdLog extends Plug {

    /**
     * Set true only when init reaches its end with a config that is present and switched on. While
     * it is false, and once the open check has passed, eventReport answers "2" and sdkReport only
     * logs.
     */
    private boolean mIsInitSuccess = false;
    /**
     * False until init runs, and set false again only when the config switch is "0". When it is
     * false, eventReport answers "30" before making any other check.
     */
    private boolean mIsOpen;
    private String mGame = "";
    private String mChannelId = "";
    private String mPackageName = "";
    private String mPkgVerName;
    private String mIronsourceUrl;
    private String mSecretKey;
    private Context mContext;

    /**
     * Number of retries allowed after the first request fails. One report therefore makes at most
     * four requests (with 3, 2, 1 and 0 remaining) before the failure reaches the game.
     */
    private static int TIMES_PUSH = 3; //上报重试次数


    /**
     * Must run before any report. A missing config leaves the feature open but uninitialised,
     * while a switch of "0" returns before the secret key is read.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        mIsOpen = true;
        try {
            mGame = ConfigService.getService().getGameInfo().getGameName();
            mChannelId = ConfigService.getService().getGameInfo().getChannel();
            mPackageName = mContext.getPackageName();
            mPkgVerName = ApkUtil.getVersionName(mContext) + "";
            // Default endpoint. It is replaced below only by a configured value that is non-blank
            // and starts with "http".
            mIronsourceUrl = "https://ads-api.example/api/monetize_data/ironsource_v2";
            FlyingAdLogConfig adLog = ConfigService.getService().getConfigInfo().getFlyingAdLogConfig();
            if (adLog == null) {
                MLog.e("FlyingAdLog | 初始化失败,无配置");
                mIsInitSuccess = false;
                return;
            }

            if ("0".equals(adLog.getOpenSwitch())) {
                mIsOpen = false;
                return;
            }

            mSecretKey = adLog.getSecretKey();
            String ironsourceUrl = adLog.getIronsourceUrl();
            if (!PreCheck.isAnyBlankOrNull(ironsourceUrl) && ironsourceUrl.startsWith("http")) {
                mIronsourceUrl = ironsourceUrl;
            }

            mIsInitSuccess = true;

        } catch (Exception e) {
            // An exception while reading game info or config leaves the plugin uninitialised
            // instead of propagating to the host.
            MLog.e("飞天初始化失败", e);
            mIsInitSuccess = false;
        }
    }

    /**
     * Entry point for game calls. param is a JSON object whose status, adPlatform, adType, place
     * and userId fields are checked in that order, and each failed check answers "2" with its own
     * message. A null callback makes the call do nothing.
     */
    @APlugFunc("eventReport")
    public void eventReport(OptCallBack callback, String param) {
        try {
            if (callback == null) {
                MLog.e("传入回调为空！");
                return;
            }

            if (!mIsOpen) {
                MLog.e("功能不可用！");
                notifyGame("30", "功能不可用！", param, callback);
                return;
            }

            if (!mIsInitSuccess) {
                MLog.e("初始化失败！");
                notifyGame("2", "初始化失败！", param, callback);
                return;
            }

            // Empty or unparsable input stops here. The original param string is echoed back in
            // each status reply so the game can match the reply to its call.
            Map<String, Object> data = GsonUtil.fromJson(param, Map.class);
            if (data == null || data.size() < 1) {
                MLog.e("参数解析异常，请检查！");
                notifyGame("2", "参数解析异常，请检查！", param, callback);
                return;
            }
            String status = String.valueOf(data.get("status"));
            String adPlatform = String.valueOf(data.get("adPlatform"));
            String adType = String.valueOf(data.get("adType"));
            String place = String.valueOf(data.get("place"));
            String sid = String.valueOf(data.get("userId"));
            String extend = String.valueOf(data.get("extend"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                MLog.e("status为空！");
                notifyGame("2", "status为空！", param, callback);
                return;
            }
            // A status that is not an integer makes parseInt throw. The outer catch then turns
            // this into callback.onError instead of a status reply.
            int intStatus = Integer.parseInt(status);
            if (PreCheck.isAnyBlankOrNull(adPlatform)) {
                MLog.e("adPlatform为空！");
                notifyGame("2", "adPlatform为空！", param, callback);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(adType)) {
                MLog.e("adType为空！");
                notifyGame("2", "adType为空！", param, callback);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(place)) {
                MLog.e("place为空！");
                notifyGame("2", "place为空！", param, callback);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(sid)) {
                MLog.e("userId为空！");
                notifyGame("2", "userID为空！", param, callback);
                return;
            }

            execReport(intStatus, adPlatform, adType, place, sid, extend, param, callback);
        } catch (Exception e) {
            MLog.e("start异常：", e);
            if (callback != null){
                callback.onError(e);
            }
        }
    }


    /**
     * SDK-internal variant that takes no callback. It reads the user from "sid" instead of
     * "userId", checks only status, and each failure is only logged.
     */
    @APlugFunc("sdkReport")
    public void sdkReport(String param) {
        try {
            if (!mIsOpen) {
                MLog.e("[sdk]功能不可用！");
                return;
            }

            if (!mIsInitSuccess) {
                MLog.e("[sdk]初始化失败！");
                return;
            }

            Map<String, Object> data = GsonUtil.fromJson(param, Map.class);
            if (data == null || data.size() < 1) {
                MLog.e("[sdk]参数解析异常，请检查！");
                return;
            }
            String status = String.valueOf(data.get("status"));
            String adPlatform = String.valueOf(data.get("adPlatform"));
            String adType = String.valueOf(data.get("adType"));
            String place = String.valueOf(data.get("place"));
            String sid = String.valueOf(data.get("sid"));
            String extend = String.valueOf(data.get("extend"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                MLog.e("[sdk]status为空！");
                return;
            }
            int intStatus = Integer.parseInt(status);

            // With a null callback, notifyGame still builds replies but nothing receives them.
            execReport(intStatus, adPlatform, adType, place, sid, extend, param, null);
        } catch (Exception e) {
            MLog.e("sdkReport异常：", e);
        }
    }

    /**
     * Builds the request body from the cached game info plus the event fields, then signs it. Any
     * exception here is answered as "2" and nothing is sent.
     */
    private void execReport(int status, String adPlatform, String adType, String place, String sid, String extend, String param, OptCallBack<Object> callBack) {
        try {
            String url = "";
            String media = "";
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("gameCode", mGame);
            paramsMap.put("bundleId", mPackageName);
            paramsMap.put("channel", mChannelId);
            paramsMap.put("clientVer", mPkgVerName);
            // The account is the channel id concatenated with the user id; for example, channel
            // "c1" and sid "42" give "c142". The same value is signed below.
            paramsMap.put("account", mChannelId + sid);
            paramsMap.put("timestamp", System.currentTimeMillis()+"");
            paramsMap.put("sid", sid);
            paramsMap.put("status", status);
            paramsMap.put("place", place);
            // Only adType "1" gets a label, the Chinese name for rewarded video; other types send
            // an empty string.
            paramsMap.put("placeType", "1".equals(adType)?"激励视频":"");
            // Only adPlatform "1" maps to an endpoint. Any other value leaves both media and url
            // as empty strings.
            if ("1".equals(adPlatform)) {
                media = "ironsource";
                url = mIronsourceUrl;
            }
            paramsMap.put("media", media);
            paramsMap.put("extend", extend);

            String account = mChannelId + sid;
            // The signed text is key=value pairs in alphabetical key order joined by "&", for
            // example "account=c142&channel=c1&gameCode=g&sid=42". The lowercased HMAC-SHA1 of
            // that text under the configured secret key is sent as "sign".
            StringBuffer sb = new StringBuffer();
            sb.append("account").append("=").append(account).append("&").append("channel").append("=").append(mChannelId).append("&").append("gameCode").append("=").append(mGame).append("&").append("sid").append("=").append(sid);
            String sign = HmacSignUtil.HmacSHA1Encrypt(sb.toString(), mSecretKey);
            paramsMap.put("sign", sign.toLowerCase());

            // The body map is built once, so every retry resends the same timestamp and sign.
            doReport(url, paramsMap, param, TIMES_PUSH, callBack);
        } catch (Exception e) {
            MLog.e("上报参数处理出现异常 ", e);
            notifyGame("2", "上报参数处理出现异常！", param, callBack);
        }
    }


    /**
     * Posts paramsMap as JSON and retries by calling itself from the async callback with times
     * decremented. A network error or a blank body triggers a retry, while a parsed reply is
     * final.
     */
    private void doReport(String url, Map paramsMap, String gameParam, int times, OptCallBack callback) {

        String adReportJson = ""; //基础信息（游戏和渠道等）
        try {
            // If serialising fails, the body stays an empty string and is still posted.
            adReportJson = GsonUtil.gson().toJson(paramsMap);
        } catch (Exception e) {
            MLog.e(e);
        }
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        HttpManager.getInstanse().httpRequest()
                .postJson().url(url)
                .setTimeout(2)
                .addJsonStr(adReportJson)
                .addHeaders(header)
                .execute(new StringCallback() {
                    // When the first call starts with times 3, the fourth consecutive failure
                    // arrives here with times 0 and is reported as "2" with the exception message.
                    @Override
                    public void onError(Throwable e) {
                        // 重试3次
                        if (times < 1) {
                            MLog.d("FlyingAdLog | report fail 已经重推3次");
                            notifyGame("2", "fail:" + e.getMessage(), gameParam, callback);
                        } else {
                            doReport(url, paramsMap, gameParam, times - 1, callback);
                        }
                    }

                    @Override
                    public void onResponse(String data, long code, double speed, double progress) {
                        try {
                            // A blank body counts the same as a network failure and uses the same
                            // retry budget.
                            if (PreCheck.isAnyBlankOrNull(data)) {
                                //不成功则进行再次上报
                                if (times < 1) {
                                    MLog.d("FlyingAdLog | report fail 已经重推3次");
                                    notifyGame("2", "fail:" + data, gameParam, callback);
                                } else {
                                    doReport(url, paramsMap, gameParam, times - 1, callback);
                                }
                                return;
                            }
                            JSONObject result = new JSONObject(data);
                            // The reply must be a JSON object with an integer "status". A missing
                            // or non-integer field throws and is reported as "解析回应异常" without a
                            // retry.
                            int status = result.getInt("status");
                            // Server status 0 is success and maps to game status "1".
                            if (status == 0) {
                                notifyGame("1", "success", gameParam, callback);
                            } else {
                                // A non-zero status also requires "message". The server's status
                                // and message are passed inside the reply's data, so the game sees
                                // the server's own code.
                                String message = result.getString("message");
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("status", status);
                                resultMap.put("message", message);
                                notifyGame("2", message, gameParam, GsonUtil.toJson(resultMap), callback);
                            }
                        } catch (Exception e) {
                            MLog.e(e);
                            notifyGame("2", "解析回应异常", gameParam, callback);
                        }
                    }
                });
    }


    /**
     * Shorthand for replies that carry no server data; their data object then holds only the
     * echoed param.
     */
    private void notifyGame(String status, String message, String gameParam, OptCallBack<Object> callBack) {
        notifyGame(status, message, gameParam, null, callBack);
    }

    /**
     * Wraps a result as JSON with "status", "message" and "data" keys. data is the parsed data
     * string, or an empty map, with the game's original param added under "param". A null callback
     * only skips delivery.
     */
    private void notifyGame(String status, String message, String gameParam, String data, OptCallBack callBack) {
        Map<String, Object> temp = null;
        try {
            // If data does not parse to a map, temp stays null and an empty map replaces it.
            if (!PreCheck.isAnyBlankOrNull(String.valueOf(data))) {
                temp = GsonUtil.fromJson(String.valueOf(data), Map.class);
            }
            if (temp == null) {
                temp = new HashMap<>();
            }
            temp.put("param", gameParam);

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", status);
            resultMap.put("message", message);
            resultMap.put("data", temp);
            if (callBack != null) {
                callBack.onComplete(GsonUtil.toJson(resultMap));
            }
        } catch (Exception e) {
            // If building or delivering the reply throws, the error goes to onError instead.
            MLog.e(e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * The lifecycle hooks below are required by Plug but do nothing here; all setup happens in
     * init.
     */
    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
