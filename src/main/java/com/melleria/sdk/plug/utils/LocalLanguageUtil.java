/*
 * Keeps the SDK's localized text in memory and switches it on request. switchLanguage stores the
 * requested code and a weak context, then checkLanguageVersionAndInit reads the local version file
 * and fetches the online one; handleOnlineVersionData compares versions, downloads any needed
 * files on a worker thread, and hands off to initLanguages, which loads the text map and reports
 * through notifyGame. Per-language versions, and the code last loaded successfully (under "type"),
 * live in the KV store "localization_language_tags_file", while the loaded text, version map and
 * language list are shared fields. When no usable text can be found, bundled asset text in the
 * spare language is loaded instead. getLanguageCodeList and getSystemLanguage read the context, so
 * they only work after switchLanguage has run.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.sdk.plug.bean.LanguageTypeBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds one process-wide set of language state, reached through getInstance; every public method
 * reads or replaces the same fields.
 */
public class LocalLanguageUtil {

    private OptCallBack<Object> mGlobalCallback;
    /**
     * The code most recently requested through switchLanguage. It can differ from
     * mCurrentLanguageCode, which is the code whose text actually loaded. When blank,
     * checkLanguageVersionAndInit replaces it with the stored "type" or the spare code.
     */
    private String mLanguageCode = "";

    /**
     * Translation key to text. It is replaced only by a non-empty parse of a downloaded text file
     * or by the bundled spare text, so a failed switch leaves the previous language in place.
     */
    private Map<String, Object> mLanguagesMaps;
    /**
     * Base address; each relative path from LocalLanguageUrlContentUtil is appended to it without
     * a separator.
     */
    private String mConfigUrl;
    /**
     * Language code to a nested map, read here for "version", "url" and "name". It is filled from
     * the local version file, the online version response, or getLanguageCodeList.
     */
    private Map<String, Object> mLanguagesVersionMaps;
    /**
     * Rebuilt from scratch by initLanguages and handleDataForLangCode, one entry per key of
     * mLanguagesVersionMaps, or only the spare language when that map is empty.
     */
    private List<LanguageTypeBean> mLanguagesCodeList;

    /**
     * Weak, so this long-lived singleton does not keep an Activity alive. It is replaced on each
     * switchLanguage and stays null until the first call, and get() can return null once the
     * context is collected.
     */
    private WeakReference<Context> mContext;

    /**
     * 当前使用语言
     */
    private String mCurrentLanguageCode = "";
    /**
     * 语言本地版本
     */
    private String mCurrentLanguageVersion = "";

    /**
     * 首次隐私弹窗 的当前语言code
     */
    private String mFirstPrivacyLanguageCode = "";
    /**
     * 首次隐私弹窗 的当前语言version
     */
    private String mFirstPrivacyLanguageVersion = "";
    /**
     * 首次隐私弹窗 的信息
     */
    private String mFirstPrivacyInfo = "";


    /**
     * Fallback code and display name, used when nothing is stored, when no version map exists, and
     * whenever the bundled text is loaded.
     */
    private String mSpareLangCode = "en";
    private String mSpareLangName = "English";

    /**
     * Reads the language address from the domain config. Any exception there is only logged, and a
     * blank result falls back to a built-in base address, so mConfigUrl is never blank afterwards.
     */
    private LocalLanguageUtil() {
        try {
            SdkDomainConfig sdkDomainConfig = ConfigService.getService().getConfigInfo().getSdkDomainConfig();
            if (sdkDomainConfig != null) {
                mConfigUrl = sdkDomainConfig.getLanguageUrl();
            }
        } catch (Exception e) {
            MLog.e("LocalLanguageUtil_():", e);
        }

        if (PreCheck.isAnyBlank(mConfigUrl)) {
            mConfigUrl = "https://config.example/sdk";
        }
    }

