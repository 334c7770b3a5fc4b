/*
 * Shares links, photos, videos and downloaded web images through the Facebook share dialog, and
 * sends game requests through the game request dialog. Each outcome reaches the caller as a JSON
 * object with status "1" for success or "2" for failure. init must run first: it stores the
 * context and marks the plugin ready. share builds its dialog lazily, bound to the CallbackManager
 * it was handed, and later dialog results flow in through onActivityResult, which forwards them to
 * that manager. Web images are first saved under the app files directory, turned into a
 * FileProvider content URI, and then shown on the UI thread.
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
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.ObjectUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.bean.ShareBean;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.io.File;

/**
 * facebook分享与游戏邀请插件
 */
@APlug(name = "FacebookSocialPlugin")
public class FacebookSocial extends Plug {
    /**
     * Context from init; it is cast to Activity when dialogs are built and when web images are
     * shared, so those paths need init to receive an Activity.
     */
    private Context mActivity;

    private OptCallBack<String> mShareCallBack;//分享返回参数封装
    /**
     * Callback for the latest game request; each request call replaces it, so dialog results go to
     * the most recent caller.
     */
    private OptCallBack<String> mRequestCallable;

    /**
     * Set only by share when a non-null manager is passed; both dialogs register against whatever
     * value it holds when they are first created, and onActivityResult forwards to it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Created once on first share and reused; its registered callback reads mShareCallBack when a
     * result arrives.
     */
    private ShareDialog mShareDialog;
    private GameRequestDialog mRequestDialog;
    /**
     * Becomes true only in init; share refuses to run until then, while request does not check it.
     */
    private boolean mIsInitSuccess;

    @Override
    public void init(Context context) {
        mActivity = context;
        mIsInitSuccess = true;
    }

