/*
 * Sends a birth value for a user to a report URL with retries, and keeps a list of failed report
 * data in a key-value file for later resending. report starts doReport with a retry budget. Each
 * response or network error either finishes by calling the caller's callback with a status text,
 * or issues the same POST again with one retry fewer. getAddBirthReportParams builds the signed
 * parameters for such a request. saveFailData, getFailData and cleanFailData share one stored JSON
 * list of strings under a single key.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddBirthReportUtils {

    private AddBirthReportUtils() {
    }

    public static AddBirthReportUtils getInstance() {
        return AddBirthReportUtilHolder.INSTANCE;
    }


    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final String SAVE_FAIL_DATA_KEY = "fail_report_data";
    /**
     * Retry budget. Attempts run with times 3, 2, 1 and 0, and only a failure at 0 reports "fail 3
     * times", so at most four requests are sent.
     */
    private static int TIMES_PUSH = 3;

    public void report(String url, Map<String, String> params, SingleCall<String> call) {

        doReport(url, params, TIMES_PUSH, call);
    }

    /**
     * Network errors and any status other than "1" or "70013" trigger a retry. An empty body
     * reports "fail" at once with no retry, and so does a body that fails to parse or is a JSON
     * null.
     */
    private void doReport(String url, Map<String, String> params, int times, SingleCall<String> callable) {

        // A retry is sent straight from this callback with no delay between attempts.
        HttpManager.getInstanse().httpRequest().post().Async().url(url).addParams(params).execute(new StringCallback() {
            @Override
            public void onError(Throwable throwable) {
                MLog.e("AddBirthReportUtils | addBirth report _ onError: ", throwable);

                // times below 1 means the budget is spent, so the caller is told of the failure
                // instead of another request being made.
                if (times < 1) {
                    if (callable != null) {
                        callable.call("fail 3 times");
                    }
                    return;
                }
                doReport(url, params, times - 1, callable);
            }

            @Override
            public void onResponse(String response, long code, double speed, double progress) {
                if (PreCheck.isAnyBlank(response)) {
                    MLog.d("AddBirthReportUtils | addBirth report result is null ! ");

                    if (callable != null) {
                        callable.call("fail");
                    }
                    return;
                }

                try {
                    // Gson's untyped Map parsing is used, so status is compared as the string form
                    // of whatever value the server sent.
                    Map<String, Object> map = GsonUtil.gson().fromJson(response, Map.class);
                    String result = String.valueOf(map.get("status"));
                    if ("1".equals(result)) {
                        if (callable != null) {
                            callable.call("success");
                        }

                    } else {

                        // 70013 is treated as success because the record already exists, so it
                        // ends the retries just as "1" does.
                        if ("70013".equals(result)) {
                            MLog.d("addBirth report success " + result);

                            if (callable != null) {
                                callable.call("record is exist , success ");
                            }
                        } else {
                            if (times < 1) {
                                if (callable != null) {
                                    callable.call("fail 3 times");
                                }
                                MLog.d("addBirth report fail " + times);
                                return;
                            }
                            // Other statuses retry with the same parameters, so a status that
                            // keeps being rejected uses the whole budget.
                            doReport(url, params, times - 1, callable);
                        }

                    }
                } catch (Exception e) {
                    MLog.e("AddBirthReportUtils | doReport_onResponse: ", e);
                    if (callable != null) {
                        callable.call("fail");
                    }
                }
            }
        });
    }


    /**
     * Returns username, birth and a lowercase MD5 sign of username plus birth plus the vendor
     * name. For example, user "abc" with birth "1990" is signed as md5 of "abc1990" followed by
     * the vendor name. A null userBean signs with an empty username. Any exception yields null
     * instead of a partial map.
     */
    public static Map<String, String> getAddBirthReportParams(Context context, String birth, UserBean userBean) {

        try {

            Map<String, String> map = new HashMap<>();
            String username = "";
            if (userBean != null) {
                username = userBean.getUserName();
            }
            // sign = md5(username + birth + vendor), lower case
            String sign = MD5Util.getMd5(username + birth + AesUtil.getVendorName());
            map.put("username", username);
            map.put("birth", birth);
            // Lowercasing is skipped for a blank digest, which is stored as returned.
            if (!PreCheck.isAnyBlank(sign)) {
                sign = sign.toLowerCase();
            }

            map.put("sign", sign);

            return map;

        } catch (Exception e) {
            MLog.e("AddBirthReportUtil_getAddBirthReportParams_error:", e);

            return null;
        }
    }


    /**
     * Reads the stored list, appends data and writes the whole list back as JSON. Blank data is
     * ignored, and duplicates are kept. If reading or writing throws, the stored list stays as it
     * was and the entry is not saved.
     */
    public void saveFailData(String data) {

        if (PreCheck.isAnyBlank(data)) {
            return;
        }
        List<String> saveList = null;
        try {
            String result = KVUtil.getKVService().getCustomizeKV("oversea_birth_year_choose_file")
                    .getString(SAVE_FAIL_DATA_KEY, "");
            if (!PreCheck.isAnyBlank(result)) {
                saveList = GsonUtil.gson().fromJson(result, new TypeToken<List<String>>() {
                }.getType());
            }
            if (saveList == null) {
                saveList = new ArrayList<>();
            }
            saveList.add(data);
            String dataResult = GsonUtil.gson().toJson(saveList);
            KVUtil.getKVService().getCustomizeKV("oversea_birth_year_choose_file")
                    .putString(SAVE_FAIL_DATA_KEY, dataResult);

        } catch (Exception e) {
            MLog.e(e);
            MLog.e("AddBirthReportUtils_saveFailData_error:", e);
        }

    }

    /**
     * Returns null when nothing is stored or when parsing fails, and otherwise the stored list in
     * insertion order.
     */
    public List<String> getFailData(Context context) {

        List<String> result = null;

        try {
            String resultString = KVUtil.getKVService().getCustomizeKV("oversea_birth_year_choose_file")
                    .getString(SAVE_FAIL_DATA_KEY, "");
            if (!PreCheck.isAnyBlank(resultString)) {
                result = GsonUtil.gson().fromJson(resultString, new TypeToken<List<String>>() {
                }.getType());
            }

        } catch (Exception e) {
            MLog.e("AddBirthReportUtils_getFailData_error:", e);

        }

        return result;
    }


    public void cleanFailData() {
        // An empty string is what getFailData and saveFailData treat as "nothing stored", so this
        // resets the list.
        KVUtil.getKVService().getCustomizeKV("oversea_birth_year_choose_file").putString(SAVE_FAIL_DATA_KEY, "");
    }

    /**
     * The holder class makes the instance get created on first getInstance call, with thread-safe
     * initialization from the class loader.
     */
    private static class AddBirthReportUtilHolder {
        private static final AddBirthReportUtils INSTANCE = new AddBirthReportUtils();
    }


}
