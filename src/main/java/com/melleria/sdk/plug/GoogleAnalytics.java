/*
 * Logs analytics events to Firebase and fetches an FCM registration token for the game. init sets
 * up Firebase, sends a one-time install event, then starts the token fetch. eventReport and the
 * login and payment handlers each turn their input into a Bundle event. The token fetch retries
 * once and hands its result to whichever callback getFirebaseToken stored, so the fetch and the
 * game's request can finish in either order. The flags hasGetResult and hasGetTokenAgain and the
 * field mCallback coordinate this. initOnApplication must run for login and payment events to
 * arrive through MBus.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melleria.base.utils.KVUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.LoginBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.eventbus.Subscribe;
import com.pellarix.framework.eventbus.ThreadMode;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 谷歌事件统计
 */
@APlug(name = "FirebasePlugin", category = "EVENT_CATEGORY")
public class GoogleAnalytics extends Plug {

    private String mFirebaseToken;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Event name for the one-time install report sent from init.
     */
    private final String INSTALL = "Install"; // 激活
    /**
     * Set once the single retry has been used and never reset. Any later fetch failure therefore
     * reports straight to the callback.
     */
    private boolean hasGetTokenAgain = false;
    /**
     * Becomes true once a fetch finishes (either succeeding or failing twice) or once init throws.
     * Until then sendResult holds back, so a waiting callback is answered later.
     */
    private boolean hasGetResult = false;
    /**
     * Holds at most one pending token callback. A second getFirebaseToken call before delivery
     * replaces the first, and the field is cleared once the callback is answered.
     */
    private OptCallBack<Object> mCallback;

    @Override
    public void init(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // The KV flag persists across launches, so the install event is logged only on an init
            // that finds the flag at 0, after which the flag is set to 1.
            int isActivate = KVUtil.getKVService().getDefaultKV().getInt("activate_reported_type_firebase", 0);
            if (isActivate == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("type", "1"); // 消息类型 1：激活
                eventReport(INSTALL, GsonUtil.gson().toJson(map));
                KVUtil.getKVService().getDefaultKV().putInt("activate_reported_type_firebase", 1);
            }
        } catch (Exception e) {
            // Marking a result here lets a later getFirebaseToken call start a fetch instead of
            // waiting on one that was never started.
            hasGetResult = true;
            MLog.e("Firebase init error!", e);
            return;
        }

