/*
 * Resolves the SDK's starting language during startup and exposes localization queries as plugin
 * functions. On application init it registers on MBus and adds an interceptor step under index 1.
 * When that step runs, beforeInit fills mLanguageCode from online config or game info, the
 * "system" marker is swapped for the device language, and a stored last-time code overrides both.
 * The result is saved in SdkConfigManager before switchLanguage reports back to the interceptor.
 * The other exported functions delegate to the LocalLanguageUtil singleton, except
 * getLastTimeLanguageCode, which reads key-value storage itself.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.entity.LocalizationConfig;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.utils.LanguageUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.eventbus.Subscribe;
import com.pellarix.framework.eventbus.ThreadMode;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.Map;

/**
 * 名称： SeaLocalization
 * 描述： 国际化语言处理
 */
@APlug(name = "LocalizationPlugin")
public class SeaLocalization extends Plug {
    /**
     * Marker value meaning "follow the device language"; it is compared case-insensitively, so
     * "System" also matches.
     */
    private final String DEFAULT_LANGUAGE_TAG = "system";

    /**
     * Context saved by beforeInit and handed to LocalLanguageUtil by switchLanguage; it is null
     * until the interceptor step has run.
     */
    private Context mContext;
    /**
     * Language resolved at startup. It keeps its value between runs of beforeInit, so a config
     * that yields nothing leaves the previous code in place before the game-info fallback is
     * checked.
     */
    private String mLanguageCode;

