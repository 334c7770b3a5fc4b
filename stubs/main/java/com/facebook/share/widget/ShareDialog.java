// Stand-in for the Facebook SDK (not served here): the share dialog. It can always show; show records the
// content (getLastShared) and reports success to the registered callback at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static ShareContent lastShared;
    private static int shareCount;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** Test hook: the content the last show was given. */
    public static synchronized ShareContent getLastShared() {
        return lastShared;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        int postNo;
        synchronized (ShareDialog.class) {
            lastShared = content;
            postNo = ++shareCount;
        }
        if (callback != null) {
            callback.onSuccess(new Sharer.Result("post-" + postNo));
        }
    }
}
