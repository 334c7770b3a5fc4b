/*
 * Logs in as a guest, using a supplied guest account, else a locally saved one, else a newly
 * created one, and reports the outcome through ChannelLoginResultProcess. init must run before
 * guestLogin, because it sets the activity and the login base URL. guestLogin serializes the user
 * bean into request parameters, posts them to guestLogin.do and handles the response in its
 * callback; optMap converts a result map back into a UserBean. On success the server fields are
 * laid over the uploaded user, isGuest is set according to whether an account is being bound, and
 * on a first login the new guest can be saved. Statuses 11000 and 10001 restart a guest login,
 * 70024 may save the new guest and shows the area restriction, and other statuses become failure
 * notices.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.ObjectUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.StringUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.utils.CookieUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 访客登录插件
 */
@APlug(category = "LOGIN_CATEGORY", priority = 3)
public class OverseaGuestLoginPlugin extends Plug {
    private Activity activity;
    private String mLoginUrl;

    @Override
    public void init(Context context) {
        // The context must be an Activity, or this cast throws; it hosts the progress dialog and
        // the area-restriction screen.
        activity = (Activity) context;
        mLoginUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
    }


    @APlugFunc(value = "guestLoginNoBean")
    public void guestLogin(OptCallBack optCallBack, boolean isBindAccount) {
        // Registered under the name "guestLoginNoBean"; it passes a null bean, so the overload
        // below loads the saved guest or creates one.
        guestLogin(optCallBack, null, isBindAccount);
    }

    @APlugFunc
    public void guestLogin(final OptCallBack back, UserBean userBean, final boolean isBindAccount) {

        //如果传进来的为 null, 走本地缓存里面的访客账号
        if (userBean == null) {
            userBean = UserManager.getInstance().loadGuestUser();
        }

        //如果本地缓存里面的访客账号数据还是空的, 就生成一份
        if (userBean == null) {
            // Reached only when no bean was passed and none is saved locally; a newly created bean
            // is expected to have no username yet, which marks it as a first login below.
            userBean = UserManager.getInstance().createRegisterInfo();
        }

        final UserBean uploadUser = userBean;

        // The cancel listener does nothing, so cancelling the dialog does not abort the request.
        ProgressUtil.show(activity, SeaResUtil.getString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // The area is set before serialization so that it goes out as a request parameter.
        uploadUser.setArea(PhoneUtil.mArea);

        final boolean isFirstLogin;
        // A blank username means the server has not yet assigned this guest an account, so no key
        // is sent; otherwise the key encrypts "username|userpwd|game", e.g. "g100|pw|game1".
        if (PreCheck.isAnyBlankOrNull(uploadUser.getUsername())) {
            isFirstLogin = true;
        } else {
            isFirstLogin = false;
            String keyTemp = uploadUser.getUsername() + "|" + uploadUser.getUserpwd() + "|" + uploadUser.getGame();
            uploadUser.setKey(CookieUtil.encryptMsg(keyTemp, AesUtil.getVendorName()));
        }

        // Every field of the bean becomes a request parameter through a JSON round trip, including
        // the key set above.
        Map<String, String> params = (Map<String, String>) GsonUtil.fromJson(ObjectUtil.getObjectToJsonString(uploadUser), Map.class);

        HttpManager.getInstanse().httpRequest().post().url(mLoginUrl + "/login/guestLogin.do")
                .addParams(params)
                .httpThreadMode(HttpThreadMode.MAIN)
                .setTimeout(15)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Throwable e) {
                        // The data-format message falls back to the "lt_data_format_msg" resource
                        // when the SeaResUtil text is blank.
                        ProgressUtil.dismiss();
                        String strDataFormatMsg = SeaResUtil.getString("lt_android_data_format_msg");
                        if (PreCheck.isAnyBlank(strDataFormatMsg)) {
                            strDataFormatMsg = ResUtil.getString(activity, "lt_data_format_msg");
                        }
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-3", strDataFormatMsg, back);
                    }

                    @Override
                    public void onResponse(String result, long useTime, double responseSize, double responseSpeed) {
                        try {

                            ProgressUtil.dismiss();


                            BaseBean rsp = GsonUtil.fromJson(result, BaseBean.class);
                            if (rsp == null) {
                                String strDataFormatMsg = SeaResUtil.getString("lt_android_data_format_msg");
                                if (PreCheck.isAnyBlank(strDataFormatMsg)) {
                                    strDataFormatMsg = ResUtil.getString(activity, "lt_data_format_msg");
                                }
                                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", strDataFormatMsg, back);
                                return;
                            }
                            // Only "1" counts as success here, not "success" as well.
                            if ("1".equals(rsp.getStatus())) {
                                String message = rsp.getMessage();
                                // An empty message map is reported as -3, not as a login failure.
                                Map<String, String> map = GsonUtil.gson().fromJson(message, Map.class);
                                if (map == null) {
                                    ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), back);
                                    return;
                                }
                                // When an account is being bound the result is marked as a full
                                // account ("0"); otherwise it is marked as a guest ("1").
                                if (isBindAccount) {
                                    //如果是绑定逻辑，绑定成正式账号，是否是访客账号，需要改一下
                                    map.put("isGuest", "0");
                                } else {
                                    map.put("isGuest", "1");
                                }

                                //把 uploadUser 的 key 带入登录成功之后的数据里
                                Map<String, String> userBeanMap = (Map<String, String>) GsonUtil.fromJson(GsonUtil.toJson(uploadUser), Map.class);
                                // The server fields override the uploaded user's fields that share
                                // a key, while the uploaded key and other local fields are kept.
                                userBeanMap.putAll(map);

                                // A first login in area "0" shows the area-restriction flow
                                // instead of reporting success.
                                if (isFirstLogin && PhoneUtil.mArea.equalsIgnoreCase("0")) {
                                    //首次访客登录且区域为 0 时，走限制登录提示
                                    AccountManager.getInstance().loginAreaStint(activity, userBeanMap);
                                } else {
                                    ChannelLoginResultProcess.getInstance().onLoginSuccess(activity, userBeanMap, back);
                                }

                                UserBean user = optMap(userBeanMap);
                                // The guest is saved locally only on a first login outside
                                // binding, so that later calls find it through loadGuestUser.
                                if (isFirstLogin && !isBindAccount) {
                                    UserManager.getInstance().saveGuestUser(user);
                                }
                            } else {
                                if ("11000".equals(rsp.getStatus())) {
                                    //需要删除账号
                                    String data = String.valueOf(rsp.getData());
                                    Map<String, Object> map = GsonUtil.gson().fromJson(data, Map.class);
                                    String loginAccess = (String) map.get("loginAccess");
                                    String leftTime = new BigDecimal(StringUtil.getString(map.get("leftTime"))).toPlainString();
                                    AccountManager.getInstance().actionDeletingAccount(activity, loginAccess, leftTime, back, new SingleCall() {
                                        @Override
                                        public void call(Object object) {
                                            // After the deletion flow calls back, a fresh guest
                                            // login is started through AccountManager rather than
                                            // by calling this method directly.
                                            AccountManager.getInstance().guestLogin(back, false);
                                        }
                                    });
                                    return;
                                } else if ("10001".equals(rsp.getStatus())) {
                                    // The saved guest is cleared regardless of its user id, and a
                                    // new guest login follows.
                                    UserManager.getInstance().clearGuestUserInfo();
                                    AccountManager.getInstance().guestLogin(back, false);
                                    return;
                                } else if ("70024".equals(rsp.getStatus())) {
                                    //访客登录区域受限处理
                                    String mainland = rsp.getMessage();
                                    Map<String, String> map = GsonUtil.gson().fromJson(mainland, Map.class);
                                    if (map == null) {
                                        ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), back);
                                        return;
                                    }

                                    UserBean user = optMap(map);
                                    // Only a guest that had no username takes the username and
                                    // password the server returned, and that guest is saved unless
                                    // an account is being bound.
                                    if (TextUtils.isEmpty(uploadUser.getUsername())) {
                                        user.setUsername(StringUtil.getString(map.get("username")));
                                        user.setUserpwd(StringUtil.getString(map.get("userpwd")));

                                        if (!isBindAccount) {
                                            UserManager.getInstance().saveGuestUser(user);
                                        }
                                    }
                                    // This branch has no return, so the error report below runs
                                    // too.
                                    AccountManager.getInstance().loginAreaStint(activity, map);
                                }

