package com.melleria.sdk.bean;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

/**
 * Share request from the game: {type, shareUrl, title, description}.
 */
public class ShareBean {

    private String type;
    private String shareUrl;
    private String title;
    private String description;

    /**
     * Returns null when the JSON cannot be parsed.
     */
    public static ShareBean parseShareBean(String json) {
        try {
            return GsonUtil.fromJson(json, ShareBean.class);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
