/*
 * Plain mutable holder for device identifiers, OS and network values, every one a String with a
 * matching getter and setter and no validation.
 */
package com.melleria.sdk.bean;

/**
 * Device info cached by SdkConfigManager for DeviceAccessPlugin.
 */
public class DeviceInfoBean {

    /**
     * Fields start null and setters store whatever they are given, so a reader sees null for any
     * value not yet set and must treat it as missing.
     */
    private String mac;
    private String serialNo;
    private String androidId;
    private String osVer;
    private String terminInfo;
    /**
     * If filled from NetUtil.getIp, an empty string means no IPv4 address was found.
     */
    private String ip;
    private String appsFlyerId;
    private String gaid;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getTerminInfo() {
        return terminInfo;
    }

    public void setTerminInfo(String terminInfo) {
        this.terminInfo = terminInfo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
