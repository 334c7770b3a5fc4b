/*
 * Runs the shared login flow that follows a third-party channel login: loginVerify posts the
 * channel parameters to the SDK login server, and handlerChannelLoginResult dispatches on the
 * returned status. On success, onLoginSuccess builds and stores a UserBean, then passes through a
 * privacy-policy step, an optional birth-year dialog (showAgeDialogAfterPrivacy) and an optional
 * guest bind prompt (finalAfterLoginSuccess). Each path ends in finishLoginSuccess or
 * loginFailNotify, which report to the game's OptCallBack. The game and channel values read once
 * in the constructor are shared by every request and every UserBean built here.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.StringUtil;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.BirthyearConfig;
import com.melleria.config.entity.SilentLoginConfig;
import com.melleria.sdk.base.filter.CommonFilter;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.UserBirthYearChooseDialog;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.presenter.BindAccountPresenter;
import com.melleria.sdk.utils.AddBirthReportUtils;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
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
import com.pellarix.framework.plug.PlugRouter;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 描述: 各渠道登录结果的统一登录流程处理
 */
public class ChannelLoginResultProcess {

    /**
     * Holder for the single shared instance; create() is what builds it, so the constructor runs
     * only through this holder.
     */
    private static final Singleton<ChannelLoginResultProcess> ChannelLoginResultProcessSingleton = new Singleton<ChannelLoginResultProcess>() {
        @Override
        public ChannelLoginResultProcess create() {
            return new ChannelLoginResultProcess();
        }
    };

    /**
     * Every caller shares one instance, so game and channelNo are read from config only once for
     * the life of the holder.
     */
    public static ChannelLoginResultProcess getInstance() {
        return ChannelLoginResultProcessSingleton.get();
    }

    private String game;
    private String channelNo;

    /**
     * Private so that instances come only from the singleton holder.
     */
    private ChannelLoginResultProcess() {
        // If the config service or its game info throws here, the exception is swallowed and both
        // fields stay null; they are then sent and stored as null by later requests.
        try {
            this.game = ConfigService.getService().getGameInfo().getGame();
            this.channelNo = ConfigService.getService().getGameInfo().getChannel();
        } catch (Exception ignored) {
        }
    }

