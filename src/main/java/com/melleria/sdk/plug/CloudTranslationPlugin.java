/*
 * Sends text to a remote translation service and returns the result to the game as a JSON string
 * through an OptCallBack. init reads the switch, endpoint, game, channel and secret from config,
 * then creates a four-thread pool. translation checks the request on the caller's thread and hands
 * it to that pool, where excMethod encrypts the body and posts it. Every outcome, from a rejected
 * parameter to a service reply, goes through notifyGame, which wraps status, message and data,
 * adds the original param and calls onComplete; onError is used only when an exception escapes.
 * init must run before translation.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.CloudTranslateConfig;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 云翻译
 */
@APlug
public class CloudTranslationPlugin extends Plug {
    /**
     * Set to true in init; only a config switch of exactly "0" closes the feature, and then every
     * call gets status "30".
     */
    private boolean mIsOpen;
    /**
     * Holds the built-in endpoint unless config gives a non-blank value starting with "http".
     */
    private String mUrl;
    private String mGame = "";
    private String mChannelId = "";
    /**
     * Added to the request body only when it is non-blank.
     */
    private String mYdSecretId = "";
    /**
     * Created at the end of init even if reading config threw; while it is null, the execute call
     * throws and the caller gets onError.
     */
    private ExecutorService mExecutor = null;
    /**
     * Built lazily by getGson and used only to serialise results sent to the game.
     */
    private Gson mGson;

    private Context mActivity;

    @Override
    public void init(Context act) {
        mActivity = act;
        // The defaults are set before the try, so a config error leaves the feature open with the
        // built-in endpoint.
        mIsOpen = true;
        mUrl = "https://translate.example/sdk/translate/text";
        try {
            mGame = ConfigService.getService().getGameInfo().getGame();
            mChannelId = ConfigService.getService().getGameInfo().getChannel();
            CloudTranslateConfig configInfo = ConfigService.getService().getConfigInfo().getCloudTranslateConfig();
            if (configInfo != null) {
                if ("0".equals(configInfo.getOpenSwitch()))
                    mIsOpen = false;

                String url = configInfo.getUrl();
                // Anything starting with "http" passes, which covers both http and https
                // addresses; blank or other values keep the default.
                if(!PreCheck.isAnyBlankOrNull(url) && url.startsWith("http"))
                    mUrl = url;

                mYdSecretId = configInfo.getSecretId();
            }
        } catch (Exception e) {
            MLog.e("CloudTranslation初始化失败", e);
        }

        // At most four excMethod calls run at once; further requests wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool(4);
    }

