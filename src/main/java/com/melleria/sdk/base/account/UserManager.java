/*
 * Holds the current user in one shared instance and stores user records as JSON in KVUtil
 * key-value files, one for the regular user and one for the guest. saveNewUser and
 * getAutoLoginUser write and read back the regular record, while setLoginUser and getLoginUser
 * hold the in-memory copy. The logout methods blank the stored record and clear that copy.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.UserBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

public class UserManager {
    /**
     * Current in-memory user. Only setLoginUser, getLoginUser and updateBindChannels fill it, and
     * userLogout or clearGuestUserInfo reset it to null; nothing in this class writes it to
     * storage.
     */
    private UserBean mUserBean = null;

    private UserManager() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when this class is first initialized, on the first
     * getInstance call, so creation is lazy and happens once.
     */
    private static class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    public boolean isUserLogin() {
        // True only when a user object exists and both its user name and user id are non-empty, so
        // the blank object created by getLoginUser still counts as logged out.
        return !(mUserBean == null || TextUtils.isEmpty(mUserBean.getUserName()) || TextUtils.isEmpty(mUserBean.getUserId()));
    }

    public boolean isGuestUser(UserBean userBean){
        if(userBean == null)
            return false;
        // A guest flag of exactly "1" wins. Otherwise the name is compared with the stored guest
        // record, so a missing record or a null name gives false.
        if("1".equals(userBean.getIsGuest())) {
            return true;
        }else {
            UserBean gUser = loadGuestUser();
            if(gUser != null) {
                if (userBean.getUserName() != null) {
                    String uName = userBean.getUserName();
                    if(uName != null){
                        if(uName.equals(gUser.getUsername())) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }

    public void saveNewUser(UserBean uBean){
        String json = GsonUtil.toJson(uBean);
        KVUtil.getKVService().getCustomizeKV("melleria_user_info").putString("user_info", json);
    }

    public UserBean getAutoLoginUser() {
        try {
            String userInfo = KVUtil.getKVService().getCustomizeKV("melleria_user_info").getString("user_info");
            // Blank or null stored text gives null, and so does any parse exception after logging,
            // so a never-saved user and a logged-out user look the same to callers.
            if (PreCheck.isAnyBlankOrNull(userInfo)) {
                return null;
            } else {
                return GsonUtil.fromJson(userInfo, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public UserBean getLoginUser() {
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        return mUserBean;
    }

    public void setLoginUser(UserBean userBean) {
        mUserBean = userBean;
    }

    public void userLogout() {
        // Stores an empty string rather than removing the key, then drops the in-memory user;
        // getAutoLoginUser's blank check turns that empty string into null.
        KVUtil.getKVService().getCustomizeKV("melleria_user_info").putString("user_info", "");
        mUserBean = null;
    }

    public void clearGuestUserInfo(){
        KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").putString("guest_user_info", "");
        mUserBean = null;
    }

    public void saveGuestUser(UserBean userBean){
        String json = GsonUtil.toJson(userBean);
        KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").putString("guest_user_info", json);
    }

    public UserBean loadGuestUser() {
        try {
            String guestUserInfo = KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").getString("guest_user_info");
            if (PreCheck.isAnyBlankOrNull(guestUserInfo)) {
                return null;
            } else {
                return GsonUtil.fromJson(guestUserInfo, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public UserBean createRegisterInfo() {
        UserBean userBean = new UserBean();
        userBean.setGame(ConfigService.getService().getGameInfo().getGame());
        userBean.setChannelNo(ConfigService.getService().getGameInfo().getChannel());
        userBean.setMedia(ConfigService.getService().getGameInfo().getMedia());
        return userBean;
    }

    public void updateBindChannels(String channelType){
        if(mUserBean == null) {
            mUserBean = new UserBean();
        }
        String bind = mUserBean.getBind();
        // Bind is a comma-joined list: an empty bind plus "a" gives "a" and also sets channelType,
        // then "b" gives "a,b" with channelType still "a". Repeats are appended again.
        if (PreCheck.isAnyBlankOrNull(bind)) {
            mUserBean.setBind(String.valueOf(channelType));
            mUserBean.setChannelType(channelType);
        } else {
            bind = bind.concat(","+channelType);
            mUserBean.setBind(bind);
        }
    }

    /**
     * 查询指定渠道的政策同意是否已上报
     */
    public boolean isSeaPolicyAgreementReport(String channelName) {
        // Key is "policyReport_" plus the channel name, and a missing key reads as false.
        return KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getBoolean("policyReport_"+channelName, false);
    }

    /**
     * 判断首次政策弹窗标记是否存在
     */
    public boolean isSeaFirstPolicyExist(Activity activity) {
        return KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getBoolean("oversea_first_policy_is_dialog_exist", false);
    }
}
