/*
 * Builds the plugin-list dialog in switch mode; when the user picks a plugin, it asks that plugin
 * to switch accounts and hands the plugin's result straight to the game's callback. The callback
 * is static and shared by every instance, and it is read at click time, so setting it any time
 * before the click is enough. Each instance owns its dialog and activity. showSwitchAccountDialog
 * pushes the dialog onto the shared dialog stack, and the close button pops it.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;

import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.AccountConnectDialog;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Set;

public class SwitchAccountPresenter {

    private AccountConnectDialog mAccountConnectDialog;
    private Activity mActivity;
    /**
     * Static, so one game callback serves every presenter instance. If it is still null when an
     * item is clicked, null is what gets passed to the router.
     */
    private static OptCallBack mGameSwitchCallback;

    public static void setGameSwitchAccountCallback(OptCallBack mGameSwitchCallback) {
        SwitchAccountPresenter.mGameSwitchCallback = mGameSwitchCallback;
    }

    public static OptCallBack getGameSwitchAccountCallback(OptCallBack mGameSwitchCallback) {
        return SwitchAccountPresenter.mGameSwitchCallback;
    }

    public SwitchAccountPresenter(Activity activity){
        mActivity = activity;
        Set<Plug> plugs = PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY");
        UserBean loginUser = UserManager.getInstance().getLoginUser();
        mAccountConnectDialog = new AccountConnectDialog(activity, plugs, loginUser, "DIALOG_TYPE_SWITCH");

        mAccountConnectDialog.setItemClick(new SingleCall<Object>() {
            @Override
            public void call(Object o) {
                // No result parsing happens here. The router delivers the plugin's completion or
                // error directly to the game's callback, using the item value as the plugin key.
                PlugRouter.getRouter().executeSDKFuncAsync(mGameSwitchCallback, String.valueOf(o), "doSdkSwitchAccount");
            }
        });
        mAccountConnectDialog.setCloseListener(new SingleCall() {
            @Override
            public void call(Object o) {
                DialogStack.getInstance().pop(activity);
            }
        });
    }

    public void showSwitchAccountDialog(){
       DialogStack.getInstance().push(mAccountConnectDialog,mActivity);
    }
}