        // 获取token
        getToken();
    }


    @APlugFunc("eventReport")
    public void eventReport(String key, String eventValue) {
        MLog.d("游戏上报 Firebase  key："+ key +"，value："+eventValue);
        Bundle eventBundle = new Bundle();
        eventBundle.putString("gameCode", ConfigService.getService().getGameInfo().getGameName());
        eventBundle.putString("chennal", ConfigService.getService().getGameInfo().getChannel());
        if (!TextUtils.isEmpty(eventValue)) {
            try {
                JSONObject accountEvent = new JSONObject(eventValue);
                // 充值事件增加额外数据
                if ("5".equals(accountEvent.optString("type"))){
                    // 金额
                    String amount = accountEvent.getString("price");
                    // 货币
                    String currency = accountEvent.getString("currency");
                    // Price is read in minor units, so price "1999" becomes value 19.99 as a
                    // double. "value" is written before the key copy below, so a "value" key in
                    // the JSON overwrites it with a string.
                    eventBundle.putDouble("value", Double.parseDouble(amount)/100);
                    eventBundle.putString("currency", currency);
                }
                Iterator iterator = accountEvent.keys();
                while (iterator.hasNext()) {
                    String next = (String) iterator.next();
                    eventBundle.putString(next, accountEvent.optString(next));
                }
            } catch (Exception e){
                MLog.d("游戏上报 firebase 解析参数失败");
                // Unparsable JSON, or a type "5" event without price or currency, is logged raw
                // under the event name itself.
                eventBundle.putString(key, eventValue);
            }
        }
        mFirebaseAnalytics.logEvent(key, eventBundle);
    }

    /**
     * 获取token
     */
    @APlugFunc("getFirebaseToken")
    public void getFirebaseToken(OptCallBack callback) {
        // Stores the callback and tries to answer at once. Passing true lets a finished fetch that
        // produced no token start a new fetch instead of failing immediately.
        mCallback = callback;
        sendResult(true);
    }

    /**
     * 用户登录
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<LoginBean> event) {
        // Only "Login_Success" events are logged, as the Firebase "login" event carrying the user
        // id.
        if ("Login_Success".equals(event.getMsgType())) {
            try {
                LoginBean loginBean = event.getData();
                Bundle bundle = new Bundle();
                bundle.putString("userId", loginBean.getUserBean().getUserId());
                mFirebaseAnalytics.logEvent("login", bundle);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * 支付成功
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventForPay(MBusEvent<String> event) {
        if ("Pay_Success".equals(event.getMsgType())) {
            try {
                JSONObject payment = new JSONObject(event.getData());
                Bundle bundle = new Bundle();
                bundle.putString("leitingNo", payment.getString("leitingNo"));
                // Money is truncated to an int, so "6.99" gives 6, and currency is always "RMB". A
                // missing or non-numeric money value throws, and the event is skipped.
                bundle.putInt("value", new BigDecimal(payment.optString("money")).intValue());
                bundle.putString("currency", "RMB");
                mFirebaseAnalytics.logEvent("purchase", bundle);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Runs asynchronously. On success it stores the token, marks hasGetResult and delivers to any
     * waiting callback. A null task, a failed task, an empty token or an exception goes to
     * getTokenAgain instead.
     */
    private void getToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (task == null) {
                                    MLog.d("Get FCM token failed: onComplete callback == null!");
                                    getTokenAgain();
                                    return;
                                }
                                if (!task.isSuccessful()) {
                                    MLog.e("Fetching FCM registration token failed", task.getException());
                                    getTokenAgain();
                                    return;
                                }

                                // Get new FCM registration token
                                mFirebaseToken = task.getResult();

                                if (TextUtils.isEmpty(mFirebaseToken)) {
                                    MLog.e("FCM token is empty", task.getException());
                                    getTokenAgain();
                                    return;
                                }

                                MLog.d("Firebase token：" + mFirebaseToken);
                                hasGetResult = true;
                                sendResult(false);
                            } catch (Exception e) {
                                MLog.e(e);
                                MLog.d("FCM analyze token failed!");
                                getTokenAgain();
                            }
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
            MLog.d("FCM init failed!");
            getTokenAgain();
        }
    }

    /**
     * 获取 token，如果获取失败，重试一次
     */
    private void getTokenAgain() {
        // The first failure triggers one more fetch. The second marks the result as done and
        // answers the callback with failure status "2".
        if (!hasGetTokenAgain) {
            hasGetTokenAgain = true;
            MLog.d("Get token failed, getting again.");
            getToken();
        } else {
            hasGetResult = true;
            sendResult(false);
            MLog.d("Get token again failed, callback to the game.");
        }
    }

    /**
     * isToken is true only when called from getFirebaseToken. Replies are JSON with status, data
     * and message: "1" with the token, or "2" with the empty or null token. The method returns
     * silently when no fetch has finished or no callback is waiting.
     */
    private void sendResult(boolean isToken) {
        try {
            if (!hasGetResult) {
                return;
            }
            if (mCallback == null) {
                return;
            }
            if (!TextUtils.isEmpty(mFirebaseToken)) {
                Map<String, String> map = new HashMap<>();
                map.put("status", "1");
                map.put("data", mFirebaseToken);
                map.put("message", "success");
                mCallback.onComplete(GsonUtil.toJson(map));
            } else {
                // Reached from getFirebaseToken when no token exists yet. A new fetch starts, and
                // its completion answers the callback through sendResult(false).
                if (isToken){
                    getToken();
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("status", "2");
                map.put("data", mFirebaseToken);
                map.put("message", "Get FCM token failed");
                mCallback.onComplete(GsonUtil.toJson(map));
            }
            mCallback = null;
        } catch (Exception e) {
            MLog.e("Callback get token result failed.", e);
            mCallback.onError(e);
        }
    }

    @Override
    public void initOnApplication(Application application) {
        // Registers with MBus so the @Subscribe handlers above receive login and payment events on
        // the main thread.
        MBus.getDefault().register(this);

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
