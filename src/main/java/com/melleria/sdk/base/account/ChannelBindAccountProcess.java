/*
 * Binds a third-party channel account to the logged-in user in two server calls. checkBindStatus
 * asks the server whether the channel cid is already bound, and handleCheckBindStatusResult routes
 * the answer. If it is bound, tipsBound shows a notice. If not, requestServerBind shows a prompt,
 * and its right button runs toBind, which posts the bind and, on success, updates the local user
 * through updateBindUserData. The shared singleton keeps the nickname and channel type from the
 * latest checkBindStatus call, and later callbacks read them, so checkBindStatus must come first.
 * Most outcomes reach the caller as JSON through bindResultNotify, and network failures reach
 * OptCallBack.onError.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.widget.Toast;

import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.CookieUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChannelBindAccountProcess {

    /**
     * Each checkBindStatus call overwrites these two fields on the shared instance. If a second
     * check starts before the first finishes, the first flow's results report the second flow's
     * nickname and channel type.
     */
    private String mChannelType;
    private String mNickName;
    /**
     * Set once in the constructor. They stay null if reading ConfigService throws there.
     */
    private String mGame;
    private String mChannelNo;

    /**
     * getInstance returns this holder's instance, which create builds.
     */
    private static final Singleton<ChannelBindAccountProcess> ChannelBindProcessSingleton = new Singleton<ChannelBindAccountProcess>() {
        @Override
        public ChannelBindAccountProcess create() {
            return new ChannelBindAccountProcess();
        }
    };

    /**
     * A failure reading the game info is only logged, so the object is still built and later
     * requests carry a null game.
     */
    private ChannelBindAccountProcess() {
        // 初始化GameInfo
        try {
            ConfigService service = ConfigService.getService();
            mGame = service.getGameInfo().getGame();
            mChannelNo = service.getGameInfo().getChannel();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static ChannelBindAccountProcess getInstance() {
        return ChannelBindProcessSingleton.get();
    }

    /**
     * Builds the check request from a UserBean holding game, cid, channel type, and a cookie made
     * by encrypting cid. Errors thrown while building the request go to bindCallBack.onError, the
     * same as network errors.
     */
    public void checkBindStatus(final Activity activity, final String cid, final String nickName, final String channelType, final OptCallBack bindCallBack) {
        MLog.d("ChannelBindAccountProcess_CheckBindStatus");
        mNickName = nickName;
        mChannelType = channelType;
        try {
            UserBean userBean = new UserBean();
            userBean.setGame(mGame);
            userBean.setCid(cid);
            userBean.setChannelType(channelType);

            //获取Cookie
            String oriCookie = CookieUtil.encryptMsg(cid, AesUtil.getVendorName());
            userBean.setCookie(oriCookie);

            // The bean is round-tripped through JSON into a Map so that its serialized fields
            // become the POST parameters.
            Map params = GsonUtil.fromJson(GsonUtil.toJson(userBean), Map.class);
            String loginUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
            String url = loginUrl + "/login/checkChannelBindStatus.do";
            HttpManager.getInstanse().httpRequest().post().url(url).addParams(params).execute(new StringCallback() {
                @Override
                public void onError(Throwable error) {
                    MLog.e(error);
                    if (bindCallBack != null) bindCallBack.onError(error);
                }

                @Override
                public void onResponse(String response, long id, double speed, double progress) {
                    handleCheckBindStatusResult(activity, cid, channelType, response, bindCallBack);
                }
            });
        } catch (Exception e) {
            MLog.e("ChannelBindAccountProcess_checkBindStatus_error:", e);
            if (bindCallBack != null) bindCallBack.onError(e);
        }
    }

    /**
     * Routing example: the response {"status":"1","message":"{\"bindStatus\":\"1\"}"} leads to
     * tipsBound. A status of "1" with any other bindStatus leads to requestServerBind. Any other
     * non-blank status is reported as is, with its localized error text.
     */
    private void handleCheckBindStatusResult(final Activity activity, final String cid, final String channelType, String response, final OptCallBack bindCallBack) {
        try {
            Map responseMap = GsonUtil.fromJson(response, Map.class);
            if (responseMap == null) {
                bindResultNotify("-4", SeaResUtil.getString("lt_android_data_format_msg"), bindCallBack);
                return;
            }

            // If status is not a JSON string, the cast throws, and the catch below reports "-3".
            String status = (String) responseMap.get("status");
            if (PreCheck.isAnyBlankOrNull(status)) {
                bindResultNotify("-4", SeaResUtil.getString("lt_android_network_abnormal_msg") + "(status)", bindCallBack);
                return;
            }
            if ("1".equals(responseMap.get("status"))) {
                String message = (String) responseMap.get("message");
                if (PreCheck.isAnyBlankOrNull(message)) {
                    bindResultNotify("-4", SeaResUtil.getString("lt_android_network_abnormal_msg") + "(message)", bindCallBack);
                    return;
                }

                // message carries a second JSON document inside the outer response, so it is
                // parsed again.
                Map map = GsonUtil.fromJson(message, Map.class);
                if (null != map) {
                    Object bindStatus = map.get("bindStatus");
                    if ("1".equals(bindStatus)) {//已经绑定
                        tipsBound(activity, bindCallBack);
                    } else {
                        requestServerBind(activity, cid, channelType, bindCallBack);
                    }
                } else {
                    // This failure and the exception path go through ChannelLoginResultProcess
                    // rather than bindResultNotify.
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-4", SeaResUtil.getString("lt_android_data_format_msg"), bindCallBack);
                }
            } else {
                bindResultNotify(status, SeaResUtil.getErrorCodeString(status), bindCallBack);
            }
        } catch (Exception e) {
            MLog.e("ChannelBindAccountProcess_handleBindStatusResult_error:", e);
            ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "(exception)", bindCallBack);
        }
    }

    /**
     * The "-2" result is reported right after the dialog is shown, without waiting for a button.
     * Both listeners do nothing else.
     */
    public void tipsBound(Activity activity, OptCallBack bindCallBack) {
        OverseaShowTipDialogManager.getInstance().showAccountBinded(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean right() {
                return false;
            }

            @Override
            public boolean left() {
                return false;
            }
        });
        bindResultNotify("-2", SeaResUtil.getString("lt_login_common_has_bind_tips"), bindCallBack);
    }

    public void requestServerBind(final Activity activity, final String cid, final String channelType, final OptCallBack bindCallBack) {
        // Binding only starts from the right button. The left button and the close button,
        // which pops this activity's dialog stack, report "2" (cancelled) to bindCallBack.
        OverseaShowTipDialogManager.getInstance().showBindRemind(activity,
                new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean right() {
                        toBind(activity, cid, channelType, bindCallBack);
                        return false;
                    }

                    @Override
                    public boolean left() {
                        bindResultNotify("2", SeaResUtil.getString("lt_other_common_cancel"), bindCallBack);
                        return false;
                    }
                }, new SingleCall() {
                    @Override
                    public void call(Object o) {
                        DialogStack.getInstance().pop(activity);
                        bindResultNotify("2", SeaResUtil.getString("lt_other_common_cancel"), bindCallBack);
                    }
                });
    }

    /**
     * Needs a logged-in user, because the bind cookie is built from that user's name plus cid.
     * Without a user, the method shows a toast and reports "-1" through ChannelLoginResultProcess.
     */
    private void toBind(final Activity activity, final String cid, final String channelType, final OptCallBack bindCallBack) {
        try {
            UserBean user = UserManager.getInstance().getLoginUser();
            if (user == null) {
                Toast.makeText(activity, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_SHORT).show();
                ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_android_data_format_msg"), bindCallBack);
                return;
            }

            String loginUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getLoginUrl();
            String url = loginUrl + "/login/bindAccount.do";

            // This changes the logged-in user object itself, not a copy made here.
            // updateBindUserData relies on it when it seeds an empty bind list.
            user.setChannelType(channelType);
            String oriCookie = CookieUtil.encryptMobileCookie(user.getUserName(), cid, AesUtil.getVendorName());
            user.setCookie(oriCookie);

            // The user's fields become the POST parameters. The four puts then set or override
            // game, username, cid and area.
            Map params = GsonUtil.fromJson(GsonUtil.toJson(user), Map.class);
            params.put("game", mGame);
            params.put("username", user.getUserName());
            params.put("cid", cid);
            params.put("area", PhoneUtil.mArea);

            HttpManager.getInstanse().httpRequest().post().url(url).addParams(params).execute(new StringCallback() {
                @Override
                public void onError(Throwable error) {
                    MLog.e(error);
                    if (bindCallBack != null) bindCallBack.onError(error);
                }

                @Override
                public void onResponse(String response, long id, double speed, double progress) {
                    try {
                        Map responseMap = GsonUtil.fromJson(response, Map.class);
                        if (responseMap == null) {
                            bindResultNotify("-5", SeaResUtil.getString("lt_android_network_abnormal_msg"), bindCallBack);
                            return;
                        }

                        String status = (String) responseMap.get("status");
                        String message = (String) responseMap.get("message");
                        if (PreCheck.isAnyBlankOrNull(status)) {
                            bindResultNotify("-4", SeaResUtil.getString("lt_android_data_format_msg") + "(status)", bindCallBack);
                            return;
                        }
                        // Either "1" or "success" counts as a successful bind.
                        if ("1".equals(status) || "success".equals(status)) {//绑定成功
                            // The caller is notified before the local user is updated.
                            // updateBindUserData uses the stored mNickName and mChannelType, not
                            // this request's channelType parameter.
                            UserManager.getInstance().updateBindChannels(channelType);

                            bindResultNotify("1", SeaResUtil.getString("lt_android_bind_success_msg"), bindCallBack);
                            updateBindUserData(activity, mNickName, mChannelType);
                        } else if ("70024".equals(status)) {
                            Map m = GsonUtil.fromJson(message, Map.class);
                            AccountManager.getInstance().loginAreaStint(activity, m);
                        } else {
                            // When a localized error text exists, the bind label is appended to
                            // it. For example, text "X" becomes "X(<bind label>)". When the text
                            // is blank, the message is the literal "bind fail".
                            String errorMessage = SeaResUtil.getErrorCodeString(status);
                            if (PreCheck.isAnyBlankOrNull(errorMessage)) {
                                bindResultNotify(status, "bind fail", bindCallBack);
                            } else {
                                errorMessage = errorMessage + "(" + SeaResUtil.getString("lt_login_common_bind") + ")";
                                bindResultNotify(status, errorMessage, bindCallBack);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        // Covers errors such as an unparsable nested message. The outer catch
                        // covers failures before the request is sent.
                        bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text"), bindCallBack);
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(e);
            bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text"), bindCallBack);
        }
    }


    /**
     * Result JSON has status, message, nickName and channelType. It adds userId only when the
     * logged-in user has a non-blank id. Codes used here: "1" success, "2" declined on the bind
     * prompt, "-1" local failure, "-2" already bound, "-4" bad response, "-5" unparsable bind
     * response. Other values are the server's own status.
     */
    public void bindResultNotify(String status, String message, OptCallBack bindCallBack) {
        try {
            Map map = new HashMap();
            map.put("status", status);
            map.put("message", message);
            map.put("nickName", mNickName);
            map.put("channelType", mChannelType);

            // The userId is read at notification time. It therefore reflects whichever user is
            // logged in when the callback fires.
            UserBean bean = UserManager.getInstance().getLoginUser();
            if (bean != null && !PreCheck.isAnyBlankOrNull(bean.getUserId())) {
                map.put("userId", bean.getUserId());
            }
            String jsonString = GsonUtil.toJson(map);
            MLog.d(jsonString);

            if (bindCallBack != null) {
                bindCallBack.onComplete(jsonString);
            } else {
                MLog.e("bindCallBack is null！");
            }
        } catch (Exception e) {
            // If building the JSON fails, the caller gets onError instead of onComplete. A null
            // callback is only logged.
            if (bindCallBack != null) {
                bindCallBack.onError(e);
            } else {
                MLog.e("bindCallBack is null！");
            }
            MLog.e(e);
        }
    }

    /**
     * 渠道绑定更新用户数据
     */
    public void updateBindUserData(Activity activity, String nickName, final String channelType) {
        // Clears all dialogs, marks the user as not a guest, and applies a non-blank nickName. It
        // then updates the bind list, saves the user as both the stored and the current login
        // user, and finally shows the welcome bar. If there is no logged-in user, the null
        // dereference is caught and logged, and the method stops with nothing saved and no bar
        // shown.
        try {
            DialogStack.getInstance().clear();
            UserBean loginUser = UserManager.getInstance().getLoginUser();

            if (!PreCheck.isAnyBlankOrNull(nickName)) {
                loginUser.setNickName(nickName);
            }
            loginUser.setIsGuest("0");

            // Bind holds a comma-separated channel list. An empty list is seeded with the user's
            // channelType, which toBind already set to the new channel. A list "a" with channel
            // "b" becomes "a,b". Whole entries are compared, so "12" does not hold "1".
            if (PreCheck.isAnyBlankOrNull(loginUser.getBind())) {
                loginUser.setBind(loginUser.getChannelType());
            } else {
                String bind = loginUser.getBind();
                if (!PreCheck.isAnyBlankOrNull(channelType) && !Arrays.asList(bind.split(",")).contains(channelType)) {
                    loginUser.setBind(bind.concat("," + channelType));
                }
            }
            UserManager.getInstance().saveNewUser(loginUser);
            UserManager.getInstance().setLoginUser(loginUser);

            // When the saved guest record has the same userId, the guest account has just been
            // bound. The updated user then takes the guest's stored password and replaces the
            // guest record.
            UserBean guestuser = UserManager.getInstance().loadGuestUser();

            if (guestuser != null && loginUser.getUserId().equals(guestuser.getUserId())) {
                loginUser.setUserpwd(guestuser.getUserpwd());
                loginUser.setUsername(loginUser.getUserName());
                UserManager.getInstance().saveGuestUser(loginUser);
            }

            // The bar receives the nickName argument even when that argument is blank and was not
            // applied to the user.
            WelcomeBar bar = new WelcomeBar(activity);
            bar.show(nickName);
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
