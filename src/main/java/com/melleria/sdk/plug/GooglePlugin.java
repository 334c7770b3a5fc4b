/*
 * Connects Google Sign-In and Google Play billing to the plugin framework for one Activity. init
 * builds a GoogleApiClient that requests an ID token and email, and creates the GooglePlayPay
 * helper. Login and bind both launch the sign-in intent. The result returns through
 * onActivityResult into handleSignInResult, where the shared mIsBind flag picks bind checking or
 * server login verification, each with its own stored callback. Logout connects the client, then
 * signs out once connected; payment calls go straight to GooglePlayPay.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.plug.pay.GooglePlayPay;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

@APlug(category = "LOGIN_CATEGORY", name = "GooglePlugin", priority = 1)
public class GooglePlugin extends Plug {
    /**
     * Request code given to startActivityForResult; onActivityResult compares against it to pick
     * sign-in results out of other activity results delivered to this plugin.
     */
    private static int RC_SIGN_IN = 2; //2 代表的是Google登陆
    private String mToken;
    private String mCid;

    private Activity mActivity;
    private String mNick;

    /**
     * Set by doSdkLogin before the intent is launched and read when the result arrives, possibly
     * much later; every bind branch in handleSignInResult resets it to false.
     */
    private boolean mIsBind = false;  //是不是绑定
    /**
     * 谷歌登录客户端
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Login and bind keep separate callbacks so each flow reports to its own caller; a null
     * callback passed in leaves the previously stored one in place.
     */
    private OptCallBack mLoginCallBack;
    private OptCallBack mBindCallBack;
    private GooglePlayPay mGooglePlayPay;

    @Override
    public void init(Context context) {
        // The context has to be an Activity because sign-in uses startActivityForResult; if the
        // cast throws, the error is logged and mActivity keeps whatever value it had before.
        if (context != null) {
            try {
                mActivity = (Activity) context;
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        try {
            // requestIdToken uses this web client id, so the ID token later sent for server
            // verification is issued for that client.
            String webClientId = ResUtil.getString(mActivity, "google_sign_client_id");
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Built once here; pay and getProductDetails create it lazily in the same way if init
            // failed before reaching this line.
            if (mGooglePlayPay == null) {
                mGooglePlayPay = new GooglePlayPay(mActivity);
            }
        } catch (Exception e) {
            MLog.e(e);
        }

    }

    @APlugFunc
    public void doSdkLogin(OptCallBack optCallBack) {
        this.doSdkLogin(optCallBack, false);
    }

    /**
     * Shared by login and bind. isBind is stored in mIsBind so handleSignInResult, which runs
     * later from onActivityResult, knows which flow it answers. The wait tip shown here is
     * dismissed in onActivityResult.
     */
    private void doSdkLogin(OptCallBack optCallBack, boolean isBind) {
        try {
            mIsBind = isBind;
            if (optCallBack != null) {
                if (isBind) {
                    mBindCallBack = optCallBack;
                } else {
                    mLoginCallBack = optCallBack;
                }
            }
            // An exception here, for example from an unbuilt client, is only logged and no
            // callback is told.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            ProgressUtil.showTip(mActivity, SeaResUtil.getString("lt_android_wait_login_msg"));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @APlugFunc()
    public void doSdkLogout(OptCallBack callback) {
        // Sign-out needs a connected client, so a listener is registered and connect is called
        // last; the sign-out itself runs in onConnected, and on success AccountManager.logout
        // reports to callback with code "1".
        if (mGoogleApiClient == null) {
            Exception e = new Exception("mGoogleApiClient is null(-101)");
            MLog.e(e);
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

                if (mGoogleApiClient == null) {
                    Exception e = new Exception("mGoogleApiClient is null(-102)");
                    MLog.e(e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }
                // We register with GoogleApiClient to know when it is connected.
                // Once it is connected, we can safely unregister the listener
                // and wait for the sign out result asynchronously.
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                // If the client is no longer connected by now, nothing is reported to callback.
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    AccountManager.getInstance().logout("1", "注销成功", callback);
                                }
                            }
                    );
                    // The client is disconnected right after the sign-out request is issued;
                    // onStart connects it again when the activity next starts.
                    mGoogleApiClient.disconnect();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                if (mGoogleApiClient != null) {
                    // The listener is removed on suspension as well, so a later connect does not
                    // rerun this sign-out.
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                }
            }
        });
        mGoogleApiClient.connect();
    }

    @APlugFunc()
    public void doSdkQuit(OptCallBack callback) {
        // Only logs when no callback is passed; the callback itself is never invoked.
        if (callback == null) {
            MLog.e("调用退出接口传入回调为空");
        }
    }

    @APlugFunc()
    public void doSdkSwitchAccount(OptCallBack callback) {
        // Logout passes no callback and completes asynchronously, so the new sign-in intent is
        // launched without waiting for sign-out to finish.
        doSdkLogout(null);
        doSdkLogin(callback);
    }

    @APlugFunc
    public void doSdkBindAccount(OptCallBack optCallBack) {
        // Same sign-in flow with isBind true, so the account goes to bind status checking and this
        // callback gets the result.
        doSdkLogin(optCallBack, true);
    }

    /**
     * 发起支付
     *
     * @param callback 回调
     * @param params   支付参数
     */
    @APlugFunc(value = "pay")
    public void pay(OptCallBack callback, String params) {
        // Lazily creates the billing helper in case init did not; params is passed through
        // unchanged.
        if (mGooglePlayPay == null) {
            mGooglePlayPay = new GooglePlayPay(mActivity);
        }
        mGooglePlayPay.pay(callback, params);
    }

    @APlugFunc(value = "getProductByIds")
    public void getProductDetails(OptCallBack callback, String params) {
        if (mGooglePlayPay == null) {
            mGooglePlayPay = new GooglePlayPay(mActivity);
        }
        mGooglePlayPay.getProductDetails(callback, params);
    }

    /**
     * A successful result with an account goes on to bind checking or server verification, using
     * the account id, display name and ID token. A successful result without an account, and a
     * null or failed result, both report "-1" through loginFailNotify. The first of these also
     * gets "(google -101)" appended to its message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                mCid = acct.getId();
                mToken = acct.getIdToken();
                mNick = acct.getDisplayName();

                if (mIsBind) {
                    mIsBind = false;
                    ChannelBindAccountProcess.getInstance().checkBindStatus(mActivity, mCid, mNick, "1", mBindCallBack);
                } else {

                    Map<String, String> extParams = new HashMap<>();
                    extParams.put("token", mToken);
                    // The ID token travels in extParams under "token" so the server can verify it
                    // against the account id passed next to it.
                    ChannelLoginResultProcess.getInstance().loginVerify(mActivity, "/login/phoneLoginVerify/googleplayVerifySession.do", extParams, mNick, mCid, "1", mLoginCallBack);
                }
            } else {
                if (mIsBind) {
                    mIsBind = false;
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_server_common_status_10016") + "(google -101)", mBindCallBack);
                } else {
                    ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google -101)", mLoginCallBack);
                }
            }
        } else {
            if (mIsBind) {
                mIsBind = false;
                ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_server_common_status_10016"), mBindCallBack);
            } else {
                ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg"), mLoginCallBack);
            }
        }
    }

    @Override
    public void onStart() {
        // Connects when the activity starts; onStop disconnects, so the client is only connected
        // while the activity is started.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The progress tip is dismissed before the result is examined, so it closes on failure
            // and cancellation too.
            ProgressUtil.dismiss();
            // A cancelled or failed sign-in in data yields a null or unsuccessful result, which
            // handleSignInResult reports as a failure.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Only the billing helper is released here; the sign-in client is disconnected in onStop
        // instead.
        if (mGooglePlayPay != null) {
            mGooglePlayPay.onDestroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes matter only to billing, so they are forwarded just to
        // GooglePlayPay.
        if (mGooglePlayPay != null) {
            mGooglePlayPay.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void initOnApplication(Application application) {

    }
}