                                // Unlike the auto-login plugin, the caller receives the server's
                                // status code, not "2"; "XXX" is replaced with the login label and
                                // the server message is appended in parentheses.
                                String errorMsg = SeaResUtil.getErrorCodeString(rsp.getStatus());
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ChannelLoginResultProcess.getInstance().loginFailNotify(rsp.getStatus(), rsp.getMessage(), back);
                                } else {
                                    String channel_login = SeaResUtil.getString("lt_android_login_login_text");
                                    if (!PreCheck.isAnyBlank(channel_login)) {
                                        errorMsg = errorMsg.replace("XXX", channel_login);
                                    }
                                    errorMsg += "(" + rsp.getMessage() + ")";
                                    ChannelLoginResultProcess.getInstance().loginFailNotify(rsp.getStatus(), errorMsg, back);
                                }
                            }
                        } catch (Exception e) {
                            // A parse or processing failure is reported as a data format error.
                            MLog.e(e);
                            ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), back);
                        }
                    }
                });
    }


    /**
     * Turns a result map into a UserBean through a JSON round trip, then sets game and channel
     * from ConfigService and the user id from the "sid" entry; any exception is logged and null is
     * returned.
     */
    private UserBean optMap(Map<String, String> map) {
        UserBean user = null;
        try {
            user = GsonUtil.fromJson(GsonUtil.toJson(map), UserBean.class);
            user.setGame(ConfigService.getService().getGameInfo().getGame());
            user.setChannelNo(ConfigService.getService().getGameInfo().getChannel());
            user.setUserId(StringUtil.getString(map.get("sid")));
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
        return user;
    }


    /**
     * The lifecycle callbacks from here to the end of the class take no action; all the work
     * happens in guestLogin and its response callback.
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
    public void onRestart() {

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
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
