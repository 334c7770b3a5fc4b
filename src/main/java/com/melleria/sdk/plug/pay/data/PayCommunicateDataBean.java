/*
 * Mutable message passed between payment steps: an action type, status, message text, a params
 * string and an Android Bundle for structured extras.
 */
package com.melleria.sdk.plug.pay.data;

import android.os.Bundle;

/**
 * Pay message posted on MBus between the order, billing and pay classes.
 */
public class PayCommunicateDataBean {

    private String actionType;
    private String status;
    private String message;
    private String params;
    /**
     * The Bundle is stored and returned by reference, so a receiver that edits it changes the same
     * object the sender holds.
     */
    private Bundle dataBundle;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Bundle getDataBundle() {
        return dataBundle;
    }

    public void setDataBundle(Bundle dataBundle) {
        this.dataBundle = dataBundle;
    }
}
