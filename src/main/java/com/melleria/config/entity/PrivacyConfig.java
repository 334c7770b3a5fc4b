/*
 * Holds four String settings: a refuse switch, a language check value, an HTML URL and a
 * local-display switch. All are stored and returned verbatim with no defaults; unset fields are
 * null, so a caller reading a switch must treat null as its own case.
 */
package com.melleria.config.entity;

public class PrivacyConfig {
    private String refuseSwitch;
    private String checkLanguage;
    private String htmlUrl;
    private String showLocalSwitch;

    public String getShowLocalSwitch() {
        return showLocalSwitch;
    }

    public void setShowLocalSwitch(String showLocalSwitch) {
        this.showLocalSwitch = showLocalSwitch;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getRefuseSwitch() {
        return refuseSwitch;
    }

    public void setRefuseSwitch(String refuseSwitch) {
        this.refuseSwitch = refuseSwitch;
    }

    public String getCheckLanguage() {
        return checkLanguage;
    }

    public void setCheckLanguage(String checkLanguage) {
        this.checkLanguage = checkLanguage;
    }
}
