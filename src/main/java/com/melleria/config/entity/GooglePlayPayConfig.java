/*
 * Holds three String settings named for an order complement count, a pay wait time and a
 * personalization switch. Nothing is parsed here, so callers must convert the count and wait time
 * themselves and handle null or non-numeric text.
 */
package com.melleria.config.entity;

public class GooglePlayPayConfig {

    private String orderComplementTimes;
    private String payWaitTime;
    private String openPersonalizationSwitch;

    public String getOrderComplementTimes() {
        return orderComplementTimes;
    }

    public void setOrderComplementTimes(String orderComplementTimes) {
        this.orderComplementTimes = orderComplementTimes;
    }

    public String getPayWaitTime() {
        return payWaitTime;
    }

    public void setPayWaitTime(String payWaitTime) {
        this.payWaitTime = payWaitTime;
    }

    public String getOpenPersonalizationSwitch() {
        return openPersonalizationSwitch;
    }

    public void setOpenPersonalizationSwitch(String openPersonalizationSwitch) {
        this.openPersonalizationSwitch = openPersonalizationSwitch;
    }
}
