/*
 * Pairs a String switch with a key string; the switch is not a boolean, and nothing here ties use
 * of the key to the switch's value, leaving that to callers.
 */
package com.melleria.config.entity;

public class OfficialAdConfig {
    private String openIronSourceSwitch;
    private String ironSourceKey;

    public String getOpenIronSourceSwitch() {
        return openIronSourceSwitch;
    }

    public void setOpenIronSourceSwitch(String openIronSourceSwitch) {
        this.openIronSourceSwitch = openIronSourceSwitch;
    }

    public String getIronSourceKey() {
        return ironSourceKey;
    }

    public void setIronSourceKey(String ironSourceKey) {
        this.ironSourceKey = ironSourceKey;
    }
}