    /**
     * getInstance returns the instance produced by this holder's create method.
     */
    private static final Singleton<LocalLanguageUtil> LocalLanguageUtilSingleton = new Singleton<LocalLanguageUtil>() {
        @Override
        public LocalLanguageUtil create() {
            return new LocalLanguageUtil();
        }
    };

    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtilSingleton.get();
    }


    /**
     * A null argument is ignored, so an earlier listener stays registered.
     */
    public void setGlobalListener(OptCallBack<Object> callBack) {
        if (callBack != null) {
            mGlobalCallback = callBack;
        }
    }


    //检查线上版本并更新文件
    private void checkLanguageVersionAndInit(OptCallBack<Object> switchLanguageCallback) {
        // Requires switchLanguage to have set mContext and mLanguageCode first. Every path ends in
        // initLanguages, reached either from the HTTP callback or directly from the catch below.
        MLog.d("根据语言文件检查协议版本并更新");
        try {
            final Context context = mContext.get();
            // Throwing here sends control to the catch, which goes straight to initLanguages with
            // no version text.
            if (context == null) {
                throw new NullPointerException("Activity is shutdown!");
            }

            // A blank request means: reload whatever loaded successfully last time ("type"), or
            // the spare code on first use.
            if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                mLanguageCode = KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                        .getString("type", mSpareLangCode);
            }

            //取出本地的 languageVersion
            final String content = new LocalLanguageUrlContentUtil(mContext.get(), "languageConfig").getLanguageVersionLocalContent();
            // Syncs the KV version for the requested code with the version file already on disk.
            // For example, a local file holding version "3" for "fr" stores "fr" -> "3".
            // handleOnlineVersionData then compares the online number against this stored value.
            if (!PreCheck.isAnyBlank(content)) {
                mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(content);
                Map<String, Object> languageTypeMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(mLanguageCode));
                if (languageTypeMaps != null && languageTypeMaps.size() > 0) {
                    String version = String.valueOf(languageTypeMaps.get("version"));
                    if (!PreCheck.isAnyBlank(version)) {
                        KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                                .putString(mLanguageCode, version);
                    }
                }
            }

            // The same relative path is used later as the download source of the version file, so
            // the saved file matches what was just compared.
            String languageVersionUrl = new LocalLanguageUrlContentUtil(mContext.get(), "languageConfig").getLanguageVersionUrl();
            String url = mConfigUrl + languageVersionUrl;
            // Five-second timeout on a background thread. Both outcomes go to
            // handleOnlineVersionData, and an error passes an empty result so the local files are
            // used.
            HttpManager.getInstanse().httpRequest().get()
                    .url(url).setTimeout(5).httpThreadMode(HttpThreadMode.BACKGROUND).execute(new StringCallback() {
                        @Override
                        public void onError(Throwable error) {
                            handleOnlineVersionData(context, url, content, "", switchLanguageCallback);
                        }

                        @Override
                        public void onResponse(String str, long id, double speed, double allTime) {
                            handleOnlineVersionData(context, url, content, str, switchLanguageCallback);
                        }
                    });

        } catch (Exception e) {
            MLog.e("checkLanguageVersionAndInit_error:", e);
            initLanguages("", switchLanguageCallback);
        }
    }

    /**
     * result is the raw online version file and localVersionText the local one read earlier. Any
     * exception, including a non-numeric version in parseInt, ends in initLanguages with the local
     * text.
     */
    private void handleOnlineVersionData(Context context, String url, String localVersionText, String result, OptCallBack<Object> switchLanguageCallback) {
        try {
            if (!PreCheck.isAnyBlank(result)) {
                //文件保存
                Set<String> isNeedRefkeys = new HashSet<>();
                Map<String, String> downloadMaps = new LinkedHashMap<>();

                // Expected shape: language code to an object holding at least "version" (a whole
                // number as text) and "url" (where the text file can be fetched).
                Map<String, Object> languageVersionTypeMaps = MapUtil.getInstance().getMapParams(result);

                Map<String, Object> languageTypeMaps = MapUtil.getInstance().getMapParams(languageVersionTypeMaps.get(mLanguageCode));
                if (languageTypeMaps != null && languageTypeMaps.size() > 0) {
                    String onlineVersion = String.valueOf(languageTypeMaps.get("version"));
                    String filePath = String.valueOf(languageTypeMaps.get("url"));
                    // "0" is the default when nothing is stored for this code, so any positive
                    // online version counts as newer on first use.
                    String currentVersion = "0";
                    currentVersion = KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                            .getString(mLanguageCode, currentVersion);

                    // Worked case: online "4" and stored "3" queue the text file for the version-4
                    // path plus the version file. If both are "4", only a missing text file is
                    // fetched. If online is lower, nothing is queued and the local files are used.
                    if (Integer.parseInt(onlineVersion) > Integer.parseInt(currentVersion)) {
                        // The text is queued before the version file, and a failed download stops
                        // the rest, so the version file on disk never lists a text that is missing.
                        //下载该语言文件且更新
                        String filePathCurrent = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, onlineVersion, mLanguageCode + "_text").getLanguageFilePath();
                        // Each language version gets its own path under the app's private files
                        // directory, built by LocalLanguageUrlContentUtil from code, version and
                        // file name.
                        File file = new File(context.getFilesDir().getAbsolutePath() + filePathCurrent);
                        // Key is the destination on disk and value is the source address, in the
                        // form downloadHtml expects.
                        downloadMaps.put(file.getAbsolutePath(), filePath);
                        isNeedRefkeys.add("language_" + mLanguageCode);

                        //线上配置文件的版本比本地大 ， 下载
                        String languageVersionFilePath = new LocalLanguageUrlContentUtil(mContext.get(), "languageConfig").getLanguageVersionFilePath();
                        file = new File(context.getFilesDir().getAbsolutePath() + languageVersionFilePath);
                        downloadMaps.put(file.getAbsolutePath(), url);
                        isNeedRefkeys.add("languageVersionFile");

                    } else if (Integer.parseInt(onlineVersion) == Integer.parseInt(currentVersion)) {
                        //版本没有更新，检查是否存在对应文件，不存在再下载更新本地文件
                        String filePathCurrent = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, onlineVersion, mLanguageCode + "_text").getLanguageFilePath();
                        File file = new File(context.getFilesDir().getAbsolutePath() + filePathCurrent);
                        if (!file.exists()) {
                            MLog.d("本地不存在对应语言包，需要下载对应语言文件");
                            downloadMaps.put(file.getAbsolutePath(), filePath);
                            isNeedRefkeys.add("language_" + mLanguageCode);
                        }
                    }

                    // downloadHtml is only called with a non-empty map, because it returns without
                    // invoking its callback when the map is empty.
                    if (downloadMaps.size() > 0) {
                        downloadHtml(downloadMaps, new SingleCall<Boolean>() {
                            @Override
                            public void call(Boolean res) {
                                // On a false result the KV version is left as it was, so the next
                                // switch compares against the old number and tries again.
                                if (res) {
                                    MLog.d("语言文件更新完成~");
                                    if (isNeedRefkeys.contains("languageVersionFile")) {
                                        MLog.d("language version file updated~");
                                    }
                                    // The same set entry is added in both download branches, so
                                    // this also runs when only a missing file was fetched again.
                                    if (isNeedRefkeys.contains("language_" + mLanguageCode)) {
                                        MLog.d("language file updated~" + mLanguageCode);
                                        KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                                                .putString(mLanguageCode, onlineVersion);

                                        //删除旧文件
                                        int oldVersion = Integer.parseInt(onlineVersion);
                                        for (int i = 0; i < oldVersion; i++) {
                                            MLog.d("删除旧文件 oldVersion=" + i + " , newVersion=" + onlineVersion);
                                            String fileOnlyPath = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, i + "", mLanguageCode + "_text").getLanguageFileOnlyPath();
                                            deleteDirectory(context.getFilesDir().getAbsolutePath() + fileOnlyPath);
                                        }
                                    }
                                }
                                // Runs whether or not the download succeeded. The empty text makes
                                // initLanguages read the version file from disk again, picking up
                                // a freshly saved one.
                                initLanguages("", switchLanguageCallback);
                            }
                        });
                    } else {
                        MLog.d("语言文件无需更新~");
                        // mLanguagesVersionMaps was already parsed from this same text, so
                        // initLanguages keeps it as it is.
                        initLanguages(localVersionText, switchLanguageCallback);
                    }

                } else {

                    // The online file has no entry for the requested code. initLanguages then
                    // finds no text for it and falls back.
                    MLog.d("未获取到对应语言代码文件" + mLanguageCode);
                    initLanguages("", switchLanguageCallback);
                }
            } else {
                MLog.d("获取线上文件失败，使用本地文件");
                initLanguages(localVersionText, switchLanguageCallback);
            }
        } catch (Exception e) {
            MLog.e("获取线上文件失败，使用本地文件", e);

            initLanguages(localVersionText, switchLanguageCallback);
        }
    }

    /**
     * 加载语言包
     */
    private void initLanguages(final String localVersionText, OptCallBack<Object> callable) {

        // Chooses the version map, rebuilds the language list, then loads the text for
        // mLanguageCode at its stored version. Status is "1" only when that text parses to a
        // non-empty map.
        try {
            // Three sources, checked in order: keep a map already built from the same text, parse
            // the given text, or read the version file from disk when no text was passed.
            if (!PreCheck.isAnyBlank(localVersionText) && mLanguagesVersionMaps != null && mLanguagesVersionMaps.size() > 0) {
                MLog.d("本地语言版本文件已加载");
            } else if (!PreCheck.isAnyBlank(localVersionText)) {
                //本地语言版本文件赋值
                mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(localVersionText);
            } else {
                //本地语言版本文件赋值
                final String content = new LocalLanguageUrlContentUtil(mContext.get(), "languageConfig").getLanguageVersionLocalContent();
                if (!PreCheck.isAnyBlank(content)) {
                    mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(content);
                }
            }

            // Each entry takes its display name from "name"; a missing name becomes the string
            // "null" through String.valueOf.
            mLanguagesCodeList = new ArrayList<>();

            if (mLanguagesVersionMaps != null && mLanguagesVersionMaps.size() > 0) {
                for (Object key : mLanguagesVersionMaps.keySet()) {
                    String languageCode = key.toString();
                    Map<String, Object> languageTypeMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(languageCode));

                    String languageName = String.valueOf(languageTypeMaps.get("name"));
                    LanguageTypeBean bean = new LanguageTypeBean(languageCode, languageName);
                    mLanguagesCodeList.add(bean);
                }
            } else {
                LanguageTypeBean bean = new LanguageTypeBean(mSpareLangCode, mSpareLangName);
                mLanguagesCodeList.add(bean);
            }

            // The version comes from KV, default "0", so the path read here is the one
            // handleOnlineVersionData downloaded or verified.
            String local_version_code = KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                    .getString(mLanguageCode, "0");
            String textContent = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, local_version_code, mLanguageCode + "_text").getLanguageLocalContent();
            String status;
            String msg;
            // With no text on disk, earlier text is kept if there is any; otherwise the bundled
            // spare text is loaded. The status is "2" either way.
            if (PreCheck.isAnyBlank(textContent)) {

                if (mLanguagesMaps == null || mLanguagesMaps.size() <= 0) {
                    MLog.d("多语言 | 本地数据为空，启动备用数据");
                    String spareData = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageLocalContent();

                    mLanguagesMaps = MapUtil.getInstance().getMapParams(spareData);
                    mCurrentLanguageCode = mSpareLangCode;

                    //备用文件默认值赋值
                    mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageVersion(mCurrentLanguageCode);

                    status = "2";
                    msg = "fail";
                } else {
                    MLog.e("多语言 | 本地数据为空,回归之前的数据");
                    status = "2";
                    msg = "fail";
                }

            } else {
                // On a good parse the code is saved as "type", so a later switch with a blank code
                // resumes this language.
                Map<String, Object> textMaps = MapUtil.getInstance().getMapParams(textContent);
                if (textMaps != null && !textMaps.isEmpty()) {
                    mLanguagesMaps = textMaps;
                    //本地语言版本文件赋值
                    KVUtil.getKVService().getCustomizeKV("localization_language_tags_file")
                            .putString("type", mLanguageCode);

                    mCurrentLanguageCode = mLanguageCode;
                    mCurrentLanguageVersion = local_version_code;
                    status = "1";
                    msg = "success";

                } else {
                    //解析失败
                    if (mLanguagesMaps != null && mLanguagesMaps.size() > 0) {
                        MLog.d("获取本地数据失败，保持原数据不变");
                        //确保当前版本无异常，剔除error数据
                        String fileOnlyPath = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, local_version_code, mLanguageCode + "_text").getLanguageFileOnlyPath();
                        deleteDirectory(mContext.get().getFilesDir().getAbsolutePath() + fileOnlyPath);
                    } else {
                        MLog.d("获取本地数据失败，再次尝试备用数据");

                        //剔除error数据
                        String fileOnlyPath = new LocalLanguageUrlContentUtil(mContext.get(), mLanguageCode, local_version_code, mLanguageCode + "_text").getLanguageFileOnlyPath();
                        deleteDirectory(mContext.get().getFilesDir().getAbsolutePath() + fileOnlyPath);

                        String spareData = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageLocalContent();
                        mLanguagesMaps = MapUtil.getInstance().getMapParams(spareData);

                        mCurrentLanguageCode = mSpareLangCode;

                        //备用文件默认值赋值
                        mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageVersion(mCurrentLanguageCode);
                    }

                    status = "2";
                    msg = "fail";
                }
            }

            //通知插件切换语言
            if (PlugRouter.getRouter().isSupportPlug("CSPlugin") && mContext.get() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("lan", mLanguageCode);
                PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "changeLanguage", GsonUtil.gson().toJson(map));
            }

            // data is the requested code even when spare or earlier text stayed loaded; callers
            // should check status or getCurrentLanguage.
            notifyGame(status, msg, mLanguageCode, callable);
        } catch (Exception e) {
            // Last resort: load the bundled spare text. If that also throws, the caller gets a "2"
            // with a restart message and the text map may be left as it was.
            MLog.e("初始化多语言异常！！！！！ ", e);
            String message;
            try {
                //发生异常。直接采用默认语言。再次尝试备用数据
                String spareData = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageLocalContent();
                mLanguagesMaps = MapUtil.getInstance().getMapParams(spareData);

                mCurrentLanguageCode = mSpareLangCode;

                //备用文件默认值赋值
                mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mContext.get()).getAssetsLanguageVersion(mCurrentLanguageCode);
                message = "初始化异常 采用备用文件:" + e.getMessage();
            } catch (Exception ee) {
                notifyGame("2", "Error. Please restart the application. " + e.getMessage(), mLanguageCode, callable);
                return;
            }
            notifyGame("2", message, mLanguageCode, callable);
        }
    }

    /**
     * The result goes out as JSON with status "1" for success or "2" for failure, a message, and
     * data, which is a code or a list of languages. It is sent on the UI thread, so the stored
     * context must be an Activity. If the context is gone or is not an Activity, the callback runs
     * at once on the calling thread with the same JSON.
     */
    private void notifyGame(final String status, final String message, final Object data, final OptCallBack callable) {
        // Serialized with Gson into {"status", "message", "data"}, where data is either a code
        // string or the LanguageTypeBean list.
        final Map<Object, Object> listMaps = new HashMap<>();
        listMaps.put("status", status);
        listMaps.put("message", message);
        listMaps.put("data", data);
        try {

            ((Activity) (mContext.get())).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null callback means the result is built and then dropped.
                    if (callable != null) {
                        callable.onComplete(GsonUtil.gson().toJson(listMaps));
                    }
                }
            });
        } catch (Throwable t) {

            if (callable != null) {
                callable.onComplete(GsonUtil.gson().toJson(listMaps));
            }
        }
    }

    /**
     * 切换语言
     */
    public void switchLanguage(OptCallBack<Object> callable, String languageCode, Context context) {
        // The code and context must be set before the check runs, because
        // checkLanguageVersionAndInit reads both. The result arrives later through callable.
        MLog.d("调用切换语言：" + languageCode);

        this.mLanguageCode = languageCode;
        mContext = new WeakReference<>(context);
        checkLanguageVersionAndInit(callable);
    }


    /**
     * Fetches the online version file asynchronously and reports the available languages. Before
     * switchLanguage has set a context, the path lookup throws and the catch reports only the
     * spare language with status "2".
     */
    public void getLanguageCodeList(final OptCallBack<Object> callable) {

        try {
            String languageVersionUrl = new LocalLanguageUrlContentUtil(mContext.get(), "languageConfig").getLanguageVersionUrl();
            String url = mConfigUrl + languageVersionUrl;

            HttpManager.getInstanse().httpRequest().get().Async()
                    .url(url)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Throwable error) {
                            handleDataForLangCode("", callable);
                        }

                        @Override
                        public void onResponse(String str, long id, double speed, double allTime) {
                            handleDataForLangCode(str, callable);
                        }
                    });
        } catch (Exception e) {
            MLog.e("getLanguageCodeList_error:", e);
            mLanguagesCodeList = new ArrayList<>();
            LanguageTypeBean bean = new LanguageTypeBean(mSpareLangCode, mSpareLangName);
            mLanguagesCodeList.add(bean);

            notifyGame("2", "获取线上失败，使用本地数据", mLanguagesCodeList, callable);
        }
    }

    /**
     * Also overwrites mLanguagesVersionMaps with the online content, which a later initLanguages
     * call can reuse. Status is always "1" here, even when only the spare language is listed
     * because the fetch failed.
     */
    private void handleDataForLangCode(String result, OptCallBack callable) {
        mLanguagesCodeList = new ArrayList<>();
        if (!PreCheck.isAnyBlank(result)) {
            mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(result);
            if (mLanguagesVersionMaps != null && mLanguagesVersionMaps.size() > 0) {

                for (Object key : mLanguagesVersionMaps.keySet()) {
                    String languageCode = key.toString();
                    Map<String, Object> languageTypeMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(languageCode));

                    String languageName = String.valueOf(languageTypeMaps.get("name"));
                    LanguageTypeBean bean = new LanguageTypeBean(languageCode, languageName);
                    mLanguagesCodeList.add(bean);
                }
            } else {
                LanguageTypeBean bean = new LanguageTypeBean(mSpareLangCode, mSpareLangName);
                mLanguagesCodeList.add(bean);
            }
        } else {
            MLog.d("线上语言version文件获取失败，提供备用语言选择 " + mSpareLangCode);
            LanguageTypeBean bean = new LanguageTypeBean(mSpareLangCode, mSpareLangName);
            mLanguagesCodeList.add(bean);
        }
        notifyGame("1", "success", mLanguagesCodeList, callable);
    }


    /**
     * 获取系统语言
     */
    public String getSystemLanguage() {
        // Locale to tag, for example: zh_CN and zh with no region give "zh-CN", zh_HK gives
        // "zh-HK", another Chinese region gives "zh-TW", pt_BR gives "pt-BR", pt_PT gives "pt",
        // en_US gives "en". Returns "" before switchLanguage has run or on any error.
        String unityLanguageTag = "";
        // Only a null reference is caught here; a collected context makes get() return null, which
        // throws below and leads to the empty result.
        if (mContext == null) {
            MLog.d("无法获取系统语言：上下文为空");
            return unityLanguageTag;
        }
        try {
            Locale systemLanguage = null;
            String language = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLanguage = mContext.get().getResources().getConfiguration().getLocales().get(0);
            } else {
                systemLanguage = mContext.get().getResources().getConfiguration().locale;
            }

            if (systemLanguage != null) {
                // Joins language and country, so an empty country leaves a trailing dash; "zh-" is
                // matched exactly below.
                language = systemLanguage.getLanguage() + "-" + systemLanguage.getCountry();
                if (!PreCheck.isAnyBlank(language)) {
                    language = language.toLowerCase();//统一小写 防止出现大写
                    if (language.startsWith("zh")) {//如果是中文
                        // A Simplified script on the default locale selects "zh-CN" even when the
                        // region would otherwise give "zh-TW". Below Lollipop the script is
                        // treated as empty.
                        String scriptTmp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.getDefault().getScript() : "";
                        if (language.contains("-cn") || "zh-".equals(language) || "Hans".equals(scriptTmp)) {
                            language = "zh-CN";
                        } else if (language.contains("hk")) {
                            language = "zh-HK";
                        } else if (language.contains("mo")) {
                            language = "zh-MO";
                        } else if (language.contains("sg")) {
                            language = "zh-SG";
                        } else {
                            language = "zh-TW";
                        }
                    } else {//不是中文
                        if (language.startsWith("pt")) {//如果是葡萄牙语
                            if ("pt-br".equalsIgnoreCase(language)) {
                                language = "pt-BR";
                            } else {
                                language = "pt";
                            }
                        } else {
                            // For other languages the region is dropped. For example "fr-ca" gives
                            // "fr", and "en-" gives "en".
                            String[] languageTmp = language.split("-");//如果为其他语言的话，则通过-符号分开，语言在-但前面
                            if (languageTmp != null && languageTmp.length > 0) {
                                language = languageTmp[0];
                            }
                        }
                    }
                }

                unityLanguageTag = language;
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        return unityLanguageTag;
    }

    /**
     * 获得当前语言code
     */
    public String getCurrentLanguage() {
        // The code whose text is loaded. After a failed switch this can be the spare code or an
        // earlier language rather than the one requested.
        return mCurrentLanguageCode;
    }

    /**
     * 获取当前语言版本
     *
     * @return 版本
     */
    public String getCurrentVersion(String languageCode) {
        // Returns the version of whatever text is loaded, the same value for any argument. Bundled
        // spare text takes its version from the assets.
        return mCurrentLanguageVersion;
    }

    /**
     * 获取当前语言文本数据
     */
    public Map<String, Object> getTextContents() {
        // Returns the live map field itself, so changes made by a caller affect getLanguageText.
        return mLanguagesMaps;
    }

    /**
     * 读取对应语言文字
     */
    public String getLanguageText(String key) {
        // Both an empty store and a missing key give "". Non-string values are turned into text
        // with String.valueOf.
        if (mLanguagesMaps == null || mLanguagesMaps.isEmpty()) {
            MLog.d("语言信息为空");
            return "";
        }

        if (mLanguagesMaps.get(key) == null) {
            MLog.d("无对应翻译");
            return "";
        }

        return String.valueOf(mLanguagesMaps.get(key));
    }


    /**
     * 首次隐私弹窗 的当前语言code
     */
    public String getFirstPrivacyLanguageCode() {
        // The three privacy-dialog values are plain fields set and read by callers; no other
        // method in this class touches them.
        return mFirstPrivacyLanguageCode;
    }

    /**
     * 首次隐私弹窗 的当前语言code
     */
    public void setFirstPrivacyLanguageCode(String firstPrivacyLanguageCode) {
        mFirstPrivacyLanguageCode = firstPrivacyLanguageCode;
    }


    /**
     * 首次隐私弹窗 的当前语言version
     */
    public String getFirstPrivacyLanguageVersion() {
        return mFirstPrivacyLanguageVersion;
    }

    /**
     * 首次隐私弹窗 的当前语言version
     */
    public void setFirstPrivacyLanguageVersion(String firstPrivacyLanguageVersion) {
        mFirstPrivacyLanguageVersion = firstPrivacyLanguageVersion;
    }

    /**
     * 首次隐私弹窗 的信息
     */
    public String getFirstPrivacyInfo() {
        return mFirstPrivacyInfo;
    }

    /**
     * 首次隐私弹窗 的信息
     */
    public void setFirstPrivacyInfo(String firstPrivacyInfo) {
        mFirstPrivacyInfo = firstPrivacyInfo;
    }


    /**
     * 下载文件保存到本地指定路径下
     */
    private void downloadHtml(final Map<String, String> fileMap, final SingleCall<Boolean> call) {
        // Runs the entries in map order on one new thread and reports a single result through
        // call. An empty or null map returns at once without calling call.
        if (fileMap == null || fileMap.size() < 1) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failure reported through onError removes the partial file, so a download
                // counts as done only when its file is there. A failed or thrown download stops
                // the loop, leaving later entries unfetched, and reports false.
                boolean flag = false;//用来当下载完成后 通知更改状态
                for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                    try {
                        final File file = new File(entry.getKey());
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }


                        // Sync makes execute block until the transfer ends, so the existence check
                        // right after it reflects this download.
                        HttpManager.getInstanse().httpRequest().url(entry.getValue())
                                .addHeader("Content-Type", "application/octet-stream")
                                .downloadFile()
                                .setConnectTimeout(30)
                                .saveFilePath(file.getParentFile() + "")
                                .setSaveFileName(file.getName())
                                .Sync()
                                .execute(new FileCallback() {
                                    @Override
                                    public void onError(Throwable error) {
                                        deleteSingleFile(file.getAbsolutePath());
                                    }

                                    @Override
                                    public void onProgress(int progress, long id, boolean isDone) {

                                    }

                                    @Override
                                    public void onResponse(File file, long id, double speed, double allTime) {
                                        MLog.d(file.getName() + "：下载成功");
                                    }
                                });
                        flag = file.exists();
                        if (!flag) {
                            break;
                        }
                    } catch (Exception e) {
                        MLog.d(entry.getValue() + "：下载失败");
                        flag = false;
                        break;
                    }
                }
                if (call != null) {
                    call.call(flag);
                }

            }
        }).start();


    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath) {
        // Returns false for a missing path or a directory, leaving either one untouched.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String filePath) {
        // Deletes contents depth first and stops at the first child that cannot be removed. The
        // directory itself is removed only when all of its children were.
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Entries that are neither files nor directories are skipped and do not change flag.
        for (File file : files) {
            // 删除子文件
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }


}