    /**
     * Parses strData into a ShareBean and maps its type to a branch. Early failures report status
     * "2" at once, whereas shown dialogs report later through the callback registered in
     * initShareDialog.
     */
    @APlugFunc
    public void share(final OptCallBack<String> optCallBack, String strData, CallbackManager callbackManager) {
        // Stored before the init check, so onActivityResult can forward results even if this call
        // fails.
        if (callbackManager != null) {
            mCallbackManager = callbackManager;
        }
        if (!mIsInitSuccess) {
            MLog.e("fb分享失败，未初始化成功");
            notifyGame("2", "fb share init fail.", optCallBack);
            return;
        }
        try {
            // Saved before the dialog is built, so the dialog callbacks report to this caller.
            mShareCallBack = optCallBack;
            // The dialog registers with mCallbackManager only here, so a different manager passed
            // on a later call receives forwarded results but has no callback registered on it.
            if (mShareDialog == null) {
                initShareDialog();
            }
            ShareBean shareBean = ShareBean.parseShareBean(strData);
            if (shareBean == null) {
                Toast.makeText(mActivity, SeaResUtil.getString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                notifyGame("2", SeaResUtil.getString("lt_android_data_format_msg"), optCallBack);
                return;
            }
            final String type = shareBean.getType();
            if (PreCheck.isAnyBlank(type)) {
                notifyGame("2", "data error type is null", optCallBack);
                return;
            }
            // Type strings are mapped to codes first; for example "netPhoto" becomes 4 and goes to
            // shareNetImage, while an unknown string leaves -1 and falls to the invalid-share-way
            // message.
            int postType = -1;
            switch (type) {
                case "link"://链接分享
                    postType = 0;
                    break;
                case "photo"://图片分享
                    postType = 1;
                    break;
                case "video"://视频
                    postType = 2;
                    break;
                case "media":
                    postType = 3;
                    break;
                case "netPhoto"://网络图片分享
                    postType = 4;
                    break;
                default:
                    break;
            }
            switch (postType) {
                case 0:
                    // Each dialog branch checks canShow for its content class; when that returns
                    // false, the "no install app" text with XXX replaced by "Facebook" is both
                    // toasted and returned as status "2".
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        //分享网络链接
                        Uri linkUri = Uri.parse(shareBean.getShareUrl());
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(linkUri)
                                .build();
                        mShareDialog.show(content);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), optCallBack);
                    }
                    break;
                case 1:
                    //图片分享
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        SharePhoto photo = null;
                        //分享的图片
                        if (shareBean.getShareUrl().startsWith("/")) {
                            Bitmap image = BitmapFactory.decodeFile(shareBean.getShareUrl());
                            photo = new SharePhoto.Builder()
                                    .setBitmap(image)
                                    .build();
                        } else {
                            Uri uri = Uri.parse(shareBean.getShareUrl());
                            photo = new SharePhoto.Builder()
                                    .setImageUrl(uri)
                                    .build();
                        }
                        SharePhotoContent sharePhoto = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();
                        mShareDialog.show(sharePhoto);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), optCallBack);
                    }
                    break;
                case 4:
                    // An empty URL is rejected before any download or file work starts.
                    if (TextUtils.isEmpty(shareBean.getShareUrl())) {
                        MLog.e("未传入分享图片的链接");
                        notifyGame("2", "params error", optCallBack);
                        return;
                    }
                    // Needs an Activity context; a plain Context here throws ClassCastException,
                    // which the outer catch reports as a share exception.
                    shareNetImage((Activity) mActivity, shareBean, optCallBack);
                    break;
                case 2:
                    //视频分享
                    if (ShareDialog.canShow(ShareVideoContent.class)) {
                        // The URI is set as the video's local URL, so it is expected to point at a
                        // file on the device.
                        Uri vidUri = Uri.parse(shareBean.getShareUrl());
                        ShareVideo video = new ShareVideo.Builder()
                                .setLocalUrl(vidUri)
                                .build();
                        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                                .setVideo(video)
                                .build();
                        mShareDialog.show(videoContent);
                    } else {
                        Toast.makeText(mActivity, SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame("2", SeaResUtil.getString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), optCallBack);
                    }

                    break;
                // "media" shows no dialog and sends no result to the caller.
                case 3:
                    // media 类型不做处理
                    break;
                default:
                    Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                    notifyGame("2", "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), optCallBack);
                    break;
            }
        } catch (Exception e) {
            // Any exception in parsing, building or showing ends in a single status "2" report.
            MLog.e(e);
            MLog.e("facebook分享失败，share发生异常");
            notifyGame("2", "fb share fail ：exception", optCallBack);
        }
    }

    /**
     * Shows a game request whose message is strData; the result arrives through the callback set
     * in initRequestDialog, and only exceptions thrown here are reported directly.
     */
    @APlugFunc
    public void request(final OptCallBack<String> optCallBack, String strData) {
        // Set before the dialog is created, so its callbacks read the new caller.
        this.mRequestCallable = optCallBack;
        try {
            if (mRequestDialog == null) {
                initRequestDialog();
            }
            // If dialog creation failed, mRequestDialog is still null and show throws, which the
            // catch turns into "request fail.".
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(strData)
                    .build();
            mRequestDialog.show(content);
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "request fail.", mRequestCallable);
        }
    }

    /**
     * Facebook dialog results come back as activity results; without this forwarding, the
     * registered share and request callbacks never fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps status and message in a BaseBean, serialises it to JSON and passes it to onComplete.
     * If serialisation throws, the exception goes to onError instead. A null callback receives
     * nothing.
     */
    private void notifyGame(String status, String msg, OptCallBack<String> optCallBack) {
        try {
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus(status);
            baseBean.setMessage(msg);
            String notifyMsg = ObjectUtil.getObjectToJsonString(baseBean);
            if (optCallBack != null)
                optCallBack.onComplete(notifyMsg);
        } catch (Exception e) {
            //返回失败的信息
            MLog.e(e);
            if (optCallBack != null)
                optCallBack.onError(e);
        }
    }

    //下载图片----->分享
    private void shareNetImage(Activity activity, ShareBean shareBean, OptCallBack callable) {
        try {
            String shareUrl = shareBean.getShareUrl();
            // Images are cached in an "image" folder under the app's private files directory.
            String fileBasePath = activity.getFilesDir().getAbsolutePath() + File.separator + "image";
            // The file name is the MD5 of the URL plus ".png", so the same URL maps to the same
            // file and later shares reuse it.
            String fileName = MD5Util.getMD5(shareUrl) + ".png";
            String targetPath = fileBasePath + File.separator + fileName;
            MLog.e("图片下载到本地filePath = " + targetPath);
            File file = new File(targetPath);
            // A cached file skips the network and goes straight to optFile.
            if (file.exists()) {
                MLog.d("图片已存在于本地，无需下载：" + fileName);
                optFile(activity, file, callable);
                return;
            } else
                new File(fileBasePath).mkdirs();
            // Downloads into the cache folder under the hashed name; a successful download hands
            // the file to optFile, and an error reports "share fail ".
            HttpManager.getInstanse().httpRequest().downloadFile()
                    .url(shareUrl)
                    .setConnectTimeout(5)
                    .saveFilePath(fileBasePath)
                    .setSaveFileName(fileName)
                    .execute(new FileCallback() {
                        @Override
                        public void onError(Throwable error) {
                            MLog.e("下载图片失败: ", error);
                            notifyGame("2", "share fail ", callable);
                        }

                        @Override
                        public void onResponse(File response, long responseSize, double netSpeed, double progress) {
                            optFile(activity, response, callable);
                        }

                        @Override
                        public void onProgress(int progress, long total, boolean indeterminate) {

                        }
                    });
        } catch (Exception e) {
            // Exceptions here are only logged, and this catch sends no status to the caller.
            MLog.e(e);
        }
    }

    /**
     * Checks the file exists, converts it to a content URI and shows the photo dialog.
     * runOnUiThread makes sure the dialog is shown on the UI thread whatever thread the download
     * callback runs on.
     */
    private void optFile(Activity activity, File response, OptCallBack callable) {
        try {
            if (response == null || !response.exists()) {
                MLog.e("下载图片失败");
                notifyGame("2", "share fail ", callable);
                return;
            }
            final Uri imageUri = getImageContentUri(activity, response);
            MLog.e("分享的图片地址为：" + imageUri);
            // Null comes from getImageContentUri when the file is missing or FileProvider rejects
            // it.
            if (imageUri == null) {
                MLog.d("图片解析失败");
                notifyGame("2", "share fail ", callable);
                return;
            }
            // The result of the shown dialog is delivered later by the share dialog callback to
            // mShareCallBack, not by this method.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setImageUrl(imageUri)
                                        .build();
                                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();
                                //分享
                                mShareDialog.show(sharePhotoContent);
                            } catch (Exception e) {
                                MLog.d("图片分享异常");
                                MLog.e(e);
                                notifyGame("2", "share fail ", callable);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail", callable);
        }
    }

    //获取文件的URI
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri contentUri = null;
        MLog.e("======getImageContentUri :" + imageFile);
        try {
            // Only an existing regular file is converted; directories and missing files yield
            // null.
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                contentUri = FileProvider.getUriForFile(context, (context.getPackageName() + ".ltseashare.fileprovider"), imageFile);
            }

        } catch (Exception e) {
            MLog.e(e);
            MLog.e(e);
        }
        return contentUri;
    }

    /**
     * Callbacks read mShareCallBack when a result arrives, not when the dialog is registered. If
     * construction throws, mShareDialog stays null and the next share call tries again.
     */
    private void initShareDialog() {
        try {
            mShareDialog = new ShareDialog((Activity) mActivity);
            mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Success maps to status "1"; cancel and error both map to "2", and errors
                    // carry the SDK message.
                    MLog.e("Facebook分享收到成功结果：" + result.toString());
                    notifyGame("1", "share success", mShareCallBack);
                }

                @Override
                public void onCancel() {
                    MLog.e("Facebook分享收到onCancel结果：");
                    notifyGame("2", "cancel share", mShareCallBack);
                }

                @Override
                public void onError(FacebookException error) {
                    MLog.e("Facebook分享收到onError结果：");
                    notifyGame("2", "Share Fail: " + error.getMessage(), mShareCallBack);
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Registers against mCallbackManager, which only share sets, so a request made before any
     * share registers with whatever value that field holds at the time.
     */
    private void initRequestDialog() {
        try {
            mRequestDialog = new GameRequestDialog((Activity) mActivity);
            mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Game request outcomes use the same status codes as shares but go to
                    // mRequestCallable.
                    notifyGame("1", "success", mRequestCallable);
                }

                @Override
                public void onCancel() {
                    notifyGame("2", "Cancel Request", mRequestCallable);
                }

                @Override
                public void onError(FacebookException error) {
                    notifyGame("2", "Request Fail: " + error.getMessage(), mRequestCallable);
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * The remaining lifecycle hooks are empty; of the lifecycle overrides, only init and
     * onActivityResult affect this plugin.
     */
    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
