package com.melleria.sdk.bean;

/**
 * Global notice posted on MBus; cType names the kind, data holds its JSON.
 */
public class GlobalNotifyBean {

    private String cType;
    private String data;

    public void setcType(String cType) {
        this.cType = cType;
    }

    public void setData(String data) {
        this.data = data;
    }
}
