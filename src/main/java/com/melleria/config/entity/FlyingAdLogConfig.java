/*
 * Holds a String switch, a secret key and a URL, each with a plain getter and setter; the class
 * neither parses the switch nor checks the URL, and every field is null until set.
 */
package com.melleria.config.entity;

public class FlyingAdLogConfig {
    private String openSwitch;
    private String secretKey;
    private String ironsourceUrl;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getIronsourceUrl() {
        return ironsourceUrl;
    }

    public void setIronsourceUrl(String ironsourceUrl) {
        this.ironsourceUrl = ironsourceUrl;
    }

}