    /**
     * 到服务器登录验证
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void loginVerify(final Activity activity, final String url, final Map<String, String> params,
                            final String nickName, final String cid, final String channelType, final OptCallBack callBack) {

        // Entry point of the verification round trip; its HTTP callbacks feed
        // handlerChannelLoginResult, which may call this method again for the same login.
        MLog.d("登录校验");

        // A null map cannot receive the common fields below, so the call fails at once with status
        // -3 and no request is sent.
        if (params == null) {
            loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), callBack);
            return;
        }

        //请求登录接口作二次校验
        params.put("area", PhoneUtil.mArea);
        params.put("game", game);
        params.put("channelNo", channelNo);
        params.put("serial", PhoneUtil.getUniqueSerial(activity));
        params.put("media", ConfigService.getService().getGameInfo().getMedia());

        // The relative channel path is appended to the configured login domain, e.g. domain plus
        // "/login/xyz" gives the final address.
        String gamePath = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
        String fullUrl = gamePath + url;

        // Posts the params as a form with a timeout value of 15; the response text and the
        // original arguments are handed on unchanged.
        HttpManager.getInstanse().httpRequest().post().url(fullUrl).setTimeout(15).addParams(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String responseStr, long code, double speed, double progress) {
                        handlerChannelLoginResult(activity, url, params, responseStr, nickName, cid, channelType, callBack);
                    }

                    // Transport errors are reported as status -3 with the network-abnormal
                    // message, the same code used for an empty response body.
                    @Override
                    public void onError(Throwable e) {
                        loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg"), callBack);
                    }
                });
    }

    /**
     * Public so other login flows can feed an already fetched server response through the same
     * status handling without calling loginVerify.
     */
    public void handlerChannelLoginResult(final Activity activity, String url, final Map<String, String> params,
                                          String response, String nickName, String cid, String channelType, OptCallBack callBack) {

        try {
            // An empty body is treated like a network failure (-3) rather than a format error.
            if (PreCheck.isAnyBlank(response)) {
                loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg"), callBack);
                return;
            }

            //校验返回
            Map responseMap = GsonUtil.fromJson(response, Map.class);
            if (responseMap == null) {
                loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg"), callBack);
                return;
            }
            String status = (String) responseMap.get("status");

            //渠道登录成功
            if ("1".equals(status)) {
                // On status 1 the user data is itself a JSON string carried inside "message", so
                // it is parsed a second time.
                String msg = (String) responseMap.get("message");
                if (TextUtils.isEmpty(msg)) {
                    loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg"), callBack);
                    return;
                }
                Map<String, String> map = GsonUtil.fromJson(msg, Map.class);
                if (map == null) {
                    loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg"), callBack);
                    return;
                }

                //登录成功
                String sid = map.get("sid");
                String token = map.get("token");
                // Both sid and token must be present; missing either gives status -4 even though
                // the server reported status 1.
                if (PreCheck.isAnyBlankOrNull(sid, token)) {
                    loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg"), callBack);
                    return;
                }

                // The channel nickname is added so onLoginSuccess can copy it into the UserBean.
                map.put("nickName", nickName);
                // Prefers "cookie" over "token" when a cookie is present, so the token passed to
                // onLoginSuccess is the cookie value in that case.
                map.put("token", PreCheck.isAnyBlankOrNull(map.get("cookie")) ? map.get("token") : map.get("cookie"));

                onLoginSuccess(activity, map, callBack);

            } else if ("11000".equals(status)) {
                try {
                    // "data" is turned back into text with String.valueOf and re-parsed, so its
                    // fields can be read as a map whatever object Gson produced the first time.
                    String data = String.valueOf(responseMap.get("data"));
                    Map<String, Object> dataResult = GsonUtil.gson().fromJson(data, Map.class);
                    String loginAccess = (String) dataResult.get("loginAccess");
                    // Going through BigDecimal gives a plain digit string: if the text is in
                    // exponent form such as 1.0E7, toPlainString yields 10000000.
                    BigDecimal leftTime = new BigDecimal(StringUtil.getString(dataResult.get("leftTime")));
                    String leftTimeString = leftTime.toPlainString();
                    String message = (String) responseMap.get("message");
                    // 账号已被注销。
                    AccountManager.getInstance().actionDeletingAccount(activity, loginAccess, leftTimeString, callBack, new SingleCall() {
                        @Override
                        public void call(Object value) {
                            loginVerify(activity, url, params, nickName, cid, channelType, callBack);
                        }
                    });
                } catch (Exception e) {
                    // Any parse failure in this branch falls back to a plain failure carrying the
                    // server status and message.
                    e.printStackTrace();
                    loginFailNotify(status, (String) responseMap.get("message"), callBack);
                }
            } else if ("10012".equals(status)) {
                // For status 10012 the flow is handed to the guest-login plugin with the channel
                // cid, nickname and type. If createRegisterInfo returns null, the method returns
                // without calling callBack.
                UserBean userBean = UserManager.getInstance().createRegisterInfo();
                if (userBean != null) {
                    userBean.setCid(cid);
                    userBean.setNickName(nickName);
                    userBean.setChannelType(channelType);
                    PlugRouter.getRouter().executeSDKFuncAsync(callBack, "OverseaGuestLoginPlugin", "guestLogin", userBean, true);
                }
                return;
            } else if ("10003".equals(status)) {
                // Status 10003 is delegated entirely to AccountManager together with the game
                // callback.
                AccountManager.getInstance().account_stop_use(activity, callBack);
            } else if ("70024".equals(status)) {
                // The message is parsed as JSON; if it is not a map, only the failure is reported.
                String msg = (String) responseMap.get("message");
                Map map = GsonUtil.fromJson(msg, Map.class);
                if (map == null) {
                    loginFailNotify(status, msg, callBack);
                } else {
                    String sid = StringUtil.getString(map.get("sid"));
                    // userId is set to sid when sid is non-blank and to the existing userId
                    // otherwise, so loginAreaStint always finds a userId key.
                    map.put("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(map.get("userId")) : sid);
                    // The failure is sent to the game before loginAreaStint is called, so the game
                    // receives status 70024 first.
                    loginFailNotify(status, msg, callBack);
                    AccountManager.getInstance().loginAreaStint(activity, map);
                }
            } else {
                // Statuses with no local error-code text are passed to the game with their own
                // status and the server message.
                if (TextUtils.isEmpty(SeaResUtil.getErrorCodeString(status))) {
                    loginFailNotify(status, (String) responseMap.get("message"), callBack);
                    return;
                }
                // For statuses with local error text, the verify prefix is followed by the message
                // in brackets, or by the status when the message is empty, e.g. prefix(70001). The
                // result is reported as status 2.
                String statusMsg = TextUtils.isEmpty((CharSequence) responseMap.get("message")) ?
                        SeaResUtil.getString("lt_android_login_verify_text") + "(" + (String) responseMap.get("status") + ")" :
                        (SeaResUtil.getString("lt_android_login_verify_text") + "(" + (String) responseMap.get("message") + ")");
                loginFailNotify("2", statusMsg, callBack);
            }
        } catch (Exception e) {
            // Any unexpected exception in the branches above becomes status 2 with the login-error
            // text and an "(exception)" suffix.
            MLog.e(e);
            loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "（exception）", callBack);
        }
    }


