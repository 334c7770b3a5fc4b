/*
 * A singleton that holds the activity used for account screens. It forwards login, account center,
 * switch-account, bind-account and bind-callback calls to AccountManager, passing that activity
 * where one is needed. setContext must be called with an Activity before those calls. Logout works
 * differently: it asks each plugin registered under LOGIN_CATEGORY to run doSdkLogout, and sends
 * their answers through a one-shot wrapper.
 */
package com.melleria.overseas.login;

import android.app.Activity;
import android.content.Context;

import com.melleria.sdk.base.account.AccountManager;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登陆工具类
 */
public class LoginHelper {

    /**
     * Shared by every account call. Only setContext assigns it, so it holds whichever activity was
     * set last.
     */
    private Activity mActivity;

    /**
     * Holder-class idiom: the instance is created when LoginHolder is first loaded on the first
     * call, and class initialization makes that thread-safe.
     */
    public static LoginHelper getInstance() {
        return LoginHolder.INSTANCE;
    }

    private static class LoginHolder {
        private static final LoginHelper INSTANCE = new LoginHelper();
    }

    public void setContext(Context pContext) {
        try {
            // A non-Activity context makes the cast throw ClassCastException, which is logged and
            // leaves the previous mActivity in place. A null context stores null.
            this.mActivity = (Activity) pContext;
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 开始登陆
     */
    public void login(OptCallBack back) {
        AccountManager.getInstance().login(mActivity,back);
    }

    /**
     * 账号中心
     */
    public void accountCenter() {
        AccountManager.getInstance().accountCenter(mActivity);
    }

    /**
     * 退出登陆
     */
    public void logout(OptCallBack back) {
        try {
            // Runs doSdkLogout synchronously on every login-category plugin; only the first
            // answer reaches the game.
            final AtomicBoolean answered = new AtomicBoolean(false);
            OptCallBack once = new OptCallBack() {
                @Override
                public void onComplete(Object result, Object... ext) {
                    // One flag is shared by both methods, so after any answer goes through, every
                    // later success or error is dropped, even if it arrives from another thread.
                    if (back != null && answered.compareAndSet(false, true)) {
                        back.onComplete(result, ext);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (back != null && answered.compareAndSet(false, true)) {
                        back.onError(throwable);
                    }
                }
            };
            Set<Plug> loginPlugs = PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY");
            // A null or empty plugin set reports an error at once, so the caller does not wait for
            // a reply.
            if(loginPlugs != null && loginPlugs.size() > 0){
                Iterator iter = loginPlugs.iterator();
                while (iter.hasNext()) {
                    Plug plug = (Plug) iter.next();
                    MLog.d("~~~~~~plug.getPlugName()~~~~~~ "+plug.getPlugName());
                    // Every plugin gets the same wrapper. An exception from the router jumps to
                    // the catch below and skips the remaining plugins.
                    PlugRouter.getRouter().executeSDKFuncSync(plug.getPlugName(),"doSdkLogout",once);
                }
            } else {
                if(back != null) {
                    back.onError(new Exception("logout没有支持的登录渠道"));
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            // Errors thrown while looking up or calling plugins are logged and then passed to
            // onError.
            if(back != null) {
                back.onError(e);
            }
        }
    }

    /**
     * 显示切换账号页面
     */
    public void showSwitchAccountView() {
        AccountManager.getInstance().showSwitchAccountView(mActivity);
    }

    /**
     * 显示绑定账号页面
     */
    public void showBindAccountView() {
        AccountManager.getInstance().showBindAccountView(mActivity);
    }

    /**
     * 设置绑定回调
     */
    public void setBindCallback(OptCallBack bindCallback) {
        // The callback is stored by AccountManager rather than in this helper.
        AccountManager.getInstance().setBindCallback(bindCallback);
    }

}
