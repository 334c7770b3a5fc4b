/*
 * Holds the game identity that ConfigRequest.getGameInfo reads from the app's manifest meta-data
 * and caches. In ConfigRequest.init, game picks the local directory and URL path and channel fills
 * the channel file name, so game 1001 with channel 12 gives config/game/1001/ and 12_config.json.
 */
package com.melleria.config.entity;

public class GameConfig {

    private String screenOrientation;
    /**
     * getGameInfo does not set media, so it stays null in the object that method builds.
     */
    private String media;
    private String sdkVer;
    private String channel;
    private String channels;
    private String game;
    private String gameName;
    private String mainactivity;
    /**
     * The only field getGameInfo may leave null; game, channel and screenOrientation fall back to
     * getInt text, and the other fields must be non-empty for the object to be built.
     */
    private String defaultLanguage;

    public String getMainactivity() {
        return mainactivity;
    }

    public void setMainactivity(String mainactivity) {
        this.mainactivity = mainactivity;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
