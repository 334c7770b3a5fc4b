/*
 * Blanks the user name in a login callback JSON string before it is passed on, using one shared
 * instance.
 */
package com.melleria.sdk.base.filter;

import com.google.gson.JsonSyntaxException;
import com.melleria.sdk.bean.LoginBackBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.util.Map;

public class CommonFilter {
    private CommonFilter() {
    }

    private static class CommonFilterHodel {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

    public static CommonFilter getInstance() {
        return CommonFilterHodel.INSTANCE;
    }

    /**
     * 登录回调过滤方法
     *
     * @param data 过滤前的数据
     * @return 过滤后的数据
     */
    public String loginCallBackFilter(String data) {
        LoginBackBean longBack;
        try {
            longBack = GsonUtil.fromJson(data, LoginBackBean.class);
            // Only when the bean parse yields null is the text read as a plain map, and the name
            // is blanked there only if a userName key exists; every other path returns "".
            if (longBack != null) {
                longBack.setUserName("");
                return longBack.objToStr();
            } else {
                Map<String, Object> dataMap = (Map<String, Object>) GsonUtil.fromJson(data, Map.class);
                if (dataMap != null && dataMap.containsKey("userName")) {
                    dataMap.put("userName", "");
                    return GsonUtil.toJson(dataMap);
                }
                return "";
            }
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught; it is logged and "" is returned, while any other
            // exception reaches the caller.
            MLog.e(e);
        }
        return "";
    }
}