    /**
     * 登录回传参数创建并通知游戏登录信息流程(回调游戏登录信息+各Activity展示)
     *
     * @param activity
     * @param map
     * @param gameLoginCallBack
     */
    public void onLoginSuccess(Activity activity, Map<String, String> map, OptCallBack gameLoginCallBack) {
        // Copies fields from the server map into a UserBean, falling back where the server may use
        // another key: sid then userId, token then cookie, username then userName.
        try {
            final UserBean userBean = new UserBean();

            userBean.setGame(game);
            userBean.setChannelNo(channelNo);
            userBean.setStatus("1");
            userBean.setUserId(map.get("sid"));
            if (PreCheck.isAnyBlankOrNull(userBean.getUserId())) {
                userBean.setUserId(map.get("userId"));
            }
            userBean.setToken(String.valueOf(map.get("token")));
            if (PreCheck.isAnyBlankOrNull(userBean.getToken())) {
                userBean.setToken(StringUtil.getString(map.get("cookie")));
            }
            // username is preferred over userName; the chosen value is then stored under both
            // setters.
            userBean.setUserName(PreCheck.isAnyBlankOrNull(map.get("username")) ? map.get("userName") : map.get("username"));
            userBean.setUsername(userBean.getUserName());
            userBean.setUserpwd(map.get("userpwd"));
            userBean.setBind(String.valueOf(map.get("bind")));
            userBean.setTimestamp(map.get("timestamp"));
            userBean.setAge(String.valueOf(map.get("age")));
            userBean.setCmtBirth(String.valueOf(map.get("cmtBirth")));
            userBean.setPriority(String.valueOf(map.get("priority")));
            userBean.setThirdImageUrl(map.get("thirdImageUrl"));
            userBean.setAbTest(String.valueOf(map.get("abTest")));
            userBean.setMemo(SeaResUtil.getString("lt_android_login_success_msg"));
            userBean.setNickName(map.get("nickName"));
            userBean.setIsGuest(String.valueOf(map.get("isGuest")));

            // priority and channelType are read once more so the guest flag can be worked out
            // below when the server did not send one.
            String priority = String.valueOf(map.get("priority"));
            String channelType = String.valueOf(map.get("channelType"));
            userBean.setChannelType(channelType);
            userBean.setPriority(priority);
            // Only fills isGuest when it is blank. With priority blank the user is not a guest.
            // With priority "0" and channelType "0" the user is a guest ("1"). With priority "0"
            // and any other channelType the user is not a guest. Any other non-blank priority
            // leaves isGuest as it is.
            if (PreCheck.isAnyBlankOrNull(userBean.getIsGuest())) {
                if (PreCheck.isAnyBlankOrNull(priority)) {
                    userBean.setIsGuest("0");
                } else if ("0".equals(priority)) {
                    if ("0".equals(channelType)) {
                        userBean.setIsGuest("1");
                    } else {
                        userBean.setIsGuest("0");
                    }
                }
            }

            MLog.d("=====登录数据: " + userBean.toString());
            // The user is saved and set as the current login user before any dialog is shown, so
            // the later steps already see this user as logged in.
            UserManager.getInstance().saveNewUser(userBean);

            UserManager.getInstance().setLoginUser(userBean);

            String sid = userBean.getUserId();
            // The privacy step runs only when agreement for this sid has not yet been reported.
            if (!UserManager.getInstance().isSeaPolicyAgreementReport(sid)) {
                MLog.d("sid=" + sid + "隐私协议同意未上报");
                // When the policy was shown on this launch, agreement is reported synchronously
                // and the flag is cleared, so the report is not repeated in this session.
                if (SdkConfigManager.getInstance().isThisTimeShowSeaPolicy()) {
                    MLog.d("进行首次弹窗同意的上报");
                    PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "reportPolicy", sid, true);
                    SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(false);
                    showAgeDialogAfterPrivacy(activity, userBean, false, gameLoginCallBack);
                } else {
                    // Otherwise the policy dialog is opened after login, and only its completion
                    // lets the flow continue; on error the game gets status 2.
                    PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                        @Override
                        public void onComplete(Object result, Object... params) {
                            showAgeDialogAfterPrivacy(activity, userBean, false, gameLoginCallBack);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loginFailNotify("2", "拉起协议弹窗失败", gameLoginCallBack);
                        }
                    }, "PolicyPlugin", "showDialog", activity, userBean, "DIALOG_TYPE_AFTER_LOGIN");
                }
            } else {
                // All three privacy paths lead to showAgeDialogAfterPrivacy with isRegister set to
                // false.
                showAgeDialogAfterPrivacy(activity, userBean, false, gameLoginCallBack);
            }
        } catch (Exception e) {
            MLog.e(e);
            // An exception while building or saving the user becomes status 2 with the data-format
            // message.
            loginFailNotify("2", SeaResUtil.getString("lt_android_data_format_msg"), gameLoginCallBack);
        }
    }


    /**
     * 登录后如果需要，弹出年龄弹窗
     *
     * @param activity
     * @param userBean
     * @param isRegister
     * @param optCallBack
     */
    public void showAgeDialogAfterPrivacy(Activity activity, UserBean userBean, boolean isRegister, OptCallBack optCallBack) {
        // The logging helper gets the user before any dialog, so later reports in this flow are
        // tied to this user.
        ShushuLogHelper.getInstance().setUser(userBean);
        //年龄性别的弹窗
        if (!isBirthYearChooseExist(userBean.getUserId()) && isNeedOpenBirthYearView(userBean.getCmtBirth())) {
            // Confirming with an Integer year reports it, then pops the dialog and continues; a
            // non-Integer value skips the report but still continues.
            UserBirthYearChooseDialog dialog = new UserBirthYearChooseDialog(activity, new SingleCall<Object>() {
                @Override
                public void call(Object obj) {
                    if (obj instanceof Integer) {
                        int year = (int) obj;
                        addBirthReport(activity, year, userBean);
                    }
                    DialogStack.getInstance().pop(activity);
                    finalAfterLoginSuccess(activity, userBean, isRegister, optCallBack);
                }
            });
            // Close and back share one listener that continues the login without reporting a year
            // or popping the dialog; finishLoginSuccess clears the dialog stack anyway.
            SingleCall closeOrBackListener = new SingleCall<Object>() {
                @Override
                public void call(Object obj) {
                    finalAfterLoginSuccess(activity, userBean, isRegister, optCallBack);
                }
            };
            dialog.setBackListener(closeOrBackListener);
            dialog.setCloseListener(closeOrBackListener);
            DialogStack.getInstance().push(dialog, activity);
            // The flag is written as soon as the dialog is pushed, so isBirthYearChooseExist reads
            // true for this user id afterwards, even if the dialog is closed without a choice.
            KVUtil.getKVService().getDefaultKV().putBoolean("birth_year_" + userBean.getUserId(), true);
        } else {
            finalAfterLoginSuccess(activity, userBean, isRegister, optCallBack);
        }
    }

    /**
     * 最后判断，
     * 游客的话，先提示绑定再回调游戏
     * 非游客的话，走登录成功的流程
     *
     * @param activity
     * @param userBean
     * @param isRegister
     * @param optCallBack
     */
    public void finalAfterLoginSuccess(final Activity activity, final UserBean userBean, boolean isRegister, final OptCallBack optCallBack) {
        // Guests skip the bind prompt when the silent-login status is "1", or when it is "2" and
        // the silent-login config has sdkSwitch "1". Any other case shows the prompt.
        if ("1".equals(userBean.getIsGuest())) {// 游客
            if("1".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())){//静默登录成功
                DialogStack.getInstance().pop(activity);
                finishLoginSuccess(activity, userBean, optCallBack);
                return;
            }else if("2".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())){//进行静默登录
                SilentLoginConfig silentLoginConfig = ConfigService.getService().getConfigInfo().getSilentLoginConfig();
                if(silentLoginConfig != null) {
                    String sdkSwitch = silentLoginConfig.getSdkSwitch();
                    if ("1".equals(sdkSwitch)) {//静默登录开关打开，自动登录成功
                        DialogStack.getInstance().pop(activity);
                        finishLoginSuccess(activity, userBean, optCallBack);
                        return;
                    }
                }
            }
            // All four prompt outcomes (both buttons and both SingleCall listeners) call
            // finishLoginSuccess, so the game is notified whichever way the prompt is left.
            OverseaShowTipDialogManager.getInstance().showGuestGotoBind(activity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {// 暂不绑定
                    finishLoginSuccess(activity, userBean, optCallBack);
                    return false;
                }

                @Override
                public boolean right() {// 前去绑定
                    // The login is completed first; the bind dialog is then opened only if
                    // UserManager reports a logged-in user, otherwise a toast is shown.
                    finishLoginSuccess(activity, userBean, optCallBack);
                    if (UserManager.getInstance().isUserLogin()) {
                        BindAccountPresenter.getInstance().initView(activity);
                        BindAccountPresenter.getInstance().showBindAccountDialog();
                    } else { //没有登录，提示未登录
                        Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }, new SingleCall() {
                @Override
                public void call(Object value) {
                    finishLoginSuccess(activity, userBean, optCallBack);
                }
            },new SingleCall() {
                @Override
                public void call(Object value) {
                    finishLoginSuccess(activity, userBean, optCallBack);
                }
            });
        } else {
            finishLoginSuccess(activity, userBean, optCallBack);
        }
    }

    /**
     * 登录成功
     *
     * @param activity
     */
    private void finishLoginSuccess(Activity activity, UserBean userBean, OptCallBack gameLoginCallBack) {//这里进行最后渠道的回调，同时登录成功信息的EventBus发出
        try {
            //弹窗栈清空
            DialogStack.getInstance().clear();

            // 执行登录成功回调给游戏侧
            if (gameLoginCallBack != null) {
                // The game receives the UserBean as JSON after CommonFilter has processed it, not
                // the raw bean.
                String str = GsonUtil.toJson(userBean);
                str = CommonFilter.getInstance().loginCallBackFilter(str);
                gameLoginCallBack.onComplete(str);
                MLog.d(str);
            }

            ShushuLogHelper.getInstance().doSdkLoginFinishReport("成功");
            ShushuLogHelper.getInstance().doSwitchAccountChangeReport();

            // 发送登录成功事件
            LoginBean loginBean = new LoginBean();
            loginBean.setUserBean(userBean);
            MBusEvent<LoginBean> mBusEvent = new MBusEvent<>();
            mBusEvent.setMsgType("Login_Success");
            mBusEvent.setData(loginBean);
            MBus.getDefault().post(mBusEvent);

            //打开 欢迎框
            String welcomeName = userBean.getNickName();
            if (TextUtils.isEmpty(welcomeName)) {
                if ("1".equals(userBean.getIsGuest())) {
                    welcomeName = SeaResUtil.getString("lt_login_common_account_center_guest");
                } else {
                    welcomeName = userBean.getUserId();
                }
            }
            MLog.d("ChannelLoginResultProcess_finishLoginSuccess_welcomeBar: "+userBean.getNickName());
            WelcomeBar welcomeBar = new WelcomeBar(activity);
            welcomeBar.show(welcomeName);
        } catch (Exception e) {
            MLog.e(e);
            // An exception here reaches the game through onError, unlike loginFailNotify, which
            // reports failures through onComplete.
            if (gameLoginCallBack != null) {
                gameLoginCallBack.onError(e);
            }
        }
    }

    /**
     * 登录失败
     *
     * @param status
     * @param memo
     * @param gameLoginCallBack
     */
    public void loginFailNotify(String status, String memo, OptCallBack gameLoginCallBack) {
        // The progress dialog is dismissed and the failure report is sent even when no callback is
        // given.
        ProgressUtil.dismiss();
        ShushuLogHelper.getInstance().doSdkLoginFinishReport("登录失败");
        if (gameLoginCallBack == null) {
            return;
        }
        try {
            // Failures are sent through onComplete as LoginBackBean JSON with status and memo, so
            // the game tells success from failure by the payload.
            LoginBackBean bean = new LoginBackBean();
            bean.setStatus(String.valueOf(status));
            bean.setMemo(memo);
            String json = bean.objToStr();
            MLog.d(json);
            gameLoginCallBack.onComplete(json);
        } catch (Exception e) {
            // onError is used only when the failure payload itself cannot be built or delivered.
            gameLoginCallBack.onError(e);
            MLog.e(e);
        }

    }

    /**
     * 是否被弹出过了
     *
     * @param sid
     * @return
     */
    private boolean isBirthYearChooseExist(String sid) {
        try {
            // The key is "birth_year_" plus the sid, the same key showAgeDialogAfterPrivacy sets;
            // a read error counts as not yet shown.
            return KVUtil.getKVService().getDefaultKV().getBoolean("birth_year_" + sid);
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 年龄选择是否打开
     *
     * @param cmtBirth
     * @return
     */
    private boolean isNeedOpenBirthYearView(String cmtBirth) {
        // cmtBirth "1" always suppresses the dialog; any other value, blank included, goes on to
        // the language check.
        if (!PreCheck.isAnyBlank(cmtBirth) && "1".equals(cmtBirth)) {//代表年龄没有任何限制，不打开弹窗
            return false;
        }
        try {
            BirthyearConfig birthyearConfig = ConfigService.getService().getConfigInfo().getBirthyearConfig();
            if (birthyearConfig == null) {
                MLog.d("birthyear 配置为空，暂不开启");
                return false;
            }
            String language = birthyearConfig.getLanguage();
            if (PreCheck.isAnyBlank(language)) {
                return false;
            }
            // The configured language field is a comma list, e.g. "en,ja". Current language "ja"
            // matches; an "all" entry matches any non-blank current language; a blank current
            // language never matches.
            String lanCheck[] = language.split(",");
            String currentLanguage = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
            if (lanCheck != null && lanCheck.length > 0 && !PreCheck.isAnyBlank(currentLanguage)) {
                for (String lanConfig : lanCheck) {
                    if ("all".equals(lanConfig)) {
                        return true;
                    }
                    if (currentLanguage.equals(lanConfig)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        // A missing config, an empty list, no match or any exception all mean no dialog.
        return false;
    }

    /**
     * Sends the chosen birth year to "/login/addBirth.do" on the login domain and keeps failed
     * payloads for a later retry.
     */
    private void addBirthReport(Activity activity, int year, UserBean userBean) {
        try {
            String gamePath = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
            String fullUrl = gamePath + "/login/addBirth.do";
            Map<String, String> params = AddBirthReportUtils.getAddBirthReportParams(activity, year + "", userBean);
            if (params == null) {
                MLog.d("上报addBirth失败，params=null");
                return;
            }
            // The JSON is built before the request, so a failure saves exactly the params that
            // were sent.
            String paramJson = new Gson().toJson(params);
            AddBirthReportUtils.getInstance().report(fullUrl, params, new SingleCall<String>() {
                @Override
                public void call(String value) {
                    // Only a non-blank response containing "success" counts as delivered; anything
                    // else is stored with saveFailData.
                    if (PreCheck.isAnyBlank(value) || !value.contains("success")) {
                        AddBirthReportUtils.getInstance().saveFailData(paramJson);
                    } else {
                        MLog.d("年龄上报推送成功");
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
