/*
 * Shows a dialog that lists the login plugins so the signed-in user can link another account, then
 * runs the chosen plugin's bind function and passes the outcome to a callback supplied by the
 * game. initView must run before showBindAccountDialog, because it builds the dialog and stores
 * the activity that the dialog stack and toasts use. Picking an item calls startBind. The plugin
 * router answers asynchronously through mSDKBindCallback, which parses the JSON result and
 * forwards it to the callback set with setGameBindAccountCallback. The instance is one shared
 * singleton, so a later initView replaces the dialog and activity the earlier one set.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.AccountConnectDialog;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Map;
import java.util.Set;

public class BindAccountPresenter {

    private AccountConnectDialog mAccountConnectDialog;
    private Activity mActivity;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private volatile static BindAccountPresenter mInstance = null;

    public static BindAccountPresenter getInstance() {
        if (mInstance == null) {
            synchronized (BindAccountPresenter.class) {
                if (mInstance == null) {
                    mInstance = new BindAccountPresenter();
                }
            }
        }
        return mInstance;
    }

    private BindAccountPresenter() {

    }

    /**
     * Each call builds a fresh dialog from the current plugin set and login user, so a plugin
     * registered later or a changed login only shows after another initView.
     */
    public void initView(Activity activity) {
        mActivity = activity;
        Set<Plug> plugs = PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY");
        UserBean loginUser = UserManager.getInstance().getLoginUser();
        mAccountConnectDialog = new AccountConnectDialog(activity, plugs, loginUser, "DIALOG_TYPE_BIND");

        mAccountConnectDialog.setItemClick(new SingleCall<Object>() {
            @Override
            public void call(Object o) {
                // The clicked item's value is turned into its string form and used as the plugin
                // key in startBind.
                startBind(String.valueOf(o));
            }
        });
        mAccountConnectDialog.setCloseListener(new SingleCall() {
            @Override
            public void call(Object o) {
                // Closing pops the dialog stack for the activity captured at initView time.
                DialogStack.getInstance().pop(activity);
            }
        });
    }

    public void showBindAccountDialog() {
        DialogStack.getInstance().push(mAccountConnectDialog, mActivity);
    }

    public void startBind(String keyPlugName) {
        // The key chooses which plugin runs "doSdkBindAccount". The result arrives later on
        // mSDKBindCallback, not on the calling thread.
        PlugRouter.getRouter().executeSDKFuncAsync(mSDKBindCallback, keyPlugName, "doSdkBindAccount");
    }

    private OptCallBack mSDKBindCallback = new OptCallBack() {
        @Override
        public void onComplete(Object data, Object... other) {
            MLog.d("绑定结果：" + data);
            Map<String, Object> map = GsonUtil.fromJson(String.valueOf(data), Map.class);
            if (map != null && map.containsKey("status")) {
                // Success is decided on the string form of status. A JSON string "1" passes, and
                // any other status falls to the toast branch. A body without a status key is
                // ignored entirely.
                if ("1".equals(String.valueOf(map.get("status")))) {
                    if (mGameBindCallback != null) {
                        // The game receives the whole raw result string, not the parsed map.
                        mGameBindCallback.onComplete(String.valueOf(data));
                    }
                } else {
                    // On failure the game callback is not called; the server message is only shown
                    // to the user when it is non-blank.
                    String message = String.valueOf(map.get("message"));
                    if (!PreCheck.isAnyBlankOrNull(message)) {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            MLog.e("个人中心绑定账号失败", throwable);
            // Transport errors, unlike a status other than "1", do reach the game callback.
            if (mGameBindCallback != null) {
                mGameBindCallback.onError(throwable);
            }
        }
    };
    /**
     * Stays null until the game sets it. While it is null, results are only logged or toasted.
     */
    private OptCallBack mGameBindCallback;

    public void setGameBindAccountCallback(OptCallBack callBack) {
        mGameBindCallback = callBack;
    }
}
