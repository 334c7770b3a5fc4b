/*
 * Builds recharge report events as JSON and hands them to ShushuLogHelper: chargeReport sends
 * through rechargeReport and noResReport through clickReport. Both stamp a millisecond trigger
 * time, decrypt the account value and keep the part before its first "%", and attach the current
 * language code and its version under params. Any exception, including one from decryption, is
 * logged and the event is dropped.
 */
package com.melleria.sdk.plug.pay;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.DesUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值数据上报辅助处理类
 */
public class PayReportHelper {

    /******************************************************单例***************************************************************/
    private static class PayReportHolder {
           /**
            * The holder class is initialized on the first getInstance call, so the single instance
            * is created lazily and the JVM's class initialization makes that thread-safe.
            */
           private final static PayReportHelper INSTANCE = new PayReportHelper();
    }

    public static PayReportHelper getInstance() {
        return PayReportHolder.INSTANCE;
    }

    private PayReportHelper() {
    }
    /******************************************************单例***************************************************************/


    public void chargeReport(String rechargeReportEvent, String leitingNo, String controlId, BillingResult billingResult, Map<String, Object> params, String extendMessage) {
        // Convenience overload that reports an empty failInfo.
        chargeReport(rechargeReportEvent, leitingNo, controlId, billingResult, params, extendMessage, "");
    }

    /**
     * 充值相关上报
     *
     * @param rechargeReportEvent
     * @param leitingNo           加密的游戏账号，解密后取第一个"%"前面的值
     * @param controlId           商品id
     * @param billingResult
     * @param params
     * @param extendMessage
     */
    public void chargeReport(String rechargeReportEvent, String leitingNo, String controlId, BillingResult billingResult, Map<String, Object> params, String extendMessage, String failInfo) {
        try {
            //上报参数
            Map<String, Object> reportDataMap = new HashMap<>();
            //时间(yyyy-MM-dd HH:mm:ss.SSS)
            String timer = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            reportDataMap.put("triggerTime", timer);
            // Falls back to the value as passed when it is blank or its decrypted form has no "%";
            // for example a decrypted "12345%abc" gives "12345".
            String targetLeitingNo = leitingNo;
            if (!PreCheck.isAnyBlankOrNull(leitingNo)) {
                //解密
                String originLeitingNo = DesUtil.decrypt(leitingNo);
                if (!PreCheck.isAnyBlank(originLeitingNo) && originLeitingNo.contains("%")) {
                    targetLeitingNo = originLeitingNo.substring(0, originLeitingNo.indexOf("%"));
                }
            }
            reportDataMap.put("leitingNo", targetLeitingNo);
            reportDataMap.put("productId", controlId);
            reportDataMap.put("extendMsg", extendMessage);
            reportDataMap.put("failInfo", failInfo);

            // A null or empty map is replaced, but a caller's non-empty map is written into
            // directly, so it gains the language and billing keys.
            if (params == null || params.size() < 1) {
                params = new HashMap<>();
            }

            String language = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
            String languageVersion = LocalizationLanguageUtil.getInstance().getCurrentVersion(language);

            //多语言
            params.put("languageCode", language);
            // 语言版本
            params.put("languageVer", languageVersion);

            // Since the response code is an int, its string form is never blank, so these two keys
            // are added whenever billingResult is non-null.
            if (billingResult != null && !PreCheck.isAnyBlank(String.valueOf(billingResult.getResponseCode()))) {
                params.put("googleBillResult", billingResult.toString());
                params.put("resultCode", billingResult.getResponseCode());
            }
            reportDataMap.put("params", params);

            String reportDataJsonString = GsonUtil.gson().toJson(reportDataMap);
            ShushuLogHelper.getInstance().rechargeReport(rechargeReportEvent, reportDataJsonString, null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 点击商品时无资源相关上报
     *
     * @param context
     * @param rechargeReportEvent
     * @param leitingNo             加密的游戏账号，解密后取第一个"%"前面的值
     * @param controlId             商品id
     */
    public void noResReport(Context context, String rechargeReportEvent, String leitingNo, String controlId) {
        try {
            //解析后的游戏账号（分割符号%前的值）
            String targetPayLeitingNo = "";
            // Unlike chargeReport, which falls back to the encrypted input, an account that cannot
            // be reduced stays an empty string here.
            if (!PreCheck.isAnyBlankOrNull(leitingNo)) {
                //解密
                String originLeitingNo = DesUtil.decrypt(leitingNo);
                if (!PreCheck.isAnyBlank(originLeitingNo) && originLeitingNo.contains("%")) {
                    targetPayLeitingNo = originLeitingNo.substring(0, originLeitingNo.indexOf("%"));
                }
            }

            //时间(yyyy-MM-dd HH:mm:ss.SSS)
            String timer = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            Map<String, Object> reportDataMap = new HashMap<>();
            //商品ID
            reportDataMap.put("productId", controlId);
            //无法解析时上报空字符串
            reportDataMap.put("leitingNo", targetPayLeitingNo);
            //触发时间
            reportDataMap.put("triggerTime", timer);
            String language = LocalizationLanguageUtil.getInstance().getCurrentLanguage();
            // A fresh params map holds only the language code and version; no billing data goes
            // with this event.
            Map<String, Object> paramsMap = new HashMap<>();
            //多语言
            paramsMap.put("languageCode", language);
            String languageVersion = LocalizationLanguageUtil.getInstance().getCurrentVersion(language);
            //语言版本
            paramsMap.put("languageVer", languageVersion);
            reportDataMap.put("params", paramsMap);
            String reportDataJsonString = GsonUtil.gson().toJson(reportDataMap);

            // Sent as a click event rather than a recharge event, through the same helper.
            ShushuLogHelper.getInstance().clickReport(rechargeReportEvent, reportDataJsonString, null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

}
