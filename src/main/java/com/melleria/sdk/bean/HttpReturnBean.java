/*
 * Carries the many fields a server reply may hold, such as session, user, token and result data,
 * as a plain getter/setter bean with no logic of its own. The static getReturnMessage maps a
 * result code given as text to a fixed user-facing message and reads no instance field. toString
 * prints a fixed subset of the fields for logging.
 */
package com.melleria.sdk.bean;

import com.pellarix.framework.log.MLog;

public class HttpReturnBean {
    private String sid;
    private String username;
    private String userpwd;
    private String cookie;
    private String bind;
    private String payno;
    private String key;
    private String leitingno;
    private String isFast;
    private String bindUsername;
    private String bindPhone;
    private String mweb_url;
    /**
     * Primitive int fields (balance, errorCode, isRegister, isSetPwd, age, result) read as 0 when
     * never set, so 0 cannot tell an absent value from a real zero.
     */
    private int balance;
    private int errorCode;
    private String token;
    private String adult;
    private int isRegister;
    private int isSetPwd;
    private int age;
    private String realNameAuth;
    private String priority;
    private String timestamp;
    private String destroyTip;
    private String noticeId;
    private String showProtocol;
    private String registTime;
    private String status;
    private String type;
    private String warnEndDate;
    /**
     * Boxed Long, so unlike the int fields it stays null until set, and callers that unbox it must
     * check for null first.
     */
    private Long usableTime;
    private String reAuthTip;
    private String code;
    private String message;
    /**
     * Explicitly starts at 0, the same code that getReturnMessage falls back to when its input
     * will not parse.
     */
    private int result = 0;
    private String tip;
    private String mmid;

    public String getMmid() {
        return mmid;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public void setReAuthTip(String reAuthTip) {
        this.reAuthTip = reAuthTip;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public Long getUsableTime() {
        return usableTime;
    }

    public void setUsableTime(Long usableTime) {
        this.usableTime = usableTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDestroyTip() {
        return destroyTip;
    }

    public void setDestroyTip(String destroyTip) {
        this.destroyTip = destroyTip;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Static and independent of any instance, so it can be called with a code taken from any
     * source.
     */
    public static String getReturnMessage(String result) {

        // Stays 0 when parsing fails, so null, "", "abc" or " 1" with a leading space all yield
        // the case-0 quick-registration failure text rather than the default branch.
        int resultCode = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null, empty, non-digit or
            // out-of-range text; the catch logs it and keeps the 0.
            resultCode = Integer.parseInt(result);
        } catch (Exception e) {
            MLog.e(e);
        }

        String msg;
        // Each known code picks one fixed message. The order of the cases does not matter, since
        // every case ends in break.
        switch (resultCode) {
            // 1 is the only code mapped to the success text "成功".
            case 1:
                msg = "成功";
                break;
            case 0:
                msg = "快速注册失败";
                break;
            case 2:
                msg = "所属游戏不能为空";
                break;
            case 3:
                msg = "手机码不能为空";
                break;
            case 4:
                msg = "密码错误";
                break;
            case 5:
                msg = "用户名错误";
                break;
            case 6:
                msg = "账号已经存在";
                break;
            case 7:
                msg = "您输入有误，请重新尝试";
                break;
            // The negative codes -100 and -110 give the two network-retry messages; the second
            // asks the user to switch away from the current carrier network.
            case -100:
                msg = "网络异常，请稍后重试";
                break;
            case -110:
                msg = "当前运营商网络问题，请切换网络重试。";
                break;
            // Code 8 tells the user to sync the phone's clock and try again.
            case 8:
                msg = "校验失败,请同步手机时间，再重新尝试。";
                break;
            case 9:
                msg = "账号需要激活";
                break;
            case 10:
                msg = "该游戏不存在。";
                break;
            // 999 returns the banned-account text and 1000 a switch-network text, each matched by
            // exact value.
            case 999:
                msg = "此账号已被封禁，如有疑问，请联系客服。";
                break;
            case 1000:
                msg = "您当前网络问题，请切换网络重试。";
                break;
            // Any other parsed code, positive or negative, is echoed from the original string:
            // "42" gives "出现异常(42)，请尝试联系客服", and "+42" also parses to 42 but shows "+42" in the
            // text.
            default:
                msg = "出现异常(" + result + ")，请尝试联系客服";
                break;
        }
        return msg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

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

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getPayno() {
        return payno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLeitingno() {
        return leitingno;
    }

    public void setLeitingno(String leitingno) {
        this.leitingno = leitingno;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getBindUsername() {
        return bindUsername;
    }

    public void setBindUsername(String bindUsername) {
        this.bindUsername = bindUsername;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public void setMweb_url(String mweb_url) {
        this.mweb_url = mweb_url;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    /**
     * Prints result, sid, username, message, status and the other listed fields in a fixed order.
     * code, tip, type, mmid, usableTime, age, noticeId and several more are left out, so they
     * never show in logs built from this string.
     */
    @Override
    public String toString() {
        // String concatenation turns null fields into the text "null" and int fields into their
        // decimal value.
        return "HttpReturnBean [result=" + result + ", sid=" + sid
                + ", username=" + username + ", message=" + message
                + ", status=" + status + ", userpwd=" + userpwd
                + ", cookie=" + cookie + ", bind=" + bind
                + ", payno=" + payno + ", leitingno=" + leitingno
                + ", key=" + key + ", isFast=" + isFast
                + ", bindUsername=" + bindUsername + ", bindPhone=" + bindPhone
                + ", mweb_url=" + mweb_url + ", balance=" + balance
                + ", errorCode=" + errorCode + ", token=" + token
                + ", adult=" + adult + ", realNameAuth=" + realNameAuth
                + ", priority=" + priority + ", timestamp=" + timestamp
                + ", registTime=" + registTime + ", destroyTip=" + destroyTip
                + "]";
    }

}
