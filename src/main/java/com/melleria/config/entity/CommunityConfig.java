/*
 * Holds one String switch, stored and returned as is, null until set.
 */
package com.melleria.config.entity;

public class CommunityConfig {
    private String openSwitch;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }
}
