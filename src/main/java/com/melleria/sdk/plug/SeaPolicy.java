/*
 * Shows the privacy-policy dialogs and tracks the user's consent state. initOnApplication adds an
 * interceptor step under index 2 that runs beforeInit and then the first-launch dialog, whose
 * outcome is relayed to the interceptor callback. showPolicyDialog picks one of three dialogs by a
 * type string, builds it on mContext cast to Activity and places it on DialogStack. Its listeners
 * pop the dialog, report through ReportPolicyUtil, persist flags in key-value storage or exit the
 * process. Login events from MBus keep mUserId current, and the after-login and account-center
 * dialogs report against that id.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.plug.utils.ReportPolicyUtil;
import com.melleria.sdk.plug.view.AccountCenterPrivacyDialog;
import com.melleria.sdk.plug.view.SeaLoginPrivacyProtocolDialog;
import com.melleria.sdk.plug.view.SeaPolicyProtocolsDialog;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.eventbus.Subscribe;
import com.pellarix.framework.eventbus.ThreadMode;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

@APlug(name = "PolicyPlugin")
public class SeaPolicy extends Plug {

    /**
     * Updated by beforeInit, and by showPolicyDialog when it is given a non-null context. Dialogs
     * cast it to Activity, while showLicense and showPrivacy use it as is.
     */
    private Context mContext;
    /**
     * Starts as ""; it is set on login or from a passed UserBean and cleared on logout. Listeners
     * read it only when tapped, so a dialog reports the id current at tap time, not the one
     * current when it opened.
     */
    private String mUserId;
    private String mGameName;
    private String mGame;
    private String mChannelNo;
    private String mSdkVersion;
    private String mUserName;
    /**
     * Never null: the constructor creates an empty UserBean, which is replaced only when
     * showPolicyDialog receives one.
     */
    private UserBean mUserBean;

    public SeaPolicy() {
        mUserId = "";
        mUserName = "";
        mUserBean = new UserBean();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initOnApplication(Application appContext) {
        MBus.getDefault().register(this);
        // Passes a null user and the interceptor's context, so the first-launch branch runs on
        // whatever context the interceptor supplies.
        InterceptDepatch.intercept().register(2, false, (context, back) -> {
            beforeInit(context);
            showPolicyDialog(new OptCallBack() {
                @Override
                public void onComplete(Object ret, Object... extent) {
                    back.onComplete(ret, extent);
                }

                @Override
                public void onError(Throwable error) {
                    back.onError(error);
                }
            }, context, null, "DIALOG_TYPE_FIRST");
        });
    }

    public void beforeInit(Context context) {
        mContext = context;
        // A failure on any of the four lookups leaves that field and the later ones unset; the
        // error is only logged.
        try {
            mGameName = ConfigService.getService().getGameInfo().getGameName();
            mGame = ConfigService.getService().getGameInfo().getGame();
            mChannelNo = ConfigService.getService().getGameInfo().getChannel();
            mSdkVersion = ConfigService.getService().getGameInfo().getSdkVer();
        } catch (Exception e) {
            MLog.e("SeaPolicy_beforeInit:", e);
        }
    }

    /**
     * These lifecycle overrides are empty; this plugin works through its interceptor step, MBus
     * events and exported functions.
     */
    @Override
    public void onStart() {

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
    public void onRestart() {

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
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<LoginBean> event) {
        // A null data or user bean throws inside this block and is only logged, which leaves
        // mUserId unchanged.
        try {
            if ("Login_Success".equals(event.getMsgType())) {
                mUserId = event.getData().getUserBean().getUserId();
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("agree");
                ReportPolicyUtil.getInstance().reportFailSeaPolicy("withdraw");
            }
            if ("Login_Out".equals(event.getMsgType())) {
                // Logout clears the name and id but keeps mUserBean, so a later account-center
                // dialog sees a blank id and only shows the toast.
                mUserName = "";
                mUserId = "";
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 显示对话框
     *
     * @param callBack 操作监听
     * @param context  上下文
     * @param userBean 用户信息
     * @param type     操作类型
     */
    @APlugFunc("showDialog")
    public void showPolicyDialog(OptCallBack callBack, Context context, UserBean userBean, String type) {
        // Everything, including the Activity casts, runs inside this try. If mContext is not an
        // Activity, the cast throws and the error goes to callBack.onError. An unknown type shows
        // nothing and never calls callBack.
        try {
            if (userBean != null) {
                mUserBean = userBean;
                mUserId = userBean.getUserId();
            }
            if (context != null) {
                mContext = context;
            }
            if ("DIALOG_TYPE_FIRST".equals(type)) {
                // When the first-policy flag already exists, the dialog is skipped and callBack
                // gets "1" at once, the same result as confirming.
                boolean isExist = UserManager.getInstance().isSeaFirstPolicyExist((Activity) mContext);
                if (!isExist) {
                    SeaPolicyProtocolsDialog dialog = new SeaPolicyProtocolsDialog((Activity) mContext);
                    dialog.setConfirmListener(new SingleCall() {
                        @Override
                        public void call(Object data) {
                            // Order on confirm: the session flag is set, then the persistent flag,
                            // then callBack gets "1", and only then is the dialog popped.
                            SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(true);
                            KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putBoolean("oversea_first_policy_is_dialog_exist", true);
                            if (callBack != null) {
                                callBack.onComplete("1");
                            }
                            DialogStack.getInstance().pop(mContext);
                        }
                    });
                    dialog.setCancelListener(new SingleCall() {
                        @Override
                        public void call(Object data) {
                            // Declining pops the dialog, then finishes the Activity and exits the
                            // process, so callBack is never reached.
                            DialogStack.getInstance().pop(mContext);
                            killProcessAndExit((Activity) mContext);
                        }
                    });
                    // With cancelable set to true, the back listener below gives the back key the
                    // same exit path as cancel.
                    dialog.setCancelable(true);
                    dialog.setBackListener(new SingleCall() {
                        @Override
                        public void call(Object data) {
                            DialogStack.getInstance().pop(mContext);
                            killProcessAndExit((Activity) mContext);
                        }
                    });
                    DialogStack.getInstance().push(dialog, mContext);
                    // The current language code, its version and the read-protocol text are saved
                    // when the dialog is shown, not when it is confirmed; the display is reported
                    // afterwards.
                    String languageCode = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
                    String version = LocalizationLanguageUtil.getInstance().getCurrentVersion(languageCode);
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(version);
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyLanguageCode(languageCode);
                    String str = SeaResUtil.getString("lt_privacy_common_read_protocol");
                    LocalizationLanguageUtil.getInstance().setFirstPrivacyInfo(str);
                    ShushuLogHelper.getInstance().showFirstPolicyDialogReport();
                } else {
                    if (callBack != null) {
                        callBack.onComplete("1");
                    }
                }
            } else if ("DIALOG_TYPE_AFTER_LOGIN".equals(type)) {
                // Shown every time this type is requested; unlike the first-launch branch, there
                // is no existence check.
                SeaLoginPrivacyProtocolDialog dialog = new SeaLoginPrivacyProtocolDialog((Activity) mContext);
                dialog.setConfirmListener(new SingleCall() {
                    @Override
                    public void call(Object data) {
                        // Reports acceptance for the current mUserId with isFirstPrivacy false,
                        // then pops the dialog and completes with null.
                        ReportPolicyUtil.getInstance().reportSeaPolicy(mUserId, false);
                        DialogStack.getInstance().pop(mContext);
                        if (callBack != null) {
                            callBack.onComplete(null);
                        }
                    }
                });
                dialog.setCancelListener(new SingleCall() {
                    @Override
                    public void call(Object data) {
                        // Declining only reports the disagreement; this listener neither pops the
                        // dialog nor calls callBack.
                        ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(
                                mUserId,
                                (Activity) mContext,
                                "不同意相关政策");

                    }
                });
                dialog.setCancelable(true);
                dialog.setBackListener(new SingleCall() {
                    @Override
                    public void call(Object data) {
                        // Back behaves exactly like cancel.
                        ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(
                                mUserId,
                                (Activity) mContext,
                                "不同意相关政策");

                    }
                });
                DialogStack.getInstance().push(dialog, mContext);
            } else if ("DIALOG_TYPE_ACCOUNT_CENTER".equals(type)) {
                // Only a cancel listener is set, and with setCancelable(false) the back key does
                // not dismiss this dialog.
                AccountCenterPrivacyDialog dialog = new AccountCenterPrivacyDialog((Activity) mContext);
                dialog.setCancelListener(new SingleCall() {
                    @Override
                    public void call(Object data) {
                        // Without a user id only a toast appears. Otherwise the local consent
                        // flags are cleared, the user is logged out and the withdrawal is reported
                        // with mUserId.
                        if (PreCheck.isAnyBlankOrNull(mUserId)) {
                            Toast.makeText(mContext, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                        } else {
                            disagreePrivacyPolicy(mUserId);
                            UserManager.getInstance().userLogout();
                            ReportPolicyUtil.getInstance().reportDisagreeSeaPolicy(
                                    mUserId,
                                    (Activity) mContext,
                                    "取消授权并退出");

                        }
                    }
                });
                dialog.setCancelable(false);
                DialogStack.getInstance().push(dialog, mContext);
            }
        } catch (Exception e) {
            MLog.e("SeaPolicy_showPolicyDialog:", e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }

    /**
     * 显示许可协议
     */
    @APlugFunc()
    public void showLicense() {
        // Asks PolicyUtil for the type-2 protocol URL, while showPrivacy asks for type 1. Both
        // open it with mContext, which is null until beforeInit or showPolicyDialog sets it.
        final String license = PolicyUtil.getPrivacyProtocolUrl(mContext, 2);
        BusinessUtil.openSDKActivity(mContext, license);
    }

    /**
     * 显示隐私政策
     */
    @APlugFunc()
    public void showPrivacy() {
        final String policyUrl = PolicyUtil.getPrivacyProtocolUrl(mContext, 1);
        BusinessUtil.openSDKActivity(mContext, policyUrl);
    }

    /**
     * 上报政策状态
     *
     * @param uid uid
     */
    @APlugFunc("reportPolicy")
    public void reportPolicy(String uid, boolean isFirstPrivacy) {
        // Passes isFirstPrivacy through as given, unlike the after-login dialog, which always
        // sends false.
        ReportPolicyUtil.getInstance().reportSeaPolicy(uid, isFirstPrivacy);
    }

    /**
     * 不同意隐私政策
     *
     * @param userId 用户id
     */
    private void disagreePrivacyPolicy(String userId) {
        // Resets the default-store policy_exist_type_ flag and the per-user report flag; for
        // userId "42" the second key is "policyReport_42" in oversea_policy_tags_file.
        KVUtil.getKVService().getDefaultKV().putBoolean("policy_exist_type_", false);
        KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putBoolean("policyReport_" + userId, false);
    }

    /**
     * 结束进程、退出程序
     *
     * @param activity activity
     */
    private void killProcessAndExit(Activity activity) {
        // The Activity is finished first, then System.exit(0) ends the whole process, so nothing
        // after a call to this method runs.
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }
}
