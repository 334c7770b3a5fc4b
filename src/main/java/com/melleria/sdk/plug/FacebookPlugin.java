/*
 * Connects the host plugin framework to the Facebook Android SDK for login, account binding,
 * logout and sharing. init creates one CallbackManager and registers the login callback on it.
 * initShareDialog later registers the share dialog on that same manager, and onActivityResult
 * feeds activity results into it, which is how SDK results reach both callbacks. Login and binding
 * use one SDK login flow, told apart by mIsBind and the two stored callbacks. Share results go
 * back as a JSON string with status, message and data, either straight from share and its helpers
 * or later from the dialog callback, which reports to the latest mShareCallBack.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.bean.ShareBean;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps per-instance SDK state; the activity stored by init is used for login, toasts, the image
 * cache path and the share dialog.
 */
@APlug(name = "FacebookPlugin", priority = 2, category = "LOGIN_CATEGORY")
public class FacebookPlugin extends Plug {
    /**
     * 当前Activity
     */
    private Activity mActivity;
    /**
     * facebook回调
     */
    private CallbackManager mFacebookCallbackManager;
    /**
     * facebook 用户信息跟踪
     */
    private ProfileTracker mProfileTracker;
    /**
     * 登录回调函数
     */
    private OptCallBack mLoginCallback;
    /**
     * 绑定回调函数
     */
    private OptCallBack mBindCallBack;
    /**
     * 分享回调函数
     */
    private OptCallBack<String> mShareCallBack;
    /**
     * 是否为绑定账号，默认为否
     */
    private boolean mIsBind = false;
    /**
     * accessToken
     */
    private String mToken;
    /**
     * facebook 用户的uid
     */
    private String mCid;
    /**
     * facebook 用户的昵称
     */
    private String mNickName;

    /**
     * facebook 用户的头像地址
     */
    private String mThirdImageUrl;
    /**
     * 分享
     */
    private ShareDialog mShareDialog;

