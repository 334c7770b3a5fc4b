/*
 * Runs the SDK's account flows from the game's login call to guest fallback, plus the account
 * center, switch, bind, logout and warning dialogs. login may first wait on a mainland check
 * request, then toLogin picks one of three paths: auto-login of a stored user, silent guest login,
 * or a channel-picker dialog. In the picker path, a failed channel login or a closed dialog falls
 * back to guest login. Login flags (auto or not, channel type) are written to SdkConfigManager
 * before each plugin call, and plugins are reached by name through PlugRouter. Failures are
 * reported to the game through ChannelLoginResultProcess.loginFailNotify, and each pushed dialog
 * is popped through DialogStack.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.AccountConfig;
import com.melleria.config.entity.SilentLoginConfig;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.AccountCenterDialog;
import com.melleria.sdk.overseaui.dialog.AccountConnectDialog;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.presenter.BindAccountPresenter;
import com.melleria.sdk.presenter.SwitchAccountPresenter;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AccountManager {

    /**
     * Holder whose create builds the AccountManager that getInstance returns through get.
     */
    private static final Singleton<AccountManager> AccountManagerSingleton = new Singleton<AccountManager>() {
        @Override
        public AccountManager create() {
            return new AccountManager();
        }
    };

    public static AccountManager getInstance() {
        return AccountManagerSingleton.get();
    }

    private SingleCall mGlobalCallback;
    /**
     * Display names used in the guest-fallback toast; CHANNEL_NAME_GOOGLE is also the text
     * replaced inside the localized failure message.
     */
    private final String CHANNEL_NAME_GOOGLE = "Google Play";
    private final String CHANNEL_NAME_FACEBOOK = "Facebook";

    //防重复展示相关
    private static volatile long mLastShowTime=0;//模块间公用上次展示时间
    /**
     * Debounce window in ms, used with the static mLastShowTime that showSwitchAccountView and
     * showBindAccountView share. Example: bind accepted at t=5000, then switch at t=5600 is
     * dropped because 600 < 1000.
     */
    private int mShowTimeout=1000;//通用毫秒

    /**
     * Entry point for the game's login. If the area is "3", a GET to the mainland check URL runs
     * first, with a wait tip shown. Both the error and the response callbacks dismiss the tip and
     * then continue into toLogin with the same activity and callback.
     */
    public void login(Activity curActivity, OptCallBack loginCallback) {

        // When the intercept status is "0", mArea becomes "1", so the area "3" check below cannot
        // run.
        if ("0".equals(GlobalVariableHolder.getInstance().getMainlandInterceptStatus())) {
            // 如果没有配置拦截标识，直接按境内登陆
            PhoneUtil.mArea = "1";
        }
        // 登录按钮点击埋点
        ShushuLogHelper.getInstance().doSdkLoginReport();
        // 如果是疑似大陆，先判断是否真的是大陆用户
        if ("3".equalsIgnoreCase(PhoneUtil.mArea)) {

            // The tip shown here must be dismissed in both HTTP callbacks, or it stays on screen
            // over the login UI.
            ProgressUtil.showTip(curActivity, SeaResUtil.getString("lt_android_wait_verify_msg"));
            String checkUrl = SdkConfigManager.getInstance().getMainlandCheckUrl();

            HttpManager.getInstanse().httpRequest().get().url(checkUrl).execute(new StringCallback() {
                @Override
                public void onError(Throwable e) {
                    // 如果请求大陆校验失败，走原有逻辑，直接进入登录流程
                    ProgressUtil.dismiss();
                    toLogin(curActivity, loginCallback);
                }

                @Override
                public void onResponse(String responseStr, long id, double inProgress, double total) {
                    ProgressUtil.dismiss();
                    // 走原有登录流程
                    toLogin(curActivity, loginCallback);
                }
            });

        } else {
            // Any area other than "3" goes straight to the login choice, with no network wait.
            toLogin(curActivity, loginCallback);
        }

    }

    /**
     * Registers the game callback with SwitchAccountPresenter first, so later switch-account
     * results reach the same callback. It then tries three paths in order: an auto-login user,
     * silent guest login, and finally the channel-picker dialog.
     */
    private void toLogin(Activity curActivity, OptCallBack optCallBack) {
        SwitchAccountPresenter.setGameSwitchAccountCallback(optCallBack);
        // 判断是否有可以自动登陆的账号的账号
        UserBean userBean = UserManager.getInstance().getAutoLoginUser();
        if (userBean != null) {

            // "1" here and "0" on the other branch tell later SDK code whether this login was
            // automatic.
            SdkConfigManager.getInstance().setLoginIsAuto("1");

            // Stays 0 when the stored channel type is blank or not numeric. For example, "2"
            // becomes 2, while "abc" throws NumberFormatException, which is logged and leaves 0.
            int channelType = 0;
            try {

                if (!PreCheck.isAnyBlankOrNull(userBean.getChannelType())) {
                    channelType = Integer.parseInt(userBean.getChannelType());
                }

            } catch (Exception e) {
                MLog.e(e);
            }

            // Set before the async plugin call, so the auto-login plugin runs with this channel
            // type already stored.
            SdkConfigManager.getInstance().setLoginChannelType(channelType);

            // 有可以自动登陆的账号，走自动登陆逻辑
            PlugRouter.getRouter().executeSDKFuncAsync(optCallBack,
                    "OverseaAutoLoginPlugin", "doSdkLogin", userBean);

        } else {

            // No stored user: the silent login switches below are checked before any dialog is
            // shown.
            SdkConfigManager.getInstance().setLoginIsAuto("0");
            // 没有可以自动登陆的账号，先判断静默登录，否则弹出登录弹窗

            try {
                // 全局支持游客
                if ("1".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                    // Status "1" means guest login for everyone; "2" means guest login only when
                    // the server config's sdkSwitch is "1". Each return skips the picker. Any
                    // exception, such as missing config info, is logged and falls through to the
                    // dialog.
                    guestLogin(optCallBack, false);
                    return;
                } else if ("2".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                    //仅后台支持游客模式，sdk参数判断
                    SilentLoginConfig silentLoginConfig = ConfigService.getService().getConfigInfo().getSilentLoginConfig();
                    if (silentLoginConfig != null && "1".equals(silentLoginConfig.getSdkSwitch())) {
                        guestLogin(optCallBack, false);
                        return;
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }

            // Every plugin in LOGIN_CATEGORY becomes one choice in the picker dialog.
            Set<Plug> categoryPlugs = PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY");

            AccountConnectDialog dialog = new AccountConnectDialog(curActivity, categoryPlugs, null, "DIALOG_TYPE_LOGIN");
            // o is the chosen plugin's identifier. It is lowercased only to pick a display name
            // and channel type; the original String.valueOf(o) is what names the plugin called
            // with doSdkLogin.
            dialog.setItemClick(new SingleCall() {
                @Override
                public void call(Object o) {
                    // The picker is popped before the channel login starts, so a failure path
                    // cannot leave it on the stack.
                    DialogStack.getInstance().pop(curActivity);
                    String channelName = String.valueOf(o).toLowerCase(Locale.ROOT);
                    // 1 基地 gp,  2 基地 fb
                    SdkConfigManager.getInstance().setLoginChannelType(OverseaBaseConstant.LOGIN_TYPE_GOOGLE);
                    try {
                        if (channelName.startsWith("go")) {
                            channelName = CHANNEL_NAME_GOOGLE;
                        } else if (channelName.startsWith("fa")) {
                            channelName = CHANNEL_NAME_FACEBOOK;
                            SdkConfigManager.getInstance().setLoginChannelType(OverseaBaseConstant.LOGIN_TYPE_FACEBOOK);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }

                    // Effectively final copy so the anonymous callback below can read the resolved
                    // display name.
                    String finalChannelName = channelName;
                    // Checks the plugin's JSON result in three steps: a blank result gives -101,
                    // an unparsable or null map gives -102, and a missing "status" key gives -103.
                    // Each of these calls this callback's own onError, which starts guest login
                    // instead of telling the game.
                    PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                        @Override
                        public void onComplete(Object result, Object... params) {
                            String resultStr = String.valueOf(result);
                            //防空
                            if (PreCheck.isAnyBlankOrNull(resultStr)) {
                                MLog.e("账号登录回调数据异常(-101)");
                                onError(new Exception("账号登录回调数据异常(-101)"));
                                return;
                            }

                            //转换为Map
                            Map<String, Object> originData = new Gson().fromJson(resultStr, Map.class);

                            //数据异常
                            if (originData == null) {
                                MLog.e("账号登录回调数据异常(-102)");
                                onError(new Exception("账号登录回调数据异常(-102)"));
                                return;
                            }

                            //数据有误
                            if (!originData.containsKey("status")) {
                                MLog.e("账号登录回调数据异常(-103)");
                                onError(new Exception("账号登录回调数据异常(-103)"));
                                return;
                            }

                            // A status of "1" or "70024" passes the raw result and params through
                            // to the game callback unchanged. Any other status shows a toast and
                            // falls back to guest login.
                            String loginResultStatus = String.valueOf(originData.get("status"));
                            // 状态为 1 或 70024 时直接回调游戏
                            if ("1".equals(loginResultStatus) || "70024".equals(loginResultStatus)) {
                                optCallBack.onComplete(result, params);

                            } else {
                                MLog.d("登录失败，调用游客登录");
                                // 登录不成功，自动调用一级弹窗内游客登录
                                try {
                                    // If the localized text is blank, an English message is built
                                    // with the channel name. Otherwise every occurrence of
                                    // CHANNEL_NAME_GOOGLE in it is replaced by the chosen
                                    // channel's name. Toast errors are caught so guest login still
                                    // runs.
                                    String firstLoginFailLoginTipMsg = SeaResUtil.getString("lt_android_first_login_fail_msg");
                                    if (PreCheck.isAnyBlankOrNull(firstLoginFailLoginTipMsg)) {
                                        firstLoginFailLoginTipMsg = "Failed to log in with " + finalChannelName + ", you may enter the game as a Guest";
                                    } else {
                                        firstLoginFailLoginTipMsg = firstLoginFailLoginTipMsg.replace(CHANNEL_NAME_GOOGLE, finalChannelName);
                                    }
                                    Toast.makeText(curActivity, firstLoginFailLoginTipMsg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                                // Guest login reports through the same game callback, so the game
                                // still receives one login result after a channel failure.
                                guestLogin(optCallBack, false);
                            }

                        }

                        @Override
                        public void onError(Throwable msg) {
                            // 登录不成功，自动调用一级弹窗内游客登录
                            MLog.d("账号登录失败，游客登录启动");
                            // A plugin error also ends in a guest login rather than an error to
                            // the game.
                            guestLogin(optCallBack, false);
                        }
                    }, String.valueOf(o), "doSdkLogin");

                }
            });

            // Closing the picker pops it and starts guest login, so dismissing it still logs the
            // player in.
            dialog.setCloseListener(new SingleCall() {
                @Override
                public void call(Object o) {
                    MLog.d("关闭登录弹窗，游客登录启动");
                    DialogStack.getInstance().pop(curActivity);
                    guestLogin(optCallBack, false);
                }
            });

            // 不能手动取消拉起的一级账号登录弹窗
            dialog.setCancelable(false);
            // Pushed only after both listeners are set, so no click can arrive while a handler is
            // still missing.
            DialogStack.getInstance().push(dialog, curActivity);
        }
    }

    /**
     * Opens the account center only for a logged-in user; otherwise it shows a not-logged-in
     * toast. The dialog sends JSON such as {"type":"switch"}. "switch" records the current user
     * for reporting, then opens the switch dialog; "bind" binds the presenter to this activity,
     * then shows the bind dialog. Other types do nothing, and parse errors are logged.
     */
    public void accountCenter(final Activity curActivity) {

        if (UserManager.getInstance().isUserLogin()) {
            AccountCenterDialog dialog = new AccountCenterDialog(curActivity, UserManager.getInstance().getLoginUser(), new SingleCall() {
                @Override
                public void call(Object o) {

                    try {
                        //结构 {"type":"xxx"}
                        String items = String.valueOf(o);
                        Map itemsMap = GsonUtil.gson().fromJson(items, Map.class);
                        String type = String.valueOf(itemsMap.get("type"));

                        //切换账号事件
                        if ("switch".equals(type)) {
                            // Must run before the switch dialog so the report has the user from
                            // before the switch.
                            ShushuLogHelper.getInstance().setBeforeSwitchUser(UserManager.getInstance().getLoginUser());
                            SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(curActivity);
                            switchAccountPresenter.showSwitchAccountDialog();
                        } else if ("bind".equals(type)) {

                            BindAccountPresenter.getInstance().initView(curActivity);
                            BindAccountPresenter.getInstance().showBindAccountDialog();
                        }

                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
            });
            // Unlike the login picker, this dialog may be dismissed with back.
            dialog.setCancelable(true);
            DialogStack.getInstance().push(dialog, curActivity);
        } else {
            Toast.makeText(curActivity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Clears the stored user first, then posts a "Login_Out" bus event, then reports to the
     * callback. For example, logout(null, "", cb) returns status "1" with the localized success
     * memo. A null callback only skips the report; the user is still cleared and the event still
     * posted.
     */
    public void logout(String status, String memo, OptCallBack callBack) {
        //[1]清理数据
        UserManager.getInstance().userLogout();
        MBusEvent<LoginBean> event = new MBusEvent<>();
        event.setMsgType("Login_Out");
        MBus.getDefault().post(event);
        //[2]返回数据
        LoginBackBean cb = new LoginBackBean();
        if (!TextUtils.isEmpty(status)) {
            cb.setStatus(status);
        } else {
            cb.setStatus("1");
        }

        if (!TextUtils.isEmpty(memo)) {
            cb.setMemo(memo);
        } else {
            cb.setMemo(SeaResUtil.getString("lt_android_logout_success_msg"));
        }

        // Serialized result string that is logged and handed to the callback as its only argument.
        String extra = cb.objToStr();
        MLog.d(extra);
        if (callBack != null) {
            callBack.onComplete(extra);
        }
    }

    /**
     * Stores the guest channel type before the async plugin call. isAuto is forwarded to the
     * plugin, and every fallback in this class passes false.
     */
    public void guestLogin(OptCallBack loginCallback, boolean isAuto) {
        SdkConfigManager.getInstance().setLoginChannelType(OverseaBaseConstant.LOGIN_TYPE_GUEST);//此处是游客
        PlugRouter.getRouter().executeSDKFuncAsync(loginCallback,
                "OverseaGuestLoginPlugin", "guestLoginNoBean", isAuto);
    }

    /**
     * Shows the banned-account dialog. Both buttons report failure code "10003" with its error
     * string through loginFailNotify; the left button then also opens the service center.
     */
    public void account_stop_use(Activity activity, OptCallBack loginCallback) {
        OverseaShowTipDialogManager.getInstance().showBanLoginForViolationRecharge(activity, new OverseaShowTipDialogManager.DClickListener() {

            @Override
            public boolean left() {
                //[1]封号不让登录
                String loginFailCode = "10003";
                String loginFailExtra = SeaResUtil.getErrorCodeString(loginFailCode);
                ChannelLoginResultProcess.getInstance().loginFailNotify(loginFailCode, loginFailExtra, loginCallback);
                // 打开客服中心
                PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                return false;
            }

            @Override
            public boolean right() {
                //[1]封号不让登录
                String loginFailCode = "10003";
                String loginFailExtra = SeaResUtil.getErrorCodeString(loginFailCode);
                ChannelLoginResultProcess.getInstance().loginFailNotify(loginFailCode, loginFailExtra, loginCallback);
                return false;
            }
        });

    }


    /**
     * Dialog shown when auto-login fails. Left clears the stored login through userLogout, then
     * starts guest login. Right and the close callback both report code "2" with the localized
     * cancel text; the close callback also pops the dialog first.
     */
    public void actionGuestLogin(Activity activity, OptCallBack loginCallback) {

        OverseaShowTipDialogManager.getInstance()
                .showAutoLoginFail(
                        activity,
                        new OverseaShowTipDialogManager.DClickListener() {
                            @Override
                            public boolean left() {
                                // 清除登录数据后走游客登录
                                UserManager.getInstance().userLogout();
                                guestLogin(loginCallback, false);

                                return false;
                            }

                            @Override
                            public boolean right() {
                                //点击取消回调
                                String loginFailCode = "2";
                                String loginFailExtra = SeaResUtil.getString("lt_other_common_cancel");
                                ChannelLoginResultProcess.getInstance().loginFailNotify(loginFailCode, loginFailExtra, loginCallback);

                                return false;
                            }
                        }, new SingleCall() {
                            @Override
                            public void call(Object o) {
                                // Only the close path pops here.
                                DialogStack.getInstance().pop(activity);

                                String loginFailCode = "2";
                                String loginFailExtra = SeaResUtil.getString("lt_other_common_cancel");
                                ChannelLoginResultProcess.getInstance().loginFailNotify(loginFailCode, loginFailExtra, loginCallback);
                            }
                        });
    }

    /**
     * Variant with a caller-supplied click listener. It posts "MSG_AREA_STINT" right after showing
     * the dialog, without waiting for a click, and any exception is logged and swallowed.
     */
    public void loginAreaStint(Activity activity, Map<String, String> dataMap, OverseaShowTipDialogManager.DClickListener clickListener) {
        try {
            OverseaShowTipDialogManager.getInstance().showNotOverseasUsersDialog(activity, clickListener);
            //转化为Bus事件
            MBusEvent<Map<String, String>> event = new MBusEvent<>();
            event.setMsgType("MSG_AREA_STINT");
            event.setData(dataMap);
            //发送消息
            MBus.getDefault().post(event);

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Variant with a built-in listener: either button pops the dialog and opens the service
     * center. It posts "Event_Area_Stint", a different message type from the other overload, so
     * listeners must subscribe to the matching name.
     */
    public void loginAreaStint(Activity activity, Map<String, String> dataMap) {
        try {

            OverseaShowTipDialogManager.getInstance().showNotOverseasUsersDialog(activity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    DialogStack.getInstance().pop(activity);
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    return true;
                }

                @Override
                public boolean right() {
                    DialogStack.getInstance().pop(activity);
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    return true;
                }
            });

            //转化为Bus事件
            MBusEvent<Map<String, String>> event = new MBusEvent<>();
            event.setMsgType("Event_Area_Stint");
            event.setData(dataMap);
            //发送消息
            MBus.getDefault().post(event);

        } catch (Exception e) {
            MLog.e(e);
        }

    }

    //切换账号接口
    public void showSwitchAccountView(final Activity activity) {
        //防重复展示
        if (isRepeatShow()) {
            // Ends here when a switch or bind view was accepted less than mShowTimeout ms ago.
            return;
        }

        // Needs a logged-in user with a non-blank user id; otherwise it only shows the
        // not-logged-in toast.
        UserBean user = UserManager.getInstance().getLoginUser();
        MLog.d("切换账号，当前user:" + user);
        if (user == null || PreCheck.isAnyBlank(user.getUserId())) {
            Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        } else {
            // The user from before the switch is recorded for reporting before the dialog opens.
            ShushuLogHelper.getInstance().setBeforeSwitchUser(user);
            SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(activity);
            switchAccountPresenter.showSwitchAccountDialog();
        }
    }

    //绑定账号接口
    public void showBindAccountView(final Activity activity) {
        //防重复展示
        if (isRepeatShow()) {
            // The same debounce as the switch view; the two share one timestamp.
            return;
        }
        UserBean user = UserManager.getInstance().getLoginUser();
        MLog.d("绑定账号，当前user:" + user);
        if (user == null || PreCheck.isAnyBlank(user.getUserId())) {
            Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        } else {
            // initView binds the shared presenter to this activity and must come before
            // showBindAccountDialog.
            BindAccountPresenter.getInstance().initView(activity);
            BindAccountPresenter.getInstance().showBindAccountDialog();
        }
    }


    /**
     * Stores the game's bind callback on the BindAccountPresenter singleton, where later bind
     * results are delivered.
     */
    public void setBindCallback(OptCallBack optCallBack) {
        MLog.d("游戏设置绑定回调");
        BindAccountPresenter.getInstance().setGameBindAccountCallback(optCallBack);
    }

    //-----------------工具方法区域---------------------
    //防抖动 防重复展示
    private boolean isRepeatShow() {
        // Uses the wall-clock time and moves mLastShowTime only when a show is accepted, so
        // rejected calls do not extend the window. Example: accepted at 1000, rejected at 1800,
        // accepted at 2000 because 2000-1000 is not < 1000. The start value 0 lets the first call
        // through.
        try {

            //查询上次显示时间
            long  curTime = new Date().getTime();
            if (curTime - mLastShowTime < mShowTimeout) {
                MLog.d("短时间重复显示");
                return true;
            } else {
                mLastShowTime = curTime;
            }


        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    // 正在删除中的账号， 显示提示框
    public void actionDeletingAccount(Activity activity , String loginAccess,String leftTime, OptCallBack optCallBack, SingleCall cancelListener) {
        // The tip dialog is built inside runOnUiThread. A null activity instead reports code "2"
        // with the login error text and the exception marker. Left opens account switching, right
        // starts the deletion cancel request, and the third callback opens the service center.
        // Each action is reported through ShushuLogHelper.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShushuLogHelper.getInstance().showViewReport("DeleteTips_show_page", null, null);
                    OverseaShowTipDialogManager.getInstance()
                            .showDeleteAccount(
                                    activity,leftTime,
                                    new OverseaShowTipDialogManager.DClickListener() {
                                        @Override
                                        public boolean left() {
                                            ShushuLogHelper.getInstance().clickReport("DeleteTips_switchAccount_btn", null, null);
                                            SwitchAccountPresenter switchAccountPresenter = new SwitchAccountPresenter(activity);
                                            switchAccountPresenter.showSwitchAccountDialog();
                                            return true;
                                        }

                                        @Override
                                        public boolean right() {
                                            ShushuLogHelper.getInstance().clickReport("DeleteTips_cancel_btn", null, null);
                                            // loginAccess, optCallBack and cancelListener are
                                            // passed through unchanged to the cancel request.
                                            cancelDeleteAccount(activity, loginAccess, optCallBack, cancelListener);
                                            return true;
                                        }
                                    },
                                    new SingleCall() {
                                        @Override
                                        public void call(Object o) {
                                            ShushuLogHelper.getInstance().clickReport("DeleteTips_customerService_btn", null, null);
                                            PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                                    }
                            });
                }
            });


        } else {
            ChannelLoginResultProcess.getInstance().loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") +"（exception）" , optCallBack);
        }
    }

    // 取消操作删除账号
    private void cancelDeleteAccount(Activity activity,String loginAccess,OptCallBack optCallBack, SingleCall cancelListener) {
        // Posts the encrypted loginAccess to the cancel-deletion endpoint. Success calls
        // cancelListener. A failed status shows the server message and reports code "2"; a
        // transport error passes the throwable to optCallBack.onError. Every path dismisses the
        // wait tip.
        try {
            if (activity == null) {
                ChannelLoginResultProcess.getInstance()
                        .loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") +"（exception）", optCallBack);
                return;
            }
            // The tip is shown through runOnUiThread, and each result callback dismisses it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //显示在activity的等待中
                    ProgressUtil.showTip(activity, null);
                }
            });

            // The URL comes from AccountConfig; the built-in default is used when the config is
            // missing or its URL is blank.
            String cancelDestroyUrl = "";

            AccountConfig accountConfig = ConfigService.getService().getConfigInfo().getAccountConfig();

            if (accountConfig != null) {
                cancelDestroyUrl = accountConfig.getCancelDestroyUrl();
            }

            if (PreCheck.isAnyBlankOrNull(cancelDestroyUrl)) {
                //走缺省地址
                cancelDestroyUrl = "https://login.example/user_apply_destroy/sdk_cancel";
            }

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            // The body is the JSON {"loginAccess": ...}, encrypted by AesUtil and sent as the JSON
            // string.
            Map<String, String> params = new HashMap<>();
            params.put("loginAccess", loginAccess);

            String jsonParmas = GsonUtil.toJson(params);

            String cancelDeleteBody = AesUtil.encrypt(jsonParmas);

            HttpManager.getInstanse().httpRequest().postJson().url(cancelDestroyUrl).addJsonStr(cancelDeleteBody).execute(new StringCallback() {
                @Override
                public void onError(Throwable msg) {
                    MLog.e(msg);
                    ProgressUtil.dismiss();
                    //为了保证回调能走通，回调失败
                    if (optCallBack != null) {
                        optCallBack.onError(msg);
                    }
                }

                @Override
                public void onResponse(String result, long id, double inProgress, double total) {
                    ProgressUtil.dismiss();

                    try {

                        // A blank response reports code "2" with the plain error text, without the
                        // exception marker.
                        if (PreCheck.isAnyBlankOrNull(result)) {
                            ChannelLoginResultProcess.getInstance()
                                    .loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg"), optCallBack);
                            return;
                        }
                        JSONObject resultJSONObject = new JSONObject(result);
                        // getInt throws a JSONException when "status" is missing or not numeric.
                        // The catch below then reports code "2" with the exception marker.
                        int resultStatus = resultJSONObject.getInt("status");

                        // status 为 0 表示取消成功
                        if (resultStatus == 0) {
                            cancelListener.call(null);
                            return;

                        } else {

                            // The server's "message" is shown as a toast and also used as the
                            // failure text sent to the game.
                            String errorMsg = resultJSONObject.getString("message");
                            MLog.e(errorMsg);
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();

                            // 取消失败，回调登录失败
                            String loginFailCode = "2";

                            ChannelLoginResultProcess.getInstance().loginFailNotify(loginFailCode, errorMsg, optCallBack);
                        }

                    } catch (Exception e) {
                        MLog.e(e);
                        ChannelLoginResultProcess.getInstance()
                                .loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") +"（exception）", optCallBack);
                    }

                }
            });


        } catch (Exception e) {
            // Catches failures in config lookup, encryption or request setup. It reports code "2",
            // then dismisses the tip, which may already have been posted.
            MLog.e(e);
            ChannelLoginResultProcess.getInstance()
                    .loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") +"（exception）", optCallBack);
            ProgressUtil.dismiss();
        }

    }

}
