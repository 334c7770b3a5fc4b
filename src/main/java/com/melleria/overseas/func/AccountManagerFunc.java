/*
 * Groups account entry points exposed to the plugin call mechanism. Two switches validate a "0" or
 * "1" string and store it in GlobalVariableHolder. The other calls pass straight to the
 * LoginHelper singleton, which uses the activity it holds.
 */
package com.melleria.overseas.func;

import com.melleria.base.utils.PreCheck;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

/**
 * 登陆接口分组
 */
@AFunc
public class AccountManagerFunc {

    @AFuncMethod
    public static void switchMainlandIntercept(String param) {
        // 容错处理
        if(PreCheck.isAnyBlankOrNull(param) || !(param.equals("0") || param.equals("1"))) {
            // Only the exact strings "0" and "1" pass. Null, blank, " 1" or "true" are logged and
            // ignored, and the previous flag stays as it was.
            MLog.e("调用【switchMainlandIntercept】接口参数非法！");
            return;
        }
        GlobalVariableHolder.getInstance().setMainlandInterceptStatus(param);
    }

    @AFuncMethod
    public static void switchSilentLogin(String param) {
        // 容错处理
        if(PreCheck.isAnyBlankOrNull(param) || !(param.equals("0") || param.equals("1"))) {
            MLog.e("调用【switchSilentLogin】接口参数非法！");
            return;
        }
        // The same rule applies; the flag is stored as the string itself, not as a boolean.
        GlobalVariableHolder.getInstance().setSilentLoginStatus(param);
    }

    @AFuncMethod
    public static void showAccountCenter() {
        // This call and the two view calls below need LoginHelper to have been given an activity
        // through setContext beforehand.
        LoginHelper.getInstance().accountCenter();
    }

    @AFuncMethod
    public static void showSwitchAccountView() {
        LoginHelper.getInstance().showSwitchAccountView();
    }

    @AFuncMethod
    public static void showBindAccountView() {
        LoginHelper.getInstance().showBindAccountView();
    }

    @AFuncMethod
    public static void setBindAccountListener(OptCallBack optCallBack, Object... params) {
        LoginHelper.getInstance().setBindCallback(optCallBack);
    }

}