    /**
     * 调用翻译接口
     */
    @APlugFunc("translateText")
    public void translation(OptCallBack<Object> back, String param) {
        try {
            // Without a callback there is nowhere to report, so the call only logs and returns.
            if (back == null) {
                MLog.e("传入回调为空！");
                return;
            }

            if (!mIsOpen) {
                MLog.e("功能不可用！");
                notifyGame("30", "close", null, param, back);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(param)) {
                MLog.e("param 参数不能为空！");
                notifyGame("2", "fail", null, param, back);
                return;
            }

            // param must parse to a non-empty JSON object; a null or empty result gives
            // fail[-101].
            Map<String, Object> json = GsonUtil.fromJson(param, Map.class);
            if (json == null || json.size() < 1) {
                MLog.e("参数解析异常，请检查！");
                notifyGame("2", "fail[-101]", null, param, back);
                return;
            }

            // targetLanguage and userId become the text "null" when absent, while content and
            // sourceLanguage default to an empty string. That is why content uses the plain blank
            // check.
            String targetLanguage = String.valueOf(json.get("targetLanguage"));
            String sourceLanguage = json.get("sourceLanguage") == null ? "" : String.valueOf(json.get("sourceLanguage"));
            String userId = String.valueOf(json.get("userId"));
            String content = json.get("content") == null ? "" : String.valueOf(json.get("content"));

            if (PreCheck.isAnyBlank(content)) {
                MLog.e("content为空！");
                notifyGame("2", "fail[-102]", null, param, back);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(targetLanguage)) {
                MLog.e("目标语言代码为空！");
                notifyGame("2", "fail[-103]", null, param, back);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(userId)) {
                MLog.e("userId为空！");
                notifyGame("2", "fail[-104]", null, param, back);
                return;
            }

            // The checks above answer on the caller's thread. From here on, the reply comes from a
            // pool thread or the HTTP callback, after translation has returned.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    excMethod(content, targetLanguage, userId, sourceLanguage, param, back);
                }
            });
        } catch (Exception ex) {
            MLog.e(ex);
            if (back != null) {
                back.onError(ex);
            }
        }
    }

    /**
     * Builds the request body from the stored config fields and the checked input, encrypts the
     * whole JSON with AesUtil and posts the encrypted text as the body. Each failure has its own
     * code: -105 for a transport error, -106 for an empty reply, -108 for a reply that does not
     * parse, -109 for an error while handling the reply and -110 for an error before sending.
     */
    private void excMethod(String content, String targetLanguage, String userId, String sourceLanguage, String param, OptCallBack<Object> back) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("game", mGame);
            dataMap.put("channelId", mChannelId);
            dataMap.put("content", content);
            dataMap.put("targetLanguage", targetLanguage);
            dataMap.put("sid", userId);
            // os is always sent as the number 1.
            dataMap.put("os", 1);

            if (!PreCheck.isAnyBlankOrNull(sourceLanguage)) {
                dataMap.put("sourceLanguage", sourceLanguage);
            }

            if (!PreCheck.isAnyBlankOrNull(mYdSecretId)){
                dataMap.put("ydSecretId", mYdSecretId);
            }

            String json = GsonUtil.toJson(dataMap);

            // AESEncrypt
            String newContent = AesUtil.encrypt(json);

            HttpManager.getInstanse().httpRequest()
                    .postJson()
                    .url(mUrl)
                    .addJsonStr(newContent)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            MLog.e("翻译结果处理出现异常！", throwable);
                            notifyGame("2", "fail[-105]", null, param, back);
                        }

                        @Override
                        public void onResponse(String resultData, long lengthTotal, double speedKB, double progress) {
                            if (PreCheck.isAnyBlankOrNull(resultData)) {
                                MLog.e("翻译请求失败！");
                                // The reply text is appended to the message, so a null reply
                                // yields the message fail[-106]null.
                                notifyGame("2", "fail[-106]" + resultData, resultData, param, back);
                                return;
                            }
                            try {
                                Map<String, Object> respMap = GsonUtil.fromJson(resultData, Map.class);
                                if (respMap == null || respMap.size() < 1) {
                                    MLog.e("翻译返回数据解析失败！");
                                    notifyGame("2", "fail[-108]", null, param, back);
                                    return;
                                }

                                String status = String.valueOf(respMap.get("status"));
                                String message = String.valueOf(respMap.get("message"));
                                Object objData = respMap.get("data");

                                // A map payload is turned back into JSON text because notifyGame
                                // parses objData from its text form; string payloads pass through
                                // unchanged.
                                if (objData instanceof Map) {
                                    objData = GsonUtil.toJson(objData);
                                }

                                // Service status "0" becomes game status "1", and "1" becomes "2".
                                // The codes 40001, 40002 and 70002 pass through unchanged. Any
                                // other status is kept, but its message is replaced with
                                // fail[-107].
                                switch (status) {
                                    case "0":
                                        message = PreCheck.isAnyBlankOrNull(message) ? "success" : message;
                                        notifyGame("1", message, objData, param, back);
                                        break;
                                    case "1":
                                        notifyGame("2", message, objData, param, back);
                                        break;
                                    case "40001":
                                        notifyGame(status, message, objData, param, back);
                                        break;
                                    case "40002":
                                        MLog.e("文字长度超过限制");
                                        notifyGame(status, message, objData, param, back);
                                        break;
                                    case "70002":
                                        MLog.e("请求过于频繁");
                                        notifyGame(status, message, objData, param, back);
                                        break;
                                    default:
                                        notifyGame(status, "fail[-107]", objData, param, back);
                                        break;
                                }

                            } catch (Exception e) {
                                MLog.e("翻译结果处理出现异常！", e);
                                notifyGame("2", "fail[-109]", null, param, back);
                            }
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "fail[-110]!", null, param, back);
        }
    }

    /**
     * Builds {status, message, data}, where data is objData parsed as a JSON object plus a "param"
     * entry holding the original request text. A null objData becomes the text "null" before the
     * blank check; when no map results, data holds only param. If parsing or serialising throws,
     * the catch reports the exception through onError instead.
     */
    private void notifyGame(String status, String message, Object objData, String jsonStrReq, OptCallBack back) {
        try {
            Map<String, Object> dataMap = null;
            if (!PreCheck.isAnyBlankOrNull(String.valueOf(objData))) {
                dataMap = GsonUtil.fromJson(String.valueOf(objData), Map.class);
            }
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            dataMap.put("param", jsonStrReq);

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", status);
            resultMap.put("message", message);
            resultMap.put("data", dataMap);

            if (back != null) {
                back.onComplete(getGson().toJson(resultMap));
            }
        } catch (Exception ex) {
            MLog.e(ex);
            if (back != null) {
                back.onError(ex);
            }
        }
    }

    /**
     * The lifecycle hooks below have no work to do; all state is set up in init.
     */
    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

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
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private Gson getGson() {
        if (mGson == null) {
            // HTML escaping is off, so characters such as <, > and = in translated text reach the
            // game as written rather than as Unicode escapes.
            mGson = new GsonBuilder().disableHtmlEscaping().create();
        }

        return mGson;
    }
}
