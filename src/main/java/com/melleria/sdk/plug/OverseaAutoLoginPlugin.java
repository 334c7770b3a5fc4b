/*
 * Verifies a supplied or cached user's saved login with the server and reports the outcome to the
 * caller through ChannelLoginResultProcess. init must run first, because it captures the activity,
 * the login base URL, the game and the channel that doSdkLogin sends. doSdkLogin fills in the user
 * bean, shows a progress dialog and posts the credentials. resultAnalysis closes that dialog and
 * branches on the response status: success merges server fields onto the user, 10001 falls back to
 * a guest login, 11000 runs the account deletion flow and then retries, 10003 shows a ban dialog,
 * and other statuses become failure notices with a localized message.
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
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.StringUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.CookieUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 海外版自动登录
 */
@APlug
public class OverseaAutoLoginPlugin extends Plug {
    private Activity activity;
    private String mLoginUrl;
    private String mGame;
    private String mChannelNo;

    @Override
    public void init(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; the same
        // activity later hosts the progress dialog and every result dialog.
        activity = (Activity) context;
        mLoginUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
        mGame = ConfigService.getService().getGameInfo().getGame();
        mChannelNo = ConfigService.getService().getGameInfo().getChannel();
    }

    @APlugFunc
    public void doSdkLogin(final OptCallBack optCallBack, UserBean userBean) {
        //如果传进来的 userBean 为 null, 走本地缓存里面的 autoLoginUserBean
        if (userBean == null) {
            userBean = UserManager.getInstance().getAutoLoginUser();
        }

        // The guest flag is filled in only when it is blank; if the guest check fails, the flag
        // stays blank rather than being set to "0".
        if (PreCheck.isAnyBlankOrNull(userBean.getIsGuest())) {
            //如果是访客
            if (UserManager.getInstance().isGuestUser(userBean)){
                userBean.setIsGuest("1");
            }
        }

        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);

