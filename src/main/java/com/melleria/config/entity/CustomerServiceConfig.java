/*
 * Pairs a String on/off switch with an email address; both are stored as given, without
 * validation, and are null until set.
 */
package com.melleria.config.entity;

public class CustomerServiceConfig {
    private String openSwitch;
    private String email;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
