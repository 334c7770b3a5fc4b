/*
 * Shows a full-screen WebView with JavaScript and DOM storage on, can expose a JS bridge object
 * built by reflection, and loads the given page. onCreate reads the extras, builds the view,
 * attaches the bridge, then records and loads the URL. The back key walks page history, and
 * onDestroy releases the view.
 */
package com.melleria.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.js.BaseObject;
import com.pellarix.framework.log.MLog;

/**
 * Web page screen opened by BusinessUtil.openSDKActivity. Extras: "url" (the page) and
 * "objectName" (the JS bridge class, a BaseObject, added under its simple class name).
 */
public class SdkActivity extends Activity {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras both values are null, so neither a bridge nor a page is loaded.
        String url = extras == null ? null : extras.getString("url");
        String objectName = extras == null ? null : extras.getString("objectName");

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        if (objectName != null) {
            try {
                // The bridge class needs a public (Activity, WebView, UserBean) constructor; any
                // failure is logged and the page still loads without it.
                Object bridge = Class.forName(objectName)
                        .getConstructor(Activity.class, WebView.class, UserBean.class)
                        .newInstance(this, mWebView, UserManager.getInstance().getLoginUser());
                // A class a.b.PayObject would appear in page script as window.PayObject; it is
                // added before loadUrl because injected objects only appear on the next page load.
                mWebView.addJavascriptInterface(bridge, bridge.getClass().getSimpleName());
            } catch (Exception e) {
                MLog.e("SdkActivity_bridge_error:", e);
            }
        }
        if (url != null) {
            // BaseObject.reload() loads this address again.
            BaseObject.reloadUrl = url;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
