/*
 * Holds one process-wide OptCallBack for game account binding and, when a bind succeeds, reports
 * it to that callback with the string "true".
 */
package com.melleria.sdk.utils;

import com.pellarix.framework.callback.OptCallBack;

public class GameCallbackHelper {
    private OptCallBack mOptCallBack;

    public static GameCallbackHelper getInstance() {
        // The instance is created on the first call and reused afterward; the Holder class only
        // stores it.
        if (Holder.sInstance == null) {
            Holder.sInstance = new GameCallbackHelper();
        }
        return Holder.sInstance;
    }

    private static class Holder {
        private static GameCallbackHelper sInstance;
    }

    public void setGameBindAccountCallback(OptCallBack optCallBack) {
        mOptCallBack = optCallBack;
    }

    public OptCallBack getGameBindAccountCallback(OptCallBack optCallBack) {
        return mOptCallBack;
    }

    public void callbackBindSuccess(String userId, String authToken) {
        if (mOptCallBack != null) {
            mOptCallBack.onComplete("true");
        }
    }
}
