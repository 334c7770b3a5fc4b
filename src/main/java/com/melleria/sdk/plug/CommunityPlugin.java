/*
 * Opens a community page chosen by the game, either in the Facebook app or through a Discord
 * address, and reports the outcome as a JSON string through an OptCallBack. init reads only the
 * on/off switch. community validates the JSON param, excMethod picks the target by communityName,
 * and gotoFacebook or gotoDiscord build and fire an ACTION_VIEW intent with the Context stored in
 * init. Results go through notifyGame, which puts status, message and the param map into one JSON
 * object; exceptions go to onError instead.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.CommunityConfig;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注官方社区
 */
@APlug
public class CommunityPlugin extends Plug {
    // Facebook 域名
    private final String FACEBOOK_URL = "https://www.facebook.com/";
    // Discord 域名
    private final String DISCORD_URL = "https://discord.gg";
    // Facebook apk包名
    private final String FACEBOOK_PKG_NAME = "com.facebook.katana";

    /**
     * Starts as true; only a config switch of exactly "0" turns it off, after which every call is
     * answered with status "30".
     */
    private boolean mIsOpen;
    private Context mActivity;

    @Override
    public void init(Context act) {
        this.mActivity = act;
        mIsOpen = true;
        try {
            CommunityConfig configInfo = ConfigService.getService().getConfigInfo().getCommunityConfig();
            if (configInfo != null) {
                if ("0".equals(configInfo.getOpenSwitch()))
                    mIsOpen = false;
            }
        } catch (Exception e) {
            MLog.e("初始化失败", e);
        }
    }

    @APlugFunc("followCommunity")
    public void community(OptCallBack<Object> back, String param){
        try {
            // Without a callback nothing can be reported, so the call ends after logging.
            if (back == null) {
                MLog.e("传入回调为空！");
                return;
            }

            if (!mIsOpen) {
                MLog.e("功能不可用！");
                notifyGame("30", "close", param, back);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(param)) {
                MLog.e("param 参数不能为空！");
                notifyGame("2", "fail", param, back);
                return;
            }

            // param must parse to a non-empty JSON object; otherwise the game gets fail[-101].
            Map<String, Object> json = GsonUtil.gson().fromJson(param, Map.class);
            if (json == null || json.size() < 1) {
                notifyGame("2", "fail[-101]", param, back);
                return;
            }

            // Everything runs on the caller's thread, so the callback fires before community
            // returns.
            excMethod(json, back);
        } catch (Exception e) {
            MLog.e("调用start异常", e);
            if (back != null) {
                back.onError(e);
            }
        }
    }

    private void excMethod(Map<String, Object> json, OptCallBack<Object> back){
        try {
            // A missing communityName becomes the text "null" and falls into the default branch.
            // So does a name in different case, such as "Facebook".
            String communityName = String.valueOf(json.get("communityName"));
            switch (communityName) {
                case "facebook":
                    gotoFacebook(json, back);
                    break;
                case "discord":
                    gotoDiscord(json, back);
                    break;
                default:
                    MLog.e("找不到指定方法,请重新确认!!");
                    notifyGame("2", "找不到指定方法,请重新确认", json, back);
            }
        } catch (Exception e) {
            MLog.e("执行方法异常", e);
            if (back != null) {
                back.onError(e);
            }
        }
    }

    /**
     * 跳转至Facebook社区
     */
    private void gotoFacebook(Map<String, Object> map, OptCallBack<Object> back) {
        try {
            // The install is checked first, so a missing app gives a toast and status "2" rather
            // than an intent.
            if (!ApkUtil.hasInstallApp(mActivity, FACEBOOK_PKG_NAME)) {
                String msg = SeaResUtil.getString("lt_other_common_uninstall_app");
                // A missing or blank string resource falls back to a fixed English message.
                if(PreCheck.isAnyBlankOrNull(msg)) {
                    msg = "App not installed";
                }
                // Toast errors are swallowed so the game still receives its callback.
                try {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    MLog.e(e);
                }
                notifyGame("2", msg, map, back);
                return;
            }

            // 跳转到Facebook粉丝页
            toFacebookFans(map, back);
        } catch (Exception e) {
            MLog.e(e);
            if (back != null) {
                back.onError(e);
            }
        }
    }

    /**
     * 跳转至Discord
     */
    private void gotoDiscord(Map<String, Object> map, OptCallBack<Object> back) {
        try {
            String discordUrl = this.DISCORD_URL;
            // A non-string discordServer value makes this cast throw, and the error is reported
            // through onError.
            String discordServer = (String) map.get("discordServer");
            if(!PreCheck.isAnyBlankOrNull(discordServer)) {
                // With discordServer "abc", the address becomes DISCORD_URL followed by "/abc";
                // with none, the bare DISCORD_URL is opened.
                discordUrl = this.DISCORD_URL + "/" + discordServer;
            }
            MLog.e("跳转到discord discordUrl=" + discordUrl);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse(discordUrl);
            intent.setData(url);
            // If no app can handle the intent, startActivity throws and onError is sent. "success"
            // therefore means only that the intent was handed off, not that the page loaded.
            mActivity.startActivity(intent);
            notifyGame("1", "success", map, back);
        } catch (Exception e) {
            MLog.e(e);
            if (back != null) {
                back.onError(e);
            }
        }
    }

    /**
     * 跳转至FacebookApp的粉丝页；失败则返回错误。
     */
    private void toFacebookFans(Map<String, Object> map, OptCallBack<Object> back) {
        try {
            // A missing key gives the text "null" through String.valueOf, which counts as blank and falls
            // back to "friends".
            String communityParam = String.valueOf(map.get("communityParam"));
            if(PreCheck.isAnyBlankOrNull(communityParam)) {
                communityParam = "friends";
            }

            String url = "";
            // 版本号3002850及以上使用 facewebmodal 格式，否则使用 page 格式
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(FACEBOOK_PKG_NAME, 0);
            int versionCode = packageInfo.versionCode;
            MLog.d("跳转到Facebook粉丝页 versionCode=" + versionCode);
            if (versionCode >= 3002850) {
                // With communityParam "friends", the newer format loads FACEBOOK_URL plus
                // "friends" inside the app, while the older format opens the page form with
                // "friends" as its id.
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL + communityParam;
            } else {
                url = "fb://page/" + communityParam;
            }
            MLog.d("跳转到Facebook粉丝页：" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri uri = Uri.parse(url);
            intent.setData(uri);
            mActivity.startActivity(intent);
            notifyGame("1", "success", map, back);
        } catch (Exception e) {
            MLog.e(e);
            if (back != null) {
                back.onError(e);
            }
        }
    }

    /**
     * data holds objData as given, which here is the param map, so the game receives its own
     * request back inside the result.
     */
    private void notifyGame(String status, String message, Object objData, OptCallBack back) {
        try {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", status);
            resultMap.put("message", message);
            resultMap.put("data", objData);
            if (back != null) {
                back.onComplete(GsonUtil.toJson(resultMap));
            }
        } catch (Exception ex) {
            MLog.e(ex);
            if (back != null) {
                back.onError(ex);
            }
        }
    }

    /**
     * The lifecycle hooks below are empty; the plugin keeps no state that needs them.
     */
    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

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
    public void onStop() {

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
