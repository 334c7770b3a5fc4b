// Stand-in for the Facebook SDK (not served here): the token a login hands over (format "fb-token-<userId>"
// unless the account was named with its own token, see LoginManager.setAccount).
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