    /**
     * The context is cast to Activity before the callback manager is created, so a non-Activity
     * context throws here, the outer catch only logs it, and mFacebookCallbackManager stays null.
     */
    @Override
    public void init(Context context) {
        try {
            if (context != null) {
                this.mActivity = (Activity)context;
            }
            //创建CallbackManager对象
            mFacebookCallbackManager = CallbackManager.Factory.create();
            // One callback serves login, bind and switch; the branch it takes depends on mIsBind
            // as set by the most recent doSdkLogin call.
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        // The token is kept for the login verify request and the user id for both
                        // login and bind, before the profile is read.
                        AccessToken accessToken = loginResult.getAccessToken();
                        mToken = accessToken.getToken();
                        mCid = accessToken.getUserId();
                        // When the SDK already has a profile, the name and a 200x200 picture URI
                        // are read at once and the flow continues synchronously.
                        if (Profile.getCurrentProfile() != null) {
                            mNickName = Profile.getCurrentProfile().getName();
                            mThirdImageUrl = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString();
                            doLoginOrBind();
                        } else {
                            // With no profile yet, the tracker's change callback fills the name
                            // and picture. It stops itself before continuing, so doLoginOrBind
                            // runs once per tracker; a null new profile keeps the earlier name and
                            // picture values.
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    if (currentProfile != null) {
                                        mNickName = currentProfile.getName();
                                        mThirdImageUrl = currentProfile.getProfilePictureUri(200, 200).toString();
                                    }
                                    if (mProfileTracker != null) {
                                        mProfileTracker.stopTracking();
                                    }
                                    doLoginOrBind();
                                }
                            };
                        }
                    } catch (Exception e) {
                        // A failure while reading the result goes to the callback of the active
                        // mode, and the bind flag is cleared first so the next login is not
                        // treated as a bind.
                        MLog.e("FacebookPlugin_FacebookCallBack_onSuccess:", e);
                        if (mIsBind) {
                            mIsBind = false;
                            if (mBindCallBack != null) {
                                mBindCallBack.onError(e);
                            }
                        } else {
                            if (mLoginCallback != null) {
                                mLoginCallback.onError(e);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // On cancel, a bind reports "-1" with the auth-fail text, while a login
                    // reports "-2" with the cancel text; only the login path lets callers tell a
                    // cancel apart from an error.
                    if (mIsBind) {
                        mIsBind = false;
                        ChannelBindAccountProcess.getInstance().bindResultNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg"), mBindCallBack);
                    } else {
                        String msg = SeaResUtil.getString("lt_login_common_user_login_cancel");
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-2", msg, mLoginCallback);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    // Both modes report "-1" with the same auth-fail text on an SDK error.
                    if (mIsBind) {
                        mIsBind = false;
                        ChannelBindAccountProcess.getInstance().bindResultNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg"), mBindCallBack);
                    } else {
                        ChannelLoginResultProcess.getInstance().loginFailNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg"), mLoginCallback);
                    }
                }
            });
            // A profile already held by the SDK is cleared by logging out, so the app starts
            // without an SDK session.
            if (Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Bind sends the Facebook user id and nickname to the bind status check; login sends the
     * access token in a map under "token" to the verify path with the nickname and id. The flag is
     * cleared before a bind is dispatched so a later login takes the login branch.
     */
    private void doLoginOrBind() {
        if (mIsBind) {
            mIsBind = false;
            ChannelBindAccountProcess.getInstance().checkBindStatus(mActivity, mCid, mNickName, "2", mBindCallBack);
        } else {
            Map map = new HashMap<String, String>();
            map.put("token", mToken);
            ChannelLoginResultProcess.getInstance().loginVerify(mActivity, "/login/phoneLoginVerify/facebookVerifySession.do", map,
                    mNickName, mCid, "2", mLoginCallback);
        }
    }

    /**
     * 执行FacebookSDK登录
     *
     * @param optCallBack 登录回调函数
     */
    @APlugFunc
    public void doSdkLogin(OptCallBack optCallBack) {
        // The public entry always runs in login mode.
        doSdkLogin(optCallBack, false);
    }

    /**
     * A callback is stored only when non-null, so passing null keeps the earlier callback of that
     * mode, which then receives the result. Only the "public_profile" read permission is asked
     * for, and mActivity must have been set by init.
     */
    private void doSdkLogin(OptCallBack optCallBack, boolean isBind) {
        try {
            mIsBind = isBind;
            if (optCallBack != null) {
                if (isBind) {
                    mBindCallBack = optCallBack;
                } else {
                    mLoginCallback = optCallBack;
                }
            }
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        } catch (Exception e) {
            MLog.e("FacebookPlugin_doSdkLogin:", e);
            if (optCallBack != null) {
                // A failure to start the SDK login goes straight to the given callback, not
                // through the stored ones.
                optCallBack.onError(e);
            }
        }
    }

    /**
     * 执行FacebookSDK登出
     *
     * @param optCallBack 登出回调函数
     */
    @APlugFunc
    public void doSdkLogout(OptCallBack optCallBack) {
        try {
            // The SDK session is dropped first, then the account manager logs out with status "1"
            // and reports to the given callback.
            LoginManager.getInstance().logOut();
            AccountManager.getInstance().logout("1", "注销成功", optCallBack);
        } catch (Exception e) {
            MLog.e("FacebookPlugin_doSdkLogout:", e);
            if (optCallBack != null) {
                optCallBack.onError(e);
            }
        }
    }

    /**
     * 执行FacebookSDK切换账号
     *
     * @param optCallBack 登录回调函数
     */
    @APlugFunc
    public void doSdkSwitchAccount(OptCallBack optCallBack) {
        try {
            // The SDK logout runs only when a profile exists, and with a null callback, so no
            // logout result reaches the caller. The login below sits outside the try, so it runs
            // even when the logout throws.
            if (Profile.getCurrentProfile() != null) {
                doSdkLogout(null);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        doSdkLogin(optCallBack);
    }

    /**
     * Facebook执行账号绑定
     *
     * @param optCallBack
     */
    @APlugFunc
    public void doSdkBindAccount(OptCallBack optCallBack) {
        // Binding reuses the SDK login flow with the flag set, so its result goes to mBindCallBack
        // via checkBindStatus.
        doSdkLogin(optCallBack, true);
    }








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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and share results arrive through activity results; without this forwarding, no
        // callback registered on the manager would fire.
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a tracker that is still waiting for a profile, so its callback cannot start a
        // login or bind after destroy.
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void initOnApplication(Application application) {

    }

    @APlugFunc
    public void doSdkQuit(OptCallBack optCallBack) {

    }

    /**
     * 分享方法
     *
     * @param shareCallBack
     * @param params
     */
    @APlugFunc
    public void share(OptCallBack<String> shareCallBack, String params) {
        MLog.d("传入facebook的分享参数：" + params);
        try {
            // Stored before the dialog is created so the dialog's result callback reports to this
            // call's callback; results of an earlier share still pending would also go here.
            mShareCallBack = shareCallBack;
            //初始化分享
            if (mShareDialog == null) {
                // The dialog is created once and reused; it needs the callback manager from init,
                // so init must run before the first share.
                initShareDialog();
            }
            //解析参数
            ShareBean shareBean = ShareBean.parseShareBean(params);
            // A params string that cannot be parsed shows a toast and reports status "2" with the
            // same format message.
            if (shareBean == null) {
                Toast.makeText(mActivity, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                shareNotifyGame("2", SeaResUtil.getString("lt_android_data_format_msg"), shareCallBack);
                return;
            }
            String type = shareBean.getType();
            // A blank type stops here with "share fail(-101)", before any type branch runs.
            if (PreCheck.isAnyBlank(type)) {   //参数校验
                shareNotifyGame("2", "share fail(-101)", shareCallBack);
                return;
            }
            switch (type) {
                // Type "5" downloads the remote image to a cached file and shares it by content
                // URI, unlike type "2", which passes the URL to the SDK as is.
                case "5": //图片分享
                    if (PreCheck.isAnyBlankOrNull(shareBean.getShareUrl())) {
                        MLog.e("未传入分享图片的链接");
                        shareNotifyGame("2", "share fail(-102)", shareCallBack);
                        return;
                    }
                    shareNetImage(mActivity, shareBean, shareCallBack);
                    break;
                case "1":
                    //分享url
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        Uri url = Uri.parse(shareBean.getShareUrl());
                        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(url).build();
                        mShareDialog.show(linkContent);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                Toast.LENGTH_LONG).show();
                        shareNotifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                shareCallBack);
                    }
                    break;
                case "3": //视频分享
                    if (ShareDialog.canShow(ShareVideoContent.class)) {
                        // The share URL is used as the video's local URI, so it must point to a
                        // file on the device.
                        Uri localUrl = Uri.parse(shareBean.getShareUrl());
                        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(localUrl).build();
                        ShareVideoContent videoContent = new ShareVideoContent.Builder().setVideo(shareVideo).build();
                        mShareDialog.show(videoContent);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                Toast.LENGTH_LONG).show();
                        shareNotifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                shareCallBack);
                    }
                    break;
                case "2": //图片分享
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        String shareUrl = shareBean.getShareUrl();
                        // A missing URL for type "2" reports "share fail(-109)", the same code
                        // shareNetImage uses for its exceptions.
                        if (PreCheck.isAnyBlankOrNull(shareUrl)) {
                            MLog.e("未传入分享图片的链接 " + shareUrl);
                            shareNotifyGame("2", "share fail(-109)", shareCallBack);
                            return;
                        }
                        SharePhoto photo;
                        //判断是否为本地图片
                        if (shareUrl.startsWith("/")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(shareUrl);
                            photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        } else {
                            Uri url = Uri.parse(shareUrl);
                            photo = new SharePhoto.Builder().setImageUrl(url).build();
                        }
                        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                        mShareDialog.show(photoContent);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                Toast.LENGTH_LONG).show();
                        shareNotifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"),
                                shareCallBack);
                    }
                    break;
                // Any other type, for example "4", shows a toast and reports the invalid-way
                // message prefixed with "Facebook ".
                default:
                    Toast.makeText(mActivity, "Facebook " + SeaResUtil.getString("lt_android_share_way_invalid_msg"),
                            Toast.LENGTH_LONG).show();
                    shareNotifyGame("2", "Facebook " + SeaResUtil.getString("lt_android_share_way_invalid_msg"), shareCallBack);
                    break;
            }
        } catch (Exception e) {
            MLog.e("facebook分享失败，share发生异常", e);
            // An exception from parsing or from building the content reports "fb share fail
            // (-103)".
            shareNotifyGame("2", "fb share fail (-103)", shareCallBack);
        }
    }

    /**
     * Wraps every share result as JSON with keys status, message and data, where data is always
     * empty. For example, ("2", "share fail(-101)") reaches onComplete as that status and message
     * with data "". With a null callback the result is only logged.
     */
    private void shareNotifyGame(String status, String msg, OptCallBack<String> shareCallBack) {
        try {
            Map map = new HashMap();
            map.put("status", status);
            map.put("message", msg);
            map.put("data", "");
            MLog.d("分享返回数据：" + GsonUtil.toJson(map));
            if (shareCallBack != null) {
                shareCallBack.onComplete(GsonUtil.toJson(map));
            }
        } catch (Exception e) {
            MLog.e(e);
            if (shareCallBack != null) {
                shareCallBack.onError(e);
            }
        }
    }

    /**
     * facebook 图片分享
     *
     * @param activity
     * @param shareBean
     * @param shareCallBack
     */
    private void shareNetImage(final Activity activity, final ShareBean shareBean, final OptCallBack shareCallBack) {
        try {
            final String shareUrl = shareBean.getShareUrl();//服务分享的图片链接
            //facebook 分享的图片下载在本地的地址
            String filePath = activity.getFilesDir().getAbsolutePath() + File.separator + "image";
            // The file name is the MD5 of the URL plus ".png", so the same URL always maps to the
            // same file under files/image and later shares reuse it without downloading.
            String fileName = MD5Util.getMD5(shareUrl) + ".png";
            String outPutFile = filePath + File.separator + fileName;
            MLog.e("图片下载到本地filePath = " + outPutFile);
            File file = new File(outPutFile);
            if (file.exists()) {
                MLog.d("图片已存在于本地，无需下载：" + fileName);
                // A cached file skips the network and goes straight to the URI conversion and
                // dialog.
                optFile(activity, file, shareCallBack);
            } else {
                // Creates the cache directory before download; the result is not checked, and a
                // failure would show up as a download error.
                new File(filePath).mkdirs();
                // Downloads into the cache directory under the hashed name with a connect timeout
                // of 5, in whatever unit the HTTP client uses. A download error reports "share
                // fail(-104)", and success hands the saved file to optFile.
                HttpManager.getInstanse()
                        .httpRequest()
                        .downloadFile()
                        .url(shareUrl)
                        .setConnectTimeout(5)
                        .saveFilePath(filePath)
                        .setSaveFileName(fileName)
                        .execute(new FileCallback() {
                            @Override
                            public void onProgress(int progress, long total, boolean updata) {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                MLog.e("下载图片失败: ", throwable);
                                shareNotifyGame("2", "share fail(-104)", shareCallBack);
                            }

                            @Override
                            public void onResponse(File response, long total, double percent, double speed) {
                                optFile(activity, response, shareCallBack);
                            }
                        });
            }
        } catch (Exception e) {
            MLog.e(e);
            // An exception while building paths or starting the download reports "share
            // fail(-109)".
            shareNotifyGame("2", "share fail(-109)", shareCallBack);
        }
    }

    /**
     * 处理下载文件
     *
     * @param activity
     * @param file
     * @param shareCallBack
     */
    private void optFile(final Activity activity, File file, final OptCallBack shareCallBack) {
        try {
            // A null or missing file reports -105, and a file that cannot be turned into a content
            // URI reports -106; both checks happen before any UI work.
            if (file == null || !file.exists()) {
                MLog.e("下载图片失败");
                shareNotifyGame("2", "share fail (-105)", shareCallBack);
                return;
            }
            //通过本地图片的address转图片资源的uri
            final Uri imageUri = getImageContentUri(activity, file);
            MLog.e("分享的图片地址为：" + imageUri);
            if (imageUri == null) {
                MLog.d("图片解析失败");
                shareNotifyGame("2", "share fail  (-106)", shareCallBack);
                return;
            }
            // The dialog is shown through runOnUiThread so it reaches the UI thread whichever
            // thread calls optFile, including the download callback. An exception in show reports
            // -107, and one before posting reports -108.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //创建本地图片并添加到图片分享通道
                        SharePhoto localPhoto = new SharePhoto.Builder().setImageUrl(imageUri).build();
                        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(localPhoto).build();
                        mShareDialog.show(photoContent);
                    } catch (Exception e) {
                        MLog.e("图片分享异常:", e);
                        shareNotifyGame("2", "share fail (-107)", shareCallBack);
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(e);
            shareNotifyGame("2", "share fail (-108)", shareCallBack);
        }
    }

    /**
     * 将`File`转资源Uri
     *
     * @param context
     * @param imageFile
     * @return
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        MLog.e("======getImageContentUri :" + imageFile);
        // Returns null for a null file, a missing file or a directory. Any exception from
        // FileProvider, such as an authority not declared for this package, is logged and also
        // gives null.
        Uri uri = null;
        try {
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                // The authority is the app package name plus ".ltseashare.fileprovider", so it
                // changes with the app; the file must also lie in a path that provider exposes.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltseashare.fileprovider", imageFile);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return uri;
    }

    /**
     * 初始化分享
     */
    private void initShareDialog() {
        try {
            mShareDialog = new ShareDialog(mActivity);
            // Registered on the same callback manager as login, so onActivityResult feeds share
            // results here too. Every result goes to mShareCallBack, the callback of the latest
            // share call.
            mShareDialog.registerCallback(mFacebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    MLog.e("Facebook分享收到成功结果：" + result.toString());
                    // Success reports status "1"; cancel and error report "2", and error adds the
                    // SDK exception message to "Share Fail: ".
                    shareNotifyGame("1", "share success", mShareCallBack);
                }

                @Override
                public void onCancel() {
                    MLog.e("Facebook分享收到onCancel结果");
                    shareNotifyGame("2", "share cancel", mShareCallBack);
                }

                @Override
                public void onError(FacebookException error) {
                    MLog.e("Facebook分享收到onError结果：", error);
                    shareNotifyGame("2", "Share Fail: " + error.getMessage(), mShareCallBack);
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
