/*
 * Keeps the overseas SDK's session state in one shared instance. That state is the login user,
 * login channel and mode, init time and language, switch-account flag, policy-dialog flag, device
 * info and a cached advertising id. It also reads the customer-service and mainland-intercept
 * settings from ConfigService. When a setting is missing or blank, or reading it throws, it falls
 * back to OverseaBaseConstant defaults. Most getters just return whatever the last setter stored,
 * or the field's starting value.
 */
package com.melleria.sdk.global;

import android.content.Context;

import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.config.entity.MainlandInterceptConfig;
import com.melleria.sdk.bean.DeviceInfoBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.utils.AdvertisingIdUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

public class SdkConfigManager {

    /**
     * Stays 0 until setInitTime is called. The time unit is whatever the caller passes in.
     */
    private long mInitTimeL = 0;
    private int mLoginChannelType;
    private String mLoginIsAuto = "";
    private String mSwitchFromSolo = "";
    private boolean mIsShowSeaPolicy = false;
    private String mInitLanguageCode;
    /**
     * Static, unlike the other fields, so it belongs to the class rather than the instance.
     */
    private static UserBean mUserBean;
    /**
     * Starts empty, and getGaidSync treats a blank value as not yet fetched.
     */
    private String mGaid = "";
    private DeviceInfoBean mDeviceInfoBean;

    //持有者
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager sInstance = new SdkConfigManager();
    }


    /**
     * 获取单例
     */
    public static SdkConfigManager getInstance() {
        // Created on the first call, when the holder class loads; class loading makes it one
        // instance for every thread.
        return SdkConfigManagerHolder.sInstance;
    }


    public boolean isSupportCustomerService() {
        try {
            CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
            // A missing config, or a null or blank open switch, counts as "1", so customer service
            // is on by default. Only a non-blank switch other than "1", such as "0", turns it off.
            return "1".equals(((customerServiceConfig == null || PreCheck.isAnyBlankOrNull(customerServiceConfig.getOpenSwitch())) ? "1" : customerServiceConfig.getOpenSwitch()));
        } catch (Exception e) {
            MLog.e(e);
        }
        // Reached only after an exception, so a config read failure also leaves customer service
        // on.
        return true;
    }

    public String getHelperEmail() {
        try {
            CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
            if (customerServiceConfig != null) {
                String email = customerServiceConfig.getEmail();
                // A null or blank email falls back to the default address; a null config skips
                // down to the same default.
                return PreCheck.isAnyBlankOrNull(email) ? OverseaBaseConstant.OVERSEA_DEFAULT_HELPER_EMAIL : email;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return OverseaBaseConstant.OVERSEA_DEFAULT_HELPER_EMAIL;
    }


    /**
     * 获取大陆检测地址
     */
    public String getMainlandCheckUrl() {
        try {
            IConfig configInfo = ConfigService.getService().getConfigInfo();
            if (configInfo != null) {
                MainlandInterceptConfig mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
                if (mainlandInterceptConfig != null) {
                    String url = mainlandInterceptConfig.getUrl();
                    if (!PreCheck.isAnyBlankOrNull(url) && url.contains("http")) {
                        return url;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e("SdkConfigManager_getMainlandCheckUrl:", e);
        }
        return OverseaBaseConstant.AREA_CHECK_URL;
    }


    /**
     * 同步获取gaid
     */
    public String getGaidSync() {
        // Runs the lookup only while no id is cached. A blank result is not kept, so the next call
        // tries the lookup again.
        if (PreCheck.isAnyBlankOrNull(mGaid)) {
            mGaid = AdvertisingIdUtil.getInstance().getGaidSync();
        }
        return mGaid;
    }

    /**
     * 异步获取gaid
     */
    public void getGaidAsync(Context context, SingleCall<String> callable) {
        // Starts a new lookup every time, even when an id is cached. It passes the application
        // context instead of the caller's.
        AdvertisingIdUtil.getInstance().getGaidAsync(context.getApplicationContext(), new SingleCall<String>() {
            @Override
            public void call(String s) {
                // Stored before the callback runs, so a later getGaidSync returns this value
                // without a new lookup unless it is blank. A null callable is allowed and just
                // skips the call.
                mGaid = s;
                if (callable != null) {
                    callable.call(s);
                }
            }
        });
    }


    /**
     * 设置登录后获取的用户信息
     */
    public void setLoginUserBean(UserBean userBean) {
        // Passing null clears the user, and the next getLoginUserBean then creates an empty one.
        mUserBean = userBean;
    }

    /**
     * 获取用户信息
     */
    public UserBean getLoginUserBean() {
        // Creates an empty UserBean if none is set and keeps it, so this never returns null and
        // repeated calls return the same object.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        return mUserBean;
    }

    /**
     * 获取初始化的耗时
     */
    public long getInitTime() {
        return mInitTimeL;
    }

    /**
     * 设置初始化耗时
     */
    public void setInitTime(long initTime) {
        this.mInitTimeL = initTime;
    }

    /**
     * 获取 是否静默登录
     */
    public String getLoginIsAuto() {
        return mLoginIsAuto;
    }

    /**
     * 设置 是否静默登录
     */
    public void setLoginIsAuto(String loginIsAuto) {
        mLoginIsAuto = loginIsAuto;
    }


    /**
     * 获取 用户登录的方式
     */
    public int getLoginChannelType() {
        // Returns 0 until set, which equals OverseaBaseConstant.LOGIN_TYPE_GUEST.
        return mLoginChannelType;
    }

    /**
     * 设置 用户登录的方式
     */
    public void setLoginChannelType(int loginChannelType) {
        this.mLoginChannelType = loginChannelType;
    }

    /**
     * 获取 初始化时的语种
     */
    public String getInitLanguageCode() {
        // Null until setInitLanguageCode is called, because the field has no initializer.
        return mInitLanguageCode;
    }

    /**
     * 设置 初始化时的语种
     */
    public void setInitLanguageCode(String initLanguageCode) {
        this.mInitLanguageCode = initLanguageCode;
    }

    /**
     * 获取 是否是切换账号
     */
    public String getSwitchFromSolo() {
        return mSwitchFromSolo;
    }

    /**
     * 设置 是否是切换账号
     */
    public void setSwitchFromSolo(String switchFromSolo) {
        this.mSwitchFromSolo = switchFromSolo;
    }

    /**
     * 获取 是否在显示海外隐私协议
     */
    public boolean isThisTimeShowSeaPolicy() {
        // False until setThisTimeShowSeaPolicy(true) is called.
        return mIsShowSeaPolicy;
    }

    /**
     * 设置 是否在显示海外隐私协议
     */
    public void setThisTimeShowSeaPolicy(boolean showSeaPolicy) {
        this.mIsShowSeaPolicy = showSeaPolicy;
    }


    /**
     * 设置设备信息
     */
    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.mDeviceInfoBean = deviceInfoBean;
    }

    /**
     * 得到设备信息
     */
    public DeviceInfoBean getDeviceInfoBean() {
        // Null until setDeviceInfoBean is called.
        return mDeviceInfoBean;
    }

}
