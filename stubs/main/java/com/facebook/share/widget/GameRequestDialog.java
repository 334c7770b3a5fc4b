// Stand-in for the Facebook SDK (not served here): the game request dialog. show records the request
// (getLastRequest) and reports success to the registered callback at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private static GameRequestContent lastRequest;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** Test hook: the request the last show was given. */
    public static synchronized GameRequestContent getLastRequest() {
        return lastRequest;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        synchronized (GameRequestDialog.class) {
            lastRequest = content;
        }
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }

    public static final class Result {
    }
}
