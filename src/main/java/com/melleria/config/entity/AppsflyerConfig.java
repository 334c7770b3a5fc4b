/*
 * Holds an auth key and a sandbox flag; the flag is a String, not a boolean, so callers must
 * interpret its text.
 */
package com.melleria.config.entity;

public class AppsflyerConfig {
    private String authKey;
    private String isSandbox;
    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getIsSandbox() {
        return isSandbox;
    }

    public void setIsSandbox(String isSandbox) {
        this.isSandbox = isSandbox;
    }
}
