/*
 * Exposes the host activity, its WebView and a user record to page scripts: each
 * @JavascriptInterface method can be called from JavaScript once the object is added to a WebView.
 * Getters read the UserBean, the game configuration from ConfigService or device data from
 * PhoneUtil, and most of the user getters return an empty string in place of a missing value. The
 * remaining methods act on the activity or the WebView, and those that touch the WebView hand the
 * work to the UI thread, because bridge calls arrive on a background thread.
 */
package com.melleria.sdk.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.melleria.base.utils.AesUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.utils.CookieUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {

    /**
     * Key under which cancel() stores its JSON message in the result extras.
     */
    public static String RESULT = "result";


    /**
     * Passed as the result code by cancel(); it is a mutable static, so the code returned is
     * whatever value it holds at the moment of the call.
     */
    public static int REQUEST_CODE_NO_BACK;

    protected Activity activity;
    protected WebView view = null;
    protected UserBean userBean;
    /**
     * Static, so one URL is shared by every instance; reload() reads it when the posted task runs,
     * not when reload() is called.
     */
    public static String reloadUrl;

    /**
     * Leaves view and userBean null, so the user getters fall back to their empty results and
     * goBack() and reload() need setView() to have been called first.
     */
    public BaseObject(final Activity activity) {
        this.activity = activity;

    }

    public BaseObject(final Activity activity, final WebView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The only constructor that guarantees a non-null userBean, putting an empty UserBean in place
     * of null.
     */
    public BaseObject(final Activity activity, final WebView view, UserBean userBean) {
        this.activity = activity;
        this.view = view;
        if (userBean == null) {
            this.userBean = new UserBean();
        } else {
            this.userBean = userBean;
        }

    }

    @JavascriptInterface
    public void showMsg(final String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns "" when there is no user record, but a null user name is only logged and then
     * returned as null, unlike the other user getters.
     */
    @JavascriptInterface
    public String getUsername() {

        if (userBean == null) {
            MLog.d("userBean is null");
            return "";
        }
        if (userBean.getUserName() == null) {
            MLog.d("Username is null");
        }
        return userBean.getUserName();
    }

    @JavascriptInterface
    public String getUserpwd() {
        if (userBean != null && userBean.getUserpwd() != null) {
            return userBean.getUserpwd();
        }

        return "";
    }

    /**
     * Returns the same user id as getUserId(), under a second name for scripts.
     */
    @JavascriptInterface
    public String getUserSid() {
        if (userBean != null && userBean.getUserId() != null) {
            return userBean.getUserId();
        }

        return "";

    }

    @JavascriptInterface
    public String getUserId() {

        if (userBean != null && userBean.getUserId() != null) {
            return userBean.getUserId();
        }

        return "";

    }

    @JavascriptInterface
    public String getMemo() {
        if (userBean != null && userBean.getMemo() != null) {
            return userBean.getMemo();
        }
        return "";
    }

    /**
     * Builds the cookie string through CookieUtil from the user id and the vendor name supplied by
     * AesUtil.
     */
    @JavascriptInterface
    public String getCookie() {
        return CookieUtil.encryptMobileCookie(userBean.getUserId(), AesUtil.getVendorName());
    }

    @JavascriptInterface
    public String getGame() {
        return ConfigService.getService().getGameInfo().getGame();
    }

    @JavascriptInterface
    public String getSerial() {
        return PhoneUtil.getUniqueSerial(activity);
    }

    @JavascriptInterface
    public String getChannelNo() {
        return ConfigService.getService().getGameInfo().getChannel();
    }

    @JavascriptInterface
    public String getOs() {
        //1为安卓用户
        return "1";
    }

    @JavascriptInterface
    public String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    @JavascriptInterface
    public String getMedia() {
        return ConfigService.getService().getGameInfo().getMedia();
    }

    /**
     * Finishes the activity at once, with no result set and regardless of the WebView's history,
     * unlike goBack().
     */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }

    /**
     * 取消并关闭页面
     */
    @JavascriptInterface
    public void cancel() {
        // The extras are added to the activity's own intent, and that same intent is passed to
        // setResult(), so the caller receives {"message":"cancel"} under the key RESULT.
        final Intent intent = activity.getIntent();
        final Bundle bundle = new Bundle();
        final JSONObject object = new JSONObject();
        try {
            object.put("message", "cancel");
        } catch (final JSONException e) {
            MLog.e(e);
        }
        bundle.putString(RESULT, object.toString());
        intent.putExtras(bundle);
        activity.setResult(REQUEST_CODE_NO_BACK, activity.getIntent());
        activity.finish();
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void goBack() {
        // Bridge calls arrive off the UI thread while WebView must be used on the UI thread, so
        // the history check and navigation are posted there.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Steps back through the page history first; only when there is none left is the
                // activity finished.
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public String getLanguage() {
        return PhoneUtil.getLanguage(activity);
    }

    @JavascriptInterface
    public void reload() {
        // Posted through the view so the load and the toast run on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(reloadUrl);
                Toast.makeText(activity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also exposed to scripts, returning the Java object itself rather than a string.
     */
    @JavascriptInterface
    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public WebView getView() {
        return view;
    }

    public void setView(WebView view) {
        this.view = view;
    }
}
