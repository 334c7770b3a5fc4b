/*
 * Requests IP region data for the game from an HTTP service and passes the answer to a framework
 * callback as a JSON string. init sets defaults, lets remote config override the switch, URL and
 * key, and records whether loading succeeded. getAttribution checks those flags, then runs the
 * signed request on a thread pool. The reply is parsed and its status mapped to a code. notifyGame
 * then builds a status, message and data map and calls onComplete on the UI thread.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.IPResolutionConfig;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@APlug()
public class IPAnalyzePlugin extends Plug {
    /**
     * Held as a Context but cast to Activity in notifyGame to reach the UI thread, so init must
     * receive an Activity for results to be delivered.
     */
    private Context mActivity;
    /**
     * init resets this to true before reading config, so a later init picks up a changed switch;
     * only the exact value "0" turns it off.
     */
    private boolean mIsOpen = true; // 默认开启
    private String mUrlAddress;
    private String mKey;
    private String mGame = "";
    /**
     * False when reading game info or config threw; getAttribution then answers with code "2" and
     * sends no request.
     */
    private boolean mIsInitSuccess = false;
    private ExecutorService mExecutor = null;

    @Override
    public void init(Context context) {
        // Defaults are assigned before the config read, so if that read throws partway they remain
        // in place while mIsInitSuccess records the failure.
        mActivity = context;
        mIsOpen = true;
        mKey = "<SIGN_KEY>";
        mUrlAddress = "https://iphelper.example/api/ipRegion/analysisIp";
        try {
            mGame = ConfigService.getService().getGameInfo().getGame();
            IPResolutionConfig ipResolutionConfig = ConfigService.getService().getConfigInfo().getIPResolutionConfig();
            if (ipResolutionConfig != null) {
                if ("0".equals(ipResolutionConfig.getOpenSwitch())) {
                    mIsOpen = false;
                }
                String url = ipResolutionConfig.getUrl();
                // Blank or null values from config keep the built-in URL and key.
                if (!PreCheck.isAnyBlankOrNull(url)) {
                    mUrlAddress = url;
                }

                if (!PreCheck.isAnyBlankOrNull(ipResolutionConfig.getKey())) {
                    mKey = ipResolutionConfig.getKey();
                }
            }
            mIsInitSuccess = true;
        } catch (Exception e) {
            mIsInitSuccess = false;
            MLog.e("IP解析初始化失败", e);
        }
        // Four worker threads, made on the first init and kept by later ones. Each getAttribution
        // request takes one of them for its HTTP call.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * 调用此函数获取IP归属地
     */
    @APlugFunc
    public void getAttribution(OptCallBack<Object> callable) {
        // Checks run in order. A missing callback is only logged, the switch being off gives code
        // "30", and an init failure or missing executor gives code "2". Only then is the request
        // queued, so this method returns before any result arrives.
        try {
            if (callable == null) {
                MLog.e("传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                MLog.e("功能不可用！");
                notifyGame("30","功能不可用！",callable);
                return;
            }
            if (!mIsInitSuccess) {
                MLog.e("初始化失败！");
                notifyGame("2","初始化失败！",callable);
                return;
            }
            if (mExecutor == null) {
                MLog.e("初始化失败！无法执行");
                notifyGame("2","初始化失败！无法执行",callable);
                return;
            }
            //在线程池中执行请求。
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getIpAnalyzeResult(callable);
                }
            });
        } catch (Exception e) {
            MLog.e("start发生异常：", e);
            if (callable != null) {
                callable.onError(e);
            }
        }
    }


    /**
     * Runs on a pool thread. The signature is the lowercase MD5 hex of the game id, the current
     * time as yyyy-MM-dd HH:mm:ss, and the key, joined with no separator. The body carries the
     * same time and game id so the server can rebuild it: game "g1" and time "T" sign the text
     * "g1T" followed by the key.
     */
    private void getIpAnalyzeResult(OptCallBack<Object> callable) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");

            String currentDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String tempSign = mGame + currentDate + mKey;
            String originSign = MD5Util.getMD5(tempSign);
            // Lowercasing is skipped when MD5Util returns blank, so a blank sign is sent as it is.
            if (!PreCheck.isAnyBlank(originSign)) {
                originSign = originSign.toLowerCase();
            }
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("timeStamp", currentDate);
            // The game id goes under the field name originSign, and the computed hash goes under
            // sign.
            paramMap.put("originSign", mGame);
            paramMap.put("sign", originSign);

            HttpManager.getInstanse().httpRequest()
                    .postJson()
                    .url(mUrlAddress)
                    .addJsonStr(GsonUtil.gson().toJson(paramMap))
                    .addHeaders(headerMap)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String responseBody, long responseCode, double currentTime, double totalTime) {
                            // A blank or null body counts as a request failure with code "2".
                            if (PreCheck.isAnyBlankOrNull(responseBody)) {
                                MLog.e("ip解析请求失败 " + responseBody);
                                notifyGame("2", "ip解析请求失败", callable);
                                return;
                            }
                            try {
                                Map<String, Object> params = getParams(responseBody);
                                if (params == null) {
                                    MLog.e("ip解析返回数据解析失败！");
                                    notifyGame("2", "ip解析返回数据解析失败！", callable);
                                    return;
                                }
                                // String.valueOf turns a missing key into the text "null", which
                                // reaches the default branch of analyzeFailNotify and becomes code
                                // "2".
                                String status = String.valueOf(params.get("status"));
                                String message = String.valueOf(params.get("message"));
                                MLog.d("ip解析返回状态：" + status + " ," + message);
                                if ("0".equals(status)) {
                                    // jsonToHashMap stores every value through optString, so a
                                    // nested data object arrives here as JSON text and is parsed a
                                    // second time into infoMap.
                                    Object result = params.get("data");
                                    String data = String.valueOf(result);
                                    if (PreCheck.isAnyBlankOrNull(data)) {
                                        MLog.d("解析data为空");
                                        notifyGame("2", "解析data为空", callable);
                                        return;
                                    }
                                    // If that second parse fails, infoMap is null and the reply
                                    // still reports code "1" with null data.
                                    Map<String, Object> infoMap = getParams(data);
                                    notifyGame("1", "success", infoMap, callable);
                                } else {
                                    analyzeFailNotify(status, message, callable);
                                }
                            } catch (Exception e) {
                                MLog.e("ip解析返回数据解析异常", e);
                                notifyGame("2", "ip解析返回数据解析异常", callable);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Transport errors are reported with the same code "2" and message as
                            // a parse exception.
                            MLog.e("ip解析返回数据解析异常", throwable);
                            notifyGame("2", "ip解析返回数据解析异常", callable);
                        }
                    });

        } catch (Exception e) {
            MLog.e("解析ip执行异常：", e);
            notifyGame("2", "解析ip异常", callable);
        }
    }

    /**
     * Maps the server status to the code given to the game. "1" and unknown statuses become "2",
     * while 70002 to 70007 and 50001 pass through unchanged. The server's message is kept unless
     * it is blank or null; for example, status "70003" with an empty message gives code "70003"
     * and message "签名错误".
     */
    private void analyzeFailNotify(String status, String message, OptCallBack<Object> callable) {
        String msg;
        String newStatus;
        switch (status) {
            case "1": // 服务端解析失败
                msg = "服务端解析失败";
                newStatus = "2";
                break;
            case "70002": //参数错误
                msg = "参数错误";
                newStatus = status;
                break;
            case "70003": //签名错误
                msg = "签名错误";
                newStatus = status;
                break;
            case "70004": //解析错误
                msg = "解析错误";
                newStatus = status;
                break;
            case "50001": //系统异常
                msg = "系统异常";
                newStatus = status;
                break;
            case "70006": //访问过于频繁
                msg = "访问过于频繁";
                newStatus = status;
                break;
            case "70007": //ip地址不合法或不存在
                msg = "ip地址不合法或不存在";
                newStatus = status;
                break;
            default:
                msg = "未知错误" + status;
                newStatus = "2";
                break;
        }
        if (PreCheck.isAnyBlankOrNull(message)) {
            message = msg;
        }
        notifyGame(newStatus, message, callable);
    }


    /**
     * Shorthand for a result with no data; data is passed as null.
     */
    private void notifyGame(final String code, final String msg, OptCallBack<Object> callable) {
        notifyGame(code, msg, null, callable);
    }

    /**
     * The callback runs on the UI thread because the result comes from a pool or HTTP thread. If
     * mActivity is not an Activity, the cast throws and the callback gets onError instead of
     * onComplete.
     */
    private void notifyGame(final String code, final String msg, Object data, OptCallBack<Object> callable) {
        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("status", code);
                    paramMap.put("message", msg);
                    paramMap.put("data", data);
                    if (callable != null) {
                        callable.onComplete(GsonUtil.toJson(paramMap));
                    }
                }
            });
        } catch (Exception e) {
            if (callable != null) {
                callable.onError(e);
            }
        }

    }

    /**
     * 将json字符串或map对象转换为map
     */
    private Map<String, Object> getParams(Object data) {
        // Accepts JSON text, parsed one level deep through jsonToHashMap, or a Map returned as it
        // is. Null, other types and parse errors give null, which the response handler reports as
        // a parse failure.
        try {
            if (data == null) {
                MLog.e("data 不能为空！");
                return null;
            }
            if (data instanceof String) {
                JSONObject jsonObject = new JSONObject((String) data);
                return jsonToHashMap(jsonObject);
            }

            if (data instanceof Map) {
                return (Map<String, Object>) data;
            }
            MLog.e("data 必须为map对象或者json字符串！");
            return null;

        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /**
     * Every value, numbers and nested objects included, is stored as its string form: a numeric
     * status 0 becomes "0", which is why the status check compares text. On an error partway, the
     * entries read so far are returned.
     */
    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        Map<String, Object> data = new HashMap<>();
        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                data.put(key, json.optString(key));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return data;
    }

    /**
     * The lifecycle hooks from here on do nothing; all state is set up in init.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void initOnApplication(Application application) {

    }
}