        String strWaitMsg = SeaResUtil.getString("lt_android_wait_login_msg");
        // The cancel listener does nothing, so cancelling the dialog does not stop the request.
        ProgressUtil.show(activity, strWaitMsg, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // A final copy is needed so the anonymous callback can capture the bean after the null
        // fallback above has reassigned userBean.
        final UserBean finalUserBean = userBean;
        String userId = userBean.getUserId();
        // The "key" parameter is built from the user id and the vendor name through CookieUtil,
        // alongside the username, timestamp and token.
        String cookieUserInfo = CookieUtil.encryptMobileCookie(userId, AesUtil.getVendorName());

        String requestUrl = mLoginUrl + "/login/sdkCheckLogin.do";
        HttpManager.getInstanse().httpRequest().post().url(requestUrl)
                .addParam("username", userBean.getUserName())
                .addParam("timestamp", userBean.getTimestamp())
                .addParam("token", userBean.getToken())
                .addParam("sid", userBean.getUserId())
                .addParam("game", mGame)
                .addParam("channelNo", mChannelNo)
                .addParam("key", cookieUserInfo)
                .addParam("area", PhoneUtil.mArea)
                .setTimeout(15)
                .execute(new StringCallback() {
                    // A transport failure is reported as code -3 with the data-format message, and
                    // no retry is made.
                    @Override
                    public void onError(Throwable e) {
                        ProgressUtil.dismiss();
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), optCallBack);
                    }

                    @Override
                    public void onResponse(String message, long useTime, double responseSize, double responseSpeed) {
                        resultAnalysis(activity, message, finalUserBean, optCallBack);
                    }
                });
    }


    /**
     * 结果处理
     */
    private void resultAnalysis(final Activity activity, String message, final UserBean userBean, final OptCallBack optCallBack) {

        // Dismissing the dialog is guarded on its own so that a failure here is only logged and
        // does not stop the response from being parsed.
        try {
            ProgressUtil.dismiss();
        } catch (Exception e) {
            MLog.e(e);
        }

        try {
            final BaseBean rsp = GsonUtil.fromJson(message, BaseBean.class);

            if (rsp == null) {
                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), optCallBack);
                return;
            }

            // Both "success" and "1" count as a successful status.
            if ("success".equals(rsp.getStatus()) || "1".equals(rsp.getStatus())) {
                // The message field is itself a JSON object in text form, so it is parsed a second
                // time into a map of login fields.
                Map<String, String> map = (Map<String, String>) GsonUtil.fromJson(rsp.getMessage(), Map.class);
                if (map != null) {

                    //把 userBean 的key 带入登录成功之后的数据里
                    Map<String, String> userBeanMap = (Map<String, String>) GsonUtil.fromJson(GsonUtil.toJson(userBean), Map.class);
                    // The server fields are laid over the serialized user bean, so the server wins
                    // where keys clash; for example, a "token" in both keeps the server's value.
                    userBeanMap.putAll(map);

                    ChannelLoginResultProcess.getInstance().onLoginSuccess(activity, userBeanMap, optCallBack);
                } else {
                    // A successful status with an empty message map is reported as -4, the
                    // login-fail message.
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-4", SeaResUtil.getString("lt_android_login_fail_msg"), optCallBack);
                }
                return;
            } else if ("10001".equals(rsp.getStatus())) {
                //查询下是否有访客账号
                UserBean guestUser = UserManager.getInstance().loadGuestUser();
                //如果有访客账号,判断用户登录的账号,是否跟原来的登录的账号是一个,如果是需要清除本地的登录信息
                if (null != guestUser) {
                    String sIdLocal = userBean.getUserId();
                    // The saved guest account is cleared only when its user id matches the id that
                    // was just rejected.
                    if (null != sIdLocal && sIdLocal.equals(guestUser.getUserId())) {
                        UserManager.getInstance().clearGuestUserInfo();
                    }
                }

                //清除本地缓存的用户信息
                UserManager.getInstance().userLogout();
                // Falls back to a guest login through AccountManager and returns without calling
                // loginFailNotify here.
                AccountManager.getInstance().guestLogin(optCallBack, false);
                return;
            } else if ("11000".equals(rsp.getStatus())) {
                //需要删除账号
                String data = String.valueOf(rsp.getData());
                Map<String, Object> map = GsonUtil.gson().fromJson(data, Map.class);
                String loginAccess = (String) map.get("loginAccess");
                // BigDecimal turns the text of leftTime into plain notation; for example, "1.2E7"
                // becomes "12000000".
                String leftTime = new BigDecimal(StringUtil.getString(map.get("leftTime"))).toPlainString();
                AccountManager.getInstance().actionDeletingAccount(activity, loginAccess, leftTime, optCallBack, new SingleCall() {
                    @Override
                    public void call(Object object) {
                        // Once the deletion flow calls back, the same login is run again with the
                        // same user bean.
                        doSdkLogin(optCallBack, userBean);
                    }
                });
                return;
            } else if ("10003".equals(rsp.getStatus())) {
                OverseaShowTipDialogManager.getInstance().showBanLoginForViolationRecharge(activity, new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean left() {
                        // The left button opens the service center synchronously through the
                        // plugin router, and the login is not reported as failed.
                        PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                        return false;
                    }

                    @Override
                    public boolean right() {
                        ChannelLoginResultProcess.getInstance().loginFailNotify(rsp.getStatus(), rsp.getMessage(), optCallBack);
                        return false;
                    }
                });
                // Only the dialog's right() answers the game.
                return;
            }else if ("70024".equals(rsp.getStatus())){
                //登录区域受限制
                String areaMsg = rsp.getMessage();
                // This branch has no return, so after the area restriction is shown, control goes
                // on to the error report below and the caller also gets a failure; the user name
                // is stored under "sid" in the map.
                Map<String, String> map = GsonUtil.gson().fromJson(areaMsg, Map.class);
                map.put("sid", userBean.getUserName());

                AccountManager.getInstance().loginAreaStint(activity, map);
            }

            // If there is no localized text for the status, the raw status and message are passed
            // on; otherwise "XXX" is replaced with the login label and the server message is
            // appended, e.g. "XXX failed" becomes "Login failed(msg)", and it is reported under
            // code "2".
            String errorMsg = SeaResUtil.getErrorCodeString(rsp.getStatus());
            if (TextUtils.isEmpty(errorMsg)) {
                ChannelLoginResultProcess.getInstance().loginFailNotify(rsp.getStatus(), rsp.getMessage(), optCallBack);
            } else {
                String channel_login = SeaResUtil.getString("lt_android_login_login_text");
                if (!PreCheck.isAnyBlank(channel_login)) {
                    errorMsg = errorMsg.replace("XXX", channel_login);
                }
                errorMsg += "(" + rsp.getMessage() + ")";
                ChannelLoginResultProcess.getInstance().loginFailNotify("2", errorMsg, optCallBack);
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or branching becomes a -3 data-format failure.
            MLog.e(e);
            ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), optCallBack);
        }

    }

    /**
     * The lifecycle callbacks from here to the end of the class take no action; all the work
     * happens in doSdkLogin and resultAnalysis.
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
