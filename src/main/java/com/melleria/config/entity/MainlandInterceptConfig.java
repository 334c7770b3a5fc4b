/*
 * Holds an SDK switch, a game switch and a URL as plain Strings, each null until set; the two
 * switches are separate fields, so either side can be on without the other.
 */
package com.melleria.config.entity;

public class MainlandInterceptConfig {
    private String sdkSwitch;//sdk拦截开关
    private String gameSwitch;//游戏拦截开关
    private String url;//拦截连接

    public String getSdkSwitch() {
        return sdkSwitch;
    }

    public void setSdkSwitch(String sdkSwitch) {
        this.sdkSwitch = sdkSwitch;
    }

    public String getGameSwitch() {
        return gameSwitch;
    }

    public void setGameSwitch(String gameSwitch) {
        this.gameSwitch = gameSwitch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
