/*
 * Holds four String settings: an open switch, two display flags for notices and a screen
 * orientation. None is parsed or checked; a flag keeps whatever text it was set to and is null
 * until set, so callers decide what counts as on.
 */
package com.melleria.config.entity;

public class QiyuHelperConfig {
    private String openSwitch;
    private String showNoticeBackground;
    private String showServerPushNotice;
    /**
     * Independent of GameConfig's screenOrientation, which ConfigRequest fills from manifest
     * meta-data; nothing here links the two.
     */
    private String screenOrientation;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public String getShowNoticeBackground() {
        return showNoticeBackground;
    }

    public void setShowNoticeBackground(String showNoticeBackground) {
        this.showNoticeBackground = showNoticeBackground;
    }

    public String getShowServerPushNotice() {
        return showServerPushNotice;
    }

    public void setShowServerPushNotice(String showServerPushNotice) {
        this.showServerPushNotice = showServerPushNotice;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
