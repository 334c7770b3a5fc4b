/*
 * Reports privacy consent, refusal in the first dialog and withdrawal as click events through
 * ShushuLogHelper. Failed agree and withdraw payloads are queued for a later resend. Queued
 * payloads are stored as JSON string lists in the "oversea_policy_tags_file" store, under
 * "fail_report_data" for agree and "fail_report_withdraw_data" for withdraw. reportFailSeaPolicy
 * reads a list back and removes each payload that resends successfully. The refusal and withdrawal
 * paths finish the activity and exit the process from the report callback, or at once if building
 * the report throws.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.ObjectUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.utils.LocalizationLanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportPolicyUtil {

    /**
     * These values pick which stored queue is used. Any other type string reads or writes neither
     * queue.
     */
    static public final String TYPE_AGREE = "agree";
    static public final String TYPE_WITHDRAW = "withdraw";

    public static ReportPolicyUtil getInstance() {
        return ReportPolicyUtilHolder.INSTANCE;
    }

    private ReportPolicyUtil() {
    }

    /**
     * The holder class creates the single instance on the first getInstance call, relying on the
     * JVM's thread-safe class initialisation.
     */
    private static class ReportPolicyUtilHolder {
        private static final ReportPolicyUtil INSTANCE = new ReportPolicyUtil();
    }

    /**
     * The payload nests updateTime, SDK version and account under "params". The protocol text,
     * language code and version come from the first-privacy dialog when isFirstPrivacy is true,
     * and from the current language otherwise.
     */
    public void reportSeaPolicy(final String sid, boolean isFirstPrivacy) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            String times = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            paramsMap.put("updateTime", times);
            paramsMap.put("version", ConfigService.getService().getGameInfo().getSdkVer());
            paramsMap.put("account", sid);

            Map<String, Object> map = new HashMap<>();
            map.put("params", paramsMap);

            if (isFirstPrivacy) {
                map.put("protocolText", LocalizationLanguageUtil.getInstance().getFirstPrivacyInfo());
                map.put("languageCode", LocalizationLanguageUtil.getInstance().getFirstPrivacyLanguageCode());
                map.put("languageVer", LocalizationLanguageUtil.getInstance().getFirstPrivacyLanguageVersion());
            } else {
                map.put("protocolText", SeaResUtil.getString("lt_privacy_common_read_protocol"));
                map.put("languageCode", LocalizationLanguageUtil.getInstance().getCurrentLanguage());
                map.put("languageVer", LocalizationLanguageUtil.getInstance().getCurrentVersion(""));
            }

            final String data = ObjectUtil.toJson(map);
            ShushuLogHelper.getInstance().clickReport("同意相关政策", data, new SingleCall<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // A false result queues the exact JSON sent, so the resend carries the
                    // original timestamp.
                    if (aBoolean) {
                        MLog.d("同意相关政策 report success " + sid);
                    } else {
                        //存储为需要重发的数据
                        saveFailReportPolicyData(ReportPolicyUtil.TYPE_AGREE, data);
                    }
                    // Marks policyReport_<sid> as true whether or not the send succeeded; a failed
                    // payload is queued instead.
                    KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putBoolean("policyReport_" + sid, true);
                }
            });
        } catch (Exception ex) {
            MLog.e("ReportPolicyUtil_reportSeaPolicy:", ex);
        }
    }

    public void reportDisagreeFirstPolicy(final Activity activity) {
        try {
            Map<String, Object> map = new HashMap<>();
            String times = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            map.put("time", times);

            map.put("protocolText", LocalizationLanguageUtil.getInstance().getFirstPrivacyInfo());
            map.put("languageCode", LocalizationLanguageUtil.getInstance().getFirstPrivacyLanguageCode());
            map.put("languageVer", LocalizationLanguageUtil.getInstance().getFirstPrivacyLanguageVersion());

            final String data = ObjectUtil.toJson(map);

            // The activity is finished before reporting. The process exits only from the callback
            // or from the catch block.
            activity.finish();

            ShushuLogHelper.getInstance().clickReport("首次弹窗不同意相关政策", data, new SingleCall<Object>() {
                @Override
                public void call(Object aBoolean) {
                    activity.finish();
                    System.exit(0);
                }
            });
        } catch (Exception ex) {
            MLog.e("SeaPolicyProtocolsDialog_reportDisagreeFirstPolicy_error:", ex);
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * The action string doubles as the event name. Only "取消授权并退出" queues a failed payload; any
     * other action simply exits once the callback runs.
     */
    public void reportDisagreeSeaPolicy(final String sid, final Activity activity, final String action) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            String times = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            paramsMap.put("updateTime", times);
            paramsMap.put("version", ConfigService.getService().getGameInfo().getSdkVer());
            paramsMap.put("account", sid);

            Map<String, Object> map = new HashMap<>();
            map.put("params", paramsMap);
            final String data = ObjectUtil.toJson(map);

            if ("取消授权并退出".equals(action)) {
                ShushuLogHelper.getInstance().clickReport(action, data, new SingleCall<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            MLog.d("上报Withdraw成功");
                        } else {
                            MLog.d("上报Withdraw失败");
                            //存储为需要重发的数据
                            saveFailReportPolicyData(ReportPolicyUtil.TYPE_WITHDRAW, data);
                        }
                        activity.finish();
                        System.exit(0);
                    }
                });
            } else {
                ShushuLogHelper.getInstance().clickReport(action, data, new SingleCall<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        activity.finish();
                        System.exit(0);
                    }
                });
            }

        } catch (Exception ex) {
            MLog.e("ReportPolicyUtil_reportDisagreeSeaPolicy:", ex);
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * 上报上次失败的Profile
     */
    public void reportFailSeaPolicy(final String type) {
        // Resends each stored payload separately and skips blank entries. On success the payload
        // is removed from the list, and the stored list is rewritten, or cleared once it is empty.
        try {
            // All callbacks share this one list. Each success removes its payload and rewrites the
            // remaining list, so unsent entries stay stored. With stored [A, B], a success for A
            // stores [B], and a later success for B clears the key.
            final List<String> datas = getFailReportPolicyData(type);
            if (datas == null || datas.isEmpty()) {
                return;
            }
            for (int i = 0; i < datas.size(); i++) {
                final String param = datas.get(i);
                if (PreCheck.isAnyBlank(param)) {
                    continue;
                }

                // A type other than the two constants sends nothing.
                if (ReportPolicyUtil.TYPE_AGREE.equals(type)) {
                    ShushuLogHelper.getInstance().clickReport("同意相关政策", param, new SingleCall<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                // remove drops the first equal string, so duplicate payloads are
                                // cleared one per successful resend.
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    cleanFailReportData(type);
                                } else {
                                    KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_data", GsonUtil.gson().toJson(datas));
                                }
                            }
                        }
                    });
                } else if (ReportPolicyUtil.TYPE_WITHDRAW.equals(type)) {
                    ShushuLogHelper.getInstance().clickReport("取消授权并退出", param, new SingleCall<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    cleanFailReportData(type);
                                } else {
                                    KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_withdraw_data", GsonUtil.gson().toJson(datas));
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            MLog.e("ReportPolicyUtil_reportFailSeaPolicy:", ex);
        }
    }

    /**
     * Appends data to the queue stored for type. For example, stored ["A"] plus "B" becomes
     * ["A","B"]. Blank data is ignored, and an unknown type builds a list but writes nothing.
     */
    private void saveFailReportPolicyData(String type, String data) {
        if (PreCheck.isAnyBlank(data)) {
            return;
        }

        try {
            String sps = "";

            List<String> list = null;
            if (ReportPolicyUtil.TYPE_AGREE.equals(type)) {
                sps = KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getString("fail_report_data", "");
            } else if (ReportPolicyUtil.TYPE_WITHDRAW.equals(type)) {
                sps = KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getString("fail_report_withdraw_data", "");
            }
            if (!PreCheck.isAnyBlank(data) && !PreCheck.isAnyBlank(sps)) {
                list = GsonUtil.gson().fromJson(sps, new TypeToken<List<String>>() {
                }.getType());
            }
            // The list is null when nothing is stored yet, when the type is unknown, or when Gson
            // parsed nothing, so a fresh list starts.
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(data);

            String listJson = GsonUtil.gson().toJson(list);
            if (ReportPolicyUtil.TYPE_AGREE.equals(type)) {
                KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_data", listJson);
            } else if (ReportPolicyUtil.TYPE_WITHDRAW.equals(type)) {
                KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_withdraw_data", listJson);
            }
        } catch (Exception ex) {
            MLog.e("ReportPolicyUtil_saveFailReportPolicyData:", ex);
        }
    }

    /**
     * Returns null for an unknown type, an empty store or a parse failure, and the caller treats
     * null as nothing to resend.
     */
    private List<String> getFailReportPolicyData(String type) {
        List<String> list = null;

        try {
            String sps = "";
            if (ReportPolicyUtil.TYPE_AGREE.equals(type)) {
                sps = KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getString("fail_report_data", "");
            } else if (ReportPolicyUtil.TYPE_WITHDRAW.equals(type)) {
                sps = KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getString("fail_report_withdraw_data", "");
            }

            if (!PreCheck.isAnyBlank(sps)) {
                list = GsonUtil.gson().fromJson(sps, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception ex) {
            MLog.e("ReportPolicyUtil_getFailReportPolicyData:", ex);
        }
        return list;
    }

    /**
     * Clears the queue by storing an empty string, which getFailReportPolicyData reads as no data.
     */
    private void cleanFailReportData(String type) {
        if (ReportPolicyUtil.TYPE_AGREE.equals(type)) {
            KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_data", "");
        } else if (ReportPolicyUtil.TYPE_WITHDRAW.equals(type)) {
            KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").putString("fail_report_withdraw_data", "");
        }
    }

}
