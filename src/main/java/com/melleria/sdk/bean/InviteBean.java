/*
 * Holds the title, description, app link and preview image URL of an invite, and builds one from a
 * JSON string.
 */
package com.melleria.sdk.bean;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

public class InviteBean {
    private String title;
    private String description;
    private String appLinkUrl;
    private String previewImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public static InviteBean parseInviteBean(String inviteStr){
        InviteBean inviteBean = null;
        try{
            // Any exception from parsing is logged and the method returns null, so callers must
            // check for null. A successful parse returns whatever GsonUtil builds, with fields
            // missing from the JSON left null.
            inviteBean = GsonUtil.fromJson(inviteStr,InviteBean.class);
        }catch (Exception e){
            MLog.e(e);
        }
        return inviteBean;
    }
}
