/*
 * Routes the game's login, logout, payment, product lookup, sharing and event calls. Login and
 * logout go through LoginHelper. Pay, product lookup and share are forwarded asynchronously
 * through PlugRouter to named plugins, together with the caller's callback. reportEvent builds a
 * key/value map from its arguments and writes it to the log under the DATA-REPORT tag.
 */
package com.melleria.overseas.func;

import com.melleria.overseas.login.LoginHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆支付接口分组
 */
@AFunc
public class LoginPayFunc {

    @AFuncMethod
    public static void login(OptCallBack optCallBack, Object... params) {
        LoginHelper.getInstance().login(optCallBack);
    }

    /**
     * params are forwarded unchanged to the plugin's pay function, which decides how to read them.
     */
    @AFuncMethod
    public static void pay(OptCallBack optCallBack, Object... params) {
        // 走插件代理方式
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack,"GooglePlugin","pay",params);
    }

    /**
     * Forwarded the same way as pay, to getProductByIds on the same plugin.
     */
    @AFuncMethod
    public static void getProductByIds(OptCallBack optCallBack, Object... params) {
        // 走插件代理方式
        PlugRouter.getRouter().executeSDKFuncAsync(optCallBack,"GooglePlugin","getProductByIds",params);
    }

    @AFuncMethod
    public static void logout(OptCallBack optCallBack, Object... params) {
        LoginHelper.getInstance().logout(optCallBack);
    }

    /**
     * 数据上报
     * @param params 0:渠道, 1:eventKey, 2:eventValue
     */
    @AFuncMethod
    public static void reportEvent(OptCallBack optCallBack, Object... params) {
        try {
            // Fewer than three params throws ArrayIndexOutOfBoundsException, which the catch below
            // logs. String.valueOf turns null entries into "null".
            String channel = String.valueOf(params[0]);
            Map<String,String> data = new HashMap<>();
            if("all".equalsIgnoreCase(channel)) {
                // A channel of "all" in any letter case becomes an empty plugName; for example,
                // "ALL" maps to "" while "abc" stays "abc".
                data.put("plugName","");
            } else {
                data.put("plugName",channel);
            }
            data.put("eventKey",String.valueOf(params[1]));
            data.put("eventValue",String.valueOf(params[2]));
            MLog.d(String.format("游戏传入的上报参数：channels[%s] , eventKey[%s] , eventValue[%s]",channel,String.valueOf(params[1]),String.valueOf(params[2])));
            MLog.d("DATA-REPORT",GsonUtil.toJson(data));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 分享
     * @param params 0:渠道, 1:分享内容
     */
    @AFuncMethod
    public static void share(OptCallBack optCallBack, Object... params) {
        try {
            // A missing params[1] throws here, and the exception is only logged by the catch
            // below.
            String channel = String.valueOf(params[0]);
            String content = String.valueOf(params[1]);
            String plug = "SystemSocialPlugin";
            // facebook原生分享处理
            if("facebook".equalsIgnoreCase(channel)) {
                // The match ignores case. Any other channel, including a null rendered as "null",
                // goes to SystemSocialPlugin.
                plug = "FacebookPlugin";
            }
            PlugRouter.getRouter().executeSDKFuncAsync(optCallBack,plug,"share",content);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

}
