/*
 * Holds the cloud translation settings as three mutable strings with plain getters and setters;
 * nothing here validates or converts them.
 */
package com.melleria.config.entity;

/**
 * The translation switch, service URL and secret id, all plain strings.
 */
public class CloudTranslateConfig {

    /**
     * The switch is text, so readers compare its string value; null means it was never set.
     */
    private String openSwitch;
    private String url;
    private String secretId;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }
}