    /**
     * Empty; all setup happens in initOnApplication.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initOnApplication(Application appContext) {
        MBus.getDefault().register(this);
        // The interceptor step ends through back.onComplete or back.onError, and here that happens
        // only when switchLanguage's callback fires.
        InterceptDepatch.intercept().register(1, false, (context, back) -> {
            beforeInit(context);
            // Example: a config default of "SYSTEM" becomes the device code from LanguageUtil,
            // while any other code is kept as is.
            if (DEFAULT_LANGUAGE_TAG.equalsIgnoreCase(mLanguageCode)) {
                mLanguageCode = LanguageUtil.getSdkSysLanguageCode(context);
            }
            // A non-blank code from LanguageUtil.getLastTimeLanguageCode wins over config and
            // system values; for example, config "system" with a stored "fr" gives "fr".
            String lastTimeLanguageCode = LanguageUtil.getLastTimeLanguageCode(context);
            if (!PreCheck.isAnyBlankOrNull(lastTimeLanguageCode)) {
                mLanguageCode = lastTimeLanguageCode;
            }
            // Recorded before switching, so SdkConfigManager holds the starting code even if the
            // switch fails.
            SdkConfigManager.getInstance().setInitLanguageCode(mLanguageCode);
            switchLanguage(new OptCallBack() {
                @Override
                public void onComplete(Object ret, Object... extent) {
                    // Only ret is forwarded; any extra values from the switch are dropped.
                    back.onComplete(ret);
                }

                @Override
                public void onError(Throwable error) {
                    back.onError(error);
                }
            }, mLanguageCode);
        });
    }

    /**
     * The context is stored first because switchLanguage relies on it even when config reading
     * fails.
     */
    public void beforeInit(Context context) {
        mContext = context;
        try {
            IConfig config = ConfigService.getService().getConfigInfo();
            if (config != null) {
                LocalizationConfig localizationConfig = config.getLocalizationConfig();
                if (localizationConfig != null) {
                    mLanguageCode = localizationConfig.getDefaultLanguage();
                    MLog.d("线上配置的默认语言：" + mLanguageCode);
                }
            }
        } catch (Exception e) {
            // If logging the first failure itself throws, the method returns early and skips the
            // game-info fallback.
            try {
                MLog.e(e);
            } catch (Exception ex) {
                MLog.e("SeaLocalization_beforeInit_error:", ex);
                return;
            }
        }
        try {
            // Only a null or blank code is replaced by the game's default language; errors here
            // are logged and leave mLanguageCode as it was.
            if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                mLanguageCode = ConfigService.getService().getGameInfo().getDefaultLanguage();
            }
        } catch (Exception e) {
            MLog.e("SeaLocalization_beforeInit_error:", e);
        }
    }

    /**
     * 切换语言
     *
     * @param back         操作监听
     * @param languageCode 语言code
     */
    @APlugFunc("switchLanguage")
    public void switchLanguage(OptCallBack back, String languageCode) {
        // Uses mContext from beforeInit, so calls made before the interceptor step pass a null
        // context.
        LocalLanguageUtil.getInstance().switchLanguage(back, languageCode, mContext);
    }

    /**
     * 获取国际化后台的国家列表
     *
     * @param back 操作监听
     */
    @APlugFunc("getLanguageCodeList")
    public void getLanguageCodeList(OptCallBack back) {
        LocalLanguageUtil.getInstance().getLanguageCodeList(back);
    }

    /**
     * 获取系统语言
     *
     * @return 系统语言 code
     */
    @APlugFunc("getSystemLanguage")
    public String getSystemLanguage() {
        return LocalLanguageUtil.getInstance().getSystemLanguage();
    }

    /**
     * 获取当前语言版本号
     *
     * @param languageCode 当前选择国家 code
     * @return 当前语言版本号
     */
    @APlugFunc("getCurrentVersion")
    public String getCurrentVersion(String languageCode) {
        return LocalLanguageUtil.getInstance().getCurrentVersion(languageCode);
    }

    /**
     * 获取当前语言
     *
     * @return 当前语言 code
     */
    @APlugFunc("getCurrentLanguage")
    public String getCurrentLanguage() {
        return LocalLanguageUtil.getInstance().getCurrentLanguage();
    }

    /**
     * 获取匹配的文本
     *
     * @param key key or id
     * @return 文本
     */
    @APlugFunc("getText")
    public String getLanguageText(String key) {
        return LocalLanguageUtil.getInstance().getLanguageText(key);
    }

    /**
     * 获取所有翻译文本
     *
     * @return 所有翻译文本
     */
    @APlugFunc("getTextContents")
    public Map<String, Object> getTextContents() {
        return LocalLanguageUtil.getInstance().getTextContents();
    }

    /**
     * 获取上次选择国家 code
     *
     * @return 上次选择国家 code
     */
    @APlugFunc("getLastTimeLanguageCode")
    public String getLastTimeLanguageCode() {
        // Reads key "type" from the localization_language_tags_file store directly and returns ""
        // when it is absent, whereas startup uses LanguageUtil.getLastTimeLanguageCode instead.
        return KVUtil.getKVService().getCustomizeKV("localization_language_tags_file").getString("type", "");
    }

    /**
     * 获取第一次弹出隐私协议对话框的国家 code
     *
     * @return 第一次弹出隐私协议对话框的国家 code
     */
    @APlugFunc()
    public String getFirstPrivacyLanguageCode() {
        return LocalLanguageUtil.getInstance().getFirstPrivacyLanguageCode();
    }

    /**
     * 记录第一次弹出隐私协议对话框的国家 code
     */
    @APlugFunc()
    public void setFirstPrivacyLanguageCode(String code) {
        LocalLanguageUtil.getInstance().setFirstPrivacyLanguageCode(code);
    }

    /**
     * 获取第一次弹出隐私协议对话框的国家版本
     *
     * @return 第一次弹出隐私协议对话框的国家版本
     */
    @APlugFunc()
    public String getFirstPrivacyLanguageVersion() {
        return LocalLanguageUtil.getInstance().getFirstPrivacyLanguageVersion();
    }

    /**
     * 记录第一次弹出隐私协议对话框的国家版本
     */
    @APlugFunc()
    public void setFirstPrivacyLanguageVersion(String version) {
        LocalLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(version);
    }

    /**
     * 获取第一次弹出隐私协议对话框的内容
     *
     * @return 第一次弹出隐私协议对话框的内容
     */
    @APlugFunc()
    public String getFirstPrivacyInfo() {
        return LocalLanguageUtil.getInstance().getFirstPrivacyInfo();
    }

    /**
     * 记录第一次弹出隐私协议对话框的内容
     */
    @APlugFunc()
    public void setFirstPrivacyInfo(String privacyInfo) {
        LocalLanguageUtil.getInstance().setFirstPrivacyInfo(privacyInfo);
    }

    /**
     * These lifecycle overrides are empty; the plugin acts only through its interceptor step and
     * exported functions.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Receives String events on the main thread after the MBus registration in initOnApplication,
     * but ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MBusEvent<String> event) {

    }
}
