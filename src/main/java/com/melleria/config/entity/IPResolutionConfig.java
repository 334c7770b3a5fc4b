/*
 * Holds the IP-to-region lookup settings as three mutable strings with plain accessors and no
 * validation.
 */
package com.melleria.config.entity;

/**
 * The IP-region switch, service URL and signing key, all plain strings.
 */
public class IPResolutionConfig {

    private String openSwitch;
    private String url;
    /**
     * Like the other two fields, key stays null until a setter or deserializer fills it.
     */
    private String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
