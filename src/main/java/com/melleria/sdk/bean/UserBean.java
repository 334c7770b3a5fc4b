/*
 * Mutable record of the signed-in user: game and channel ids, token, account names, and a range of
 * status, profile and session strings such as cookie, key and area. Every field is a String with a
 * plain getter and setter, and toString hands the whole object to
 * ObjectUtil.getObjectToJsonString.
 */
package com.melleria.sdk.bean;

import com.melleria.base.utils.ObjectUtil;

/**
 * Login user. Gson and ObjectUtil serialize it into KV, form params and the game's login callback,
 * so the field names are the JSON keys. userName is the server account name and username the
 * guest login name; both are kept.
 */
public class UserBean {

    /**
     * Fields start null; a default Gson such as GsonUtil's omits null fields when writing, so
     * unset values are absent from that JSON rather than written as null.
     */
    private String game;
    private String channelNo;
    private String media;
    private String status;
    private String userId;
    private String token;
    /**
     * Gson matches JSON keys case-sensitively, so "userName" and "username" fill two separate
     * fields; renaming either changes which key it reads and writes.
     */
    private String userName;
    private String username;
    /**
     * userpwd, cookie and key sit beside the display fields, so any serializer that walks every
     * field, such as a default Gson, carries them too; LoginBackBean has no namesakes for them.
     */
    private String userpwd;
    private String bind;
    private String timestamp;
    private String age;
    private String cmtBirth;
    private String priority;
    private String thirdImageUrl;
    private String abTest;
    private String memo;
    private String nickName;
    private String isGuest;
    private String channelType;
    private String cid;
    private String cookie;
    /**
     * area is a free String; nothing here limits it to particular codes.
     */
    private String area;
    private String key;

    /**
     * Overriding toString means string concatenation or logging of a UserBean, as in "user: " +
     * bean, yields that full serialized text instead of a class name and hash code.
     */
    @Override
    public String toString() {
        return ObjectUtil.getObjectToJsonString(this);
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getUsername and getUserName differ only in case; bean tools that key properties by getter
     * name see them as username and userName.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCmtBirth() {
        return cmtBirth;
    }

    public void setCmtBirth(String cmtBirth) {
        this.cmtBirth = cmtBirth;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getThirdImageUrl() {
        return thirdImageUrl;
    }

    public void setThirdImageUrl(String thirdImageUrl) {
        this.thirdImageUrl = thirdImageUrl;
    }

    public String getAbTest() {
        return abTest;
    }

    public void setAbTest(String abTest) {
        this.abTest = abTest;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
