/*
 * Holds three server base addresses, for login, pay and language requests, as mutable strings.
 */
package com.melleria.config.entity;

/**
 * Base addresses of the SDK servers; callers append their paths (e.g. "/login/guestLogin.do").
 */
public class SdkDomainConfig {

    /**
     * Values are stored unchanged, so a base ending in "/" joined with a path starting with "/"
     * gives "//".
     */
    private String loginUrl;
    private String payUrl;
    private String languageUrl;

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLanguageUrl() {
        return languageUrl;
    }

    public void setLanguageUrl(String languageUrl) {
        this.languageUrl = languageUrl;
    }
}
