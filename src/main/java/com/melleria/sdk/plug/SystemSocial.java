/*
 * Shares game content through Android's system share sheet. share first asks PermissionUtil for
 * external-storage write permission, then parses the params JSON into a ShareBean and dispatches
 * on its type to send a link, a local image, plain text or a web image. Web images go through
 * shareNetImage, which reuses or downloads a cached copy, and then optfile, which builds a chooser
 * on the UI thread. Every outcome goes back through notifyGame to the callback in mShareCallable,
 * which share overwrites on each call and the asynchronous paths read later. init must run first
 * to supply the context.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.ShareBean;
import com.melleria.sdk.utils.PermissionUtil;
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
import java.util.HashMap;
import java.util.Map;

@APlug(name = "SystemSocialPlugin")
public class SystemSocial extends Plug {

    /**
     * Context handed over by init; share casts it to Activity, so it must be an Activity,
     * otherwise the cast throws and the outer catch in share only logs it.
     */
    private Context mActivity;
    /**
     * Callback of the most recent share call; the permission, download and UI-thread callbacks
     * read this field when they finish, so a newer share call becomes the target of results still
     * pending from an older one.
     */
    private OptCallBack<String> mShareCallable;

    @Override
    public void init(Context activity) {
        this.mActivity = activity;
    }

    @Override
    public void initOnApplication(Application application) {
    }

    /**
     * 分享功能
     */
    @APlugFunc
    public void share(OptCallBack<String> callable, final String params) {
        try {
            mShareCallable = callable;
            String msg = SeaResUtil.getString("lt_request_permission_msg");
            // The share itself runs only from onPermissionGranted; this anonymous class handles no
            // other permission outcome.
            PermissionUtil.requestPermission(((Activity) mActivity), PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE, msg, new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    try {
                        ShareBean shareBean = ShareBean.parseShareBean(params);

                        // A null bean means params could not be parsed; the user sees a toast and
                        // the game gets status 2 with the same text.
                        if (null == shareBean) {
                            String msg = SeaResUtil.getString("lt_android_data_format_msg");
                            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                            notifyGame("2", msg, mShareCallable);
                            return;
                        }
                        String shareType = shareBean.getType();

                        // A blank type leaves nothing to dispatch on, so it fails early with -101;
                        // each failure point in this class reports its own code, so the game can
                        // tell where sharing stopped.
                        if (PreCheck.isAnyBlank(shareType)) {
                            notifyGame("2", "share fail (-101)", mShareCallable);
                            return;
                        }

                        // Type 1 sends the share URL as text, 2 shares an image file already on
                        // the device, 4 sends the description as text and 5 downloads a web image
                        // first; any other value, such as 3, lands in default. For 1, 2 and 4
                        // success is reported as soon as startActivity returns, not when the user
                        // finishes sharing.
                        switch (shareType) {
                            case "1":
                                //分享链接
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // 设置分享内容的类型
                                intent.setType("text/plain");
                                // 添加分享内容
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBean.getShareUrl());
                                mActivity.startActivity(intent);
                                notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                                break;
                            case "2":
                                //分享图片
                                Intent photoIntent = new Intent(Intent.ACTION_SEND);
                                photoIntent.setType("image/*");
                                String url = shareBean.getShareUrl();
                                // A String argument selects the static getImageContentUri, which
                                // gives null for a missing path or a directory.
                                Uri uri = getImageContentUri(mActivity, url);
                                if (uri == null) {
                                    MLog.e("图片解析失败");
                                    Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
                                    notifyGame("2", "share fail (-102)", mShareCallable);
                                    return;
                                }
                                MLog.e("分享图片地址为：" + uri.toString());
                                photoIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                if (uri.toString().startsWith("content")) {
                                    photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//content uri 需要赋予读取权限
                                }
                                mActivity.startActivity(photoIntent);
                                notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                                break;
                            case "4":
                                //文字分享
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                                mActivity.startActivity(sendIntent);
                                notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                                break;
                            case "5":
                                //网络图片分享
                                shareNetImage((Activity) mActivity, shareBean);
                                break;
                            default:
                                Toast.makeText(mActivity, SeaResUtil.getString("lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                                notifyGame("2", SeaResUtil.getString("lt_share_way_invalid_msg"), mShareCallable);
                                break;
                        }

                    } catch (Exception e) {
                        MLog.e("SystemSocial:", e);
                        notifyGame("2", "share fail (-103)", mShareCallable);
                    }
                }
            }, 1);

        } catch (Exception e) {
            // Failures before the permission request, such as mActivity not being an Activity, are
            // only logged and the game gets no status.
            MLog.e(e);
        }
    }

    private static Uri getImageContentUri(Context context, String path) {
        Uri imageUri = null;
        try {
            File imageFile = new File(path);
            if (imageFile.exists()) {
                if (imageFile.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 需要使用FileProvider
                        imageUri = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".lineins.fileprovider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return imageUri;
    }


    /**
     * Web images are cached under filesDir/image as the MD5 of the URL plus .png, so sharing the
     * same URL twice downloads once: the second call finds the file and goes straight to optfile.
     */
    private void shareNetImage(Activity activity, ShareBean shareBean) {
        try {
            String shareUrl = shareBean.getShareUrl();
            String parent = activity.getFilesDir().getAbsolutePath() + File.separator + "image";
            String fileName = MD5Util.getMD5(shareUrl) + ".png";
            String filePath = parent + File.separator + fileName;

            //判断文件是否存在
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                MLog.d("图片已存在于本地，无需下载：" + fileName);
                optfile(activity, imageFile, shareBean);
            } else {
                //下载文件
                new File(parent).mkdirs();
                HttpManager.getInstanse()
                        .httpRequest()
                        .downloadFile()
                        .url(shareUrl)
                        .setConnectTimeout(5)
                        .saveFilePath(parent)
                        .setSaveFileName(fileName)
                        .execute(new FileCallback() {
                            @Override
                            public void onProgress(int progress, long speed, boolean done) {

                            }

                            @Override
                            public void onError(Throwable ex) {
                                MLog.e("下载图片失败: ", ex);
                                notifyGame("2", "share fail (-104)", mShareCallable);
                            }

                            @Override
                            public void onResponse(File response, long cTime, double progress, double FPS) {
                                // A null or absent downloaded file is caught in optfile and
                                // reported as -105.
                                optfile(activity, response, shareBean);
                            }
                        });
            }
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail (-109)", mShareCallable);
        }
    }

    /**
     * Validates the file, gets a URI from the File overload of getImageContentUri, then builds and
     * starts the intent inside runOnUiThread, since this is also called from the download
     * callback.
     */
    private void optfile(Activity activity, File file, ShareBean shareBean) {
        try {
            if (file == null || !file.exists()) {
                MLog.d("下载图片失败");
                notifyGame("2", "share fail (-105)", mShareCallable);
                return;
            }
            // The File argument selects the instance overload, which always uses FileProvider with
            // the .ltseashare.fileprovider authority, whatever the Android version.
            final Uri imageUri = getImageContentUri(activity, file);

            if (imageUri == null) {
                MLog.e("图片解析失败");
                notifyGame("2", "share fail (-106)", mShareCallable);
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // When non-empty, the description is copied into EXTRA_TEXT and the
                        // sms_body and Kdescription extras.
                        if (!TextUtils.isEmpty(shareBean.getDescription())) {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                            sendIntent.putExtra("sms_body", shareBean.getDescription());
                            sendIntent.putExtra("Kdescription", shareBean.getDescription());
                        }
                        String subject = shareBean.getTitle();
                        if (!TextUtils.isEmpty(subject)) {
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        // The title doubles as the chooser heading; the read grant goes on the
                        // chooser intent, since that is the intent actually started.
                        Intent shareIntent = Intent.createChooser(sendIntent, subject);
                        if (imageUri.toString().startsWith("content")) {
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//content uri 需要赋予读取权限
                        }
                        activity.startActivity(shareIntent);
                        notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    } catch (Exception e) {
                        // -107 covers failures while building or starting the intent on the UI
                        // thread; -108 covers failures before the Runnable is posted.
                        MLog.e(e);
                        notifyGame("2", "share fail (-107)", mShareCallable);
                    }

                }
            });

        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail (-108)", mShareCallable);
        }
    }


    /**
     * Sends a JSON object of status, message and an empty data field; status is 1 after a share
     * intent starts and 2 on every failure path. A null callback makes this a no-op, and if
     * serializing or onComplete throws, the exception goes to onError instead.
     */
    private void notifyGame(String status, String msg, OptCallBack<String> callable) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("status", status);
            map.put("message", msg);
            map.put("data", "");
            if (null != callable) {
                callable.onComplete(GsonUtil.toJson(map));
            }
        } catch (Exception e) {
            MLog.e(e);
            if (null != callable) {
                callable.onError(e);
            }
        }
    }

    /**
     * These lifecycle and result hooks do nothing; share relies on the PermissionGrant callback it
     * passes to PermissionUtil, not on onRequestPermissionsResult here.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 获取对应的uri
     *
     * @param context
     * @param imageFile 图片文件
     * @return the uri
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri uri = null;
        try {
            // Null, missing or non-file input returns null without calling FileProvider;
            // getUriForFile errors, such as a file outside the provider's configured paths, are
            // logged and also give null.
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltseashare.fileprovider", imageFile);
            }
        } catch (Exception e) {
            MLog.e("获取图片uri失败：", e);
        }
        return uri;
    }
}
