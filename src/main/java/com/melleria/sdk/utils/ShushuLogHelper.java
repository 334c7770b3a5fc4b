/*
 * Builds analytics events as JSON strings and passes them asynchronously to a report plugin
 * through PlugRouter. A lazily created singleton holds the current user and a copy of the user
 * taken before an account switch. setUser and setBeforeSwitchUser must both have been called
 * before doSwitchAccountChangeReport, which otherwise returns without reporting. Each report
 * method builds a JSONObject with element_name and adds fields from SdkConfigManager or from a
 * caller's JSON string flattened by getParams. It then hands the object to sdkReport along with an
 * event type. Exceptions are logged, and callers that pass a callback receive false.
 */
package com.melleria.sdk.utils;

import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.global.SdkConfigManager;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ShushuLogHelper {

    /**
     * Set by setUser. Only doSwitchAccountChangeReport reads it.
     */
    private UserBean mUserBean;

    /**
     * A copy owned by this helper and created once, then overwritten field by field. Later changes
     * to the bean passed in do not reach it.
     */
    private UserBean mBeforeSwitchUser;

    /**
     * The holder class is initialized on the first getInstance call, and the JVM makes that class
     * initialization thread-safe.
     */
    private static class ShushuLogHolder {
        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    public static ShushuLogHelper getInstance() {
        return ShushuLogHolder.INSTANCE;
    }

    public void setGaid(String gaid) {
        MLog.d("Shushu | 设置gaid");
        // Synchronous plugin call whose return value is ignored.
        PlugRouter.getRouter().executeSDKFuncSync("ShushuReportPlugin", "setGaid", gaid);
    }

    public void setUser(UserBean bean) {
        MLog.d("ShuShu | 记录用户信息");
        this.mUserBean = bean;
    }

    /**
     * 记录切换前的用户信息
     */
    public void setBeforeSwitchUser(UserBean bean) {
        MLog.d("记录切换前的用户信息");
        if (mBeforeSwitchUser == null) {
            mBeforeSwitchUser = new UserBean();
        }
        // Copies only the user id and the bind tag. A null bean throws a NullPointerException
        // here.
        mBeforeSwitchUser.setUserId(bean.getUserId());
        mBeforeSwitchUser.setUserId(bean.getUserId());
        mBeforeSwitchUser.setBind(bean.getBind());
    }


    /**
     * SDK界面元素类上报
     *
     * @param elementName 上报点标识ID
     * @param params      附加参数，JSON字符串
     * @param callable   上报成功或者失败回调接口
     */
    public void clickReport(String elementName, String params, SingleCall callable) {
        // For example, params {"page":"login"} yields {"element_name":..., "page":"login"}. A
        // params key named element_name overrides the argument.
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", elementName);
            // Blank params skip merging. Invalid JSON makes getParams return null, so only
            // element_name is sent.
            if (!PreCheck.isAnyBlank(params)) {
                Map<String, Object> paramMap = getParams(params);
                if (paramMap != null && paramMap.size() > 0) {
                    for (String key : paramMap.keySet()) {
                        object.put(key, paramMap.get(key));
                    }
                }
            }
            sdkReport("click_ltsdk", object.toString(), callable);
        } catch (Exception e) {
            MLog.e(e);
            // Reached only when building the JSON throws. A plugin failure also delivers false,
            // through sdkReport's onError.
            if (callable != null) {
                callable.call(false);
            }
        }
    }

    /**
     * SDK界面展示上报
     * @param elementName elementName 上报点标识ID
     * @param params 附加参数，JSON字符串
     * @param callable 上报成功或者失败回调接口
     */
    public void showViewReport(String elementName, String params, SingleCall callable){
        // Same merge as clickReport, sent under the view event type.
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", elementName);
            if (!PreCheck.isAnyBlank(params)) {
                Map<String, Object> paramMap = getParams(params);
                if (paramMap != null && paramMap.size() > 0) {
                    for (String key : paramMap.keySet()) {
                        object.put(key, paramMap.get(key));
                    }
                }
            }
            sdkReport("view_ltsdk", object.toString(), callable);
        } catch (Exception e) {
            MLog.e(e);
            if (callable != null) {
                callable.call(false);
            }
        }
    }



    /**
     * SDK初始化开始上报
     */
    public void initStartReport() {
        try {
            JSONObject object = new JSONObject();
            // The start time is formatted as device-local text by getDate(long).
            object.put("start_init_time", getDate(SdkConfigManager.getInstance().getInitTime()));
            object.put("language", SdkConfigManager.getInstance().getInitLanguageCode());
            object.put("element_name", "SDK初始化开始");
            sdkReport("init_ltsdk", object.toString(), null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * SDK初始化完成上报
     */
    public void initReport() {
        try {
            JSONObject object = new JSONObject();
            // Elapsed milliseconds since init. For example, an init time of 1000 and a current
            // time of 3500 give 2500.
            object.put("init_time", System.currentTimeMillis() - SdkConfigManager.getInstance().getInitTime());
            object.put("element_name", "SDK初始化完成");
            sdkReport("init_ltsdk", object.toString(), null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * SDK首次协议弹窗展示上报
     */
    public void showFirstPolicyDialogReport() {
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", "首次协议弹窗展示");
            sdkReport("view_ltsdk", object.toString(), null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * SDK充值上报
     */
    public void rechargeReport(String elementName, String params, SingleCall callable) {
        // Same merge as clickReport, sent under the recharge event type.
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", elementName);
            if (!PreCheck.isAnyBlank(params)) {
                Map<String, Object> paramMap = getParams(params);
                if (paramMap != null && paramMap.size() > 0) {
                    for (String key : paramMap.keySet()) {
                        object.put(key, paramMap.get(key));
                    }
                }
            }
            sdkReport("recharge_ltsdk", object.toString(), callable);
        } catch (Exception e) {
            MLog.e(e);
            if (callable != null) {
                callable.call(false);
            }
        }
    }


    /**
     * SDK登录完成上报
     */
    public void doSdkLoginFinishReport(String loginResult) {
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", "登录结果");
            object.put("is_auto", SdkConfigManager.getInstance().getLoginIsAuto());
            object.put("login_result", loginResult);
            object.put("channel_type", SdkConfigManager.getInstance().getLoginChannelType());
            // Channel type 0 marks a guest account verification login; any other value marks a
            // third-party login.
            if (SdkConfigManager.getInstance().getLoginChannelType() == 0) {
                object.put("login_type", "游客账号校验登录");
            } else {
                object.put("login_type", "第三方账号登录");
            }
            sdkReport("login_ltsdk", object.toString(), null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void doSdkLoginReport() {
        try {
            JSONObject object = new JSONObject();
            object.put("element_name", "登录上报");
            sdkReport("login_ltsdk", object.toString(), null);

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void doSwitchAccountChangeReport() {
        try {

            // Both users must have been recorded, otherwise nothing is sent.
            if (mBeforeSwitchUser == null
                    || mUserBean == null) {
                return;
            }
            JSONObject object = new JSONObject();
            // A null or any value other than "1" yields account_center.
            if ("1".equals(SdkConfigManager.getInstance().getSwitchFromSolo())) {
                object.put("element_name", "solo");
            } else {
                object.put("element_name", "account_center");
            }
            String sid = mUserBean.getUserId();
            String defaultSId = mUserBean.getUserId();
            if (PreCheck.isAnyBlank(sid)) {
                sid = defaultSId;
            }

            String sid_old = mBeforeSwitchUser.getUserId();
            String defaultSIdOld = mBeforeSwitchUser.getUserId();
            if (PreCheck.isAnyBlank(sid_old)) {
                sid_old = defaultSIdOld;
            }

            //bindTag：切换前的用户类型
            String bindTag = mBeforeSwitchUser.getBind();
            MLog.d("oldBindTag=" + bindTag);

            // The user before the switch counts as a guest when their bind tag is blank.
            boolean isGuestBeforeSwitch = PreCheck.isAnyBlank(bindTag);
            object.put("sid", sid);
            object.put("sid_old", sid_old);
            // A null current user id makes this equals call throw. The catch logs it and nothing
            // is sent.
            MLog.d("isGuestBeforeSwitch=" + isGuestBeforeSwitch + " , equals?=" + sid.equals(sid_old));
            //仅在切换前为游客且账号发生变化时上报
            if (isGuestBeforeSwitch && !sid.equals(sid_old)) {
                sdkReport("switch_account_ltsdk", object.toString(), null);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void doSdkIronSourceLogReport(String dataParams){
        try{
            // Keys missing from the payload become the text "null" through String.valueOf.
            Map<String,Object> params = getParams(dataParams);
            // Needs more than one key, so a single-key payload is dropped without logging.
            if(params != null && params.size() > 1){
                JSONObject object = new JSONObject();
                String logType = String.valueOf(params.get("logType"));
                String status = String.valueOf(params.get("status"));
                String adPlatform = String.valueOf(params.get("adPlatform"));
                String adType = String.valueOf(params.get("adType"));
                String place = String.valueOf(params.get("place"));
                String sid = String.valueOf(params.get("sid"));
                String extend = String.valueOf(params.get("extend"));
                int statusInt = 1;
                if(!PreCheck.isAnyBlankOrNull(status)){
                    // For example, status "2" gives 2. A non-numeric status throws
                    // NumberFormatException, which is logged, and nothing is sent.
                    statusInt = Integer.parseInt(status);
                }else{
                    MLog.e("shushu | doSdkIronSourceLogReport params status为空");
                    return;
                }
                object.put("logType", logType);
                object.put("status", statusInt);
                object.put("adPlatform", adPlatform);
                object.put("adType", adType);
                object.put("place", place);
                object.put("sid", sid);
                object.put("extend", extend);
                sdkReport("log_ltsdk", object.toString(), null);
            }
        }catch(Exception e){
            MLog.e(e);
        }
    }


    /**
     * The second argument carries the JSON payload despite its name. The callback receives the
     * plugin's result object on completion and Boolean false on error, and may be null.
     */
    @SuppressWarnings("unchecked")
    public void sdkReport(String reportType, String reportName, final SingleCall callable) {
            PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack(){
                @Override
                public void onComplete(Object target, Object... args) {
                    if(callable != null){
                        callable.call(target);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if(callable != null){
                        callable.call(false);
                    }
                }
            },"ShushuReportPlugin", "sdkReport", reportType, reportName);

    }


    //将java.lang.Object数据格式转化成Map数据格式
    private Map<String, Object> getParams(Object data) {
        try {
            if (data == null) {
                MLog.d("data 不能为空！");
                return null;
            }
            Map<String, Object> param = null;
            if (data instanceof String) {
                JSONObject json = new JSONObject((String) data);
                param = jsonToHashMap(json);
            } else if (data instanceof Map) {
                param = (Map<String, Object>) data;
            } else {
                MLog.d("data 必须为map对象或者json字符串！");
                return null;
            }
            return param;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }

    }

    //Json转成HashMap
    private Map<String, Object> jsonToHashMap(JSONObject object) throws Exception {
        // Only top-level keys are read. optString turns every value into text: 1.5 becomes "1.5",
        // and a nested object becomes its JSON text.
        Map<String, Object> data = new HashMap<String, Object>();
        Iterator<?> it = object.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            Object value = object.optString(key);
            data.put(key, value);
        }
        return data;
    }
    //获取时间 "yyyy-MM-dd HH:mm:ss.SSS" 2020-05-11 14:57:33.992
    private String getDate() {
        try {
            return DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        } catch (Exception e) {
            MLog.e(e);
        }
        // Falls back to the raw millisecond count as text when formatting fails.
        return System.currentTimeMillis() + "";
    }
    //获取时间 "yyyy-MM-dd HH:mm:ss.SSS" 2020-05-11 14:57:33.992
    private String getDate(long time) {
        try {
            // Uses the device's default locale and time zone. On failure, the raw value is
            // returned as text, for example 1500 becomes "1500".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            return format.format(cal.getTime());
        } catch (Exception e) {
            MLog.e(e);
        }
        return time + "";
    }

}
