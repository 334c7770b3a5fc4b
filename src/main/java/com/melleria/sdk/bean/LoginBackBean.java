/*
 * Carries the login or logout outcome handed to the game as a mutable bean whose fields are all
 * Strings. objToStr turns the whole object into text through ObjectUtil.getObjectToJsonString, so
 * what the game receives depends on which fields are set at that moment.
 */
package com.melleria.sdk.bean;

import com.melleria.base.utils.ObjectUtil;

/**
 * Login/logout result sent to the game. CommonFilter keeps only the fields declared here, so the
 * password and the guest login name (username, userpwd) are left out on purpose.
 */
public class LoginBackBean {

    /**
     * Every field, including isGuest, bind, age and timestamp, is a String, so whatever text is
     * set passes through unparsed and unset fields stay null.
     */
    private String status;
    private String memo;
    /**
     * Each field here has a namesake in UserBean, while UserBean's media, username, userpwd, cid,
     * cookie, area and key have none here, so a copy matched by field name drops them. Adding a
     * field here with a UserBean namesake would let that value through such a copy.
     */
    private String userName;
    private String userId;
    private String token;
    private String timestamp;
    private String game;
    private String channelNo;
    private String isGuest;
    private String nickName;
    private String bind;
    private String channelType;
    private String age;
    private String cmtBirth;
    private String priority;
    private String thirdImageUrl;
    private String abTest;

    /**
     * Call after all setters: the returned string captures the field values at the moment of the
     * call, and later changes do not alter it.
     */
    public String objToStr() {
        return ObjectUtil.getObjectToJsonString(this);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    /**
     * getIsGuest keeps the field name, so getter-based tools see the property as isGuest, matching
     * the field-based JSON key.
     */
    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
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
}
