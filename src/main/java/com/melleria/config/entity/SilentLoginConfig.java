/*
 * Holds two independent String switches, one for the SDK side and one for the game side; both are
 * stored as text and start null.
 */
package com.melleria.config.entity;

public class SilentLoginConfig {

    private String sdkSwitch;
    private String gameSwitch;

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
}
