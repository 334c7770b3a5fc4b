/*
 * Wraps one UserBean so the login event carries the full user object.
 */
package com.melleria.sdk.bean;

/**
 * MBus "Login_Success" payload.
 */
public class LoginBean {

    private UserBean userBean;

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
