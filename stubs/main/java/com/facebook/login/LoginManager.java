// Stand-in for the Facebook SDK (not served here): login completes at once for the account the host example
// or a test names with setAccount(id, name, token): the registered callback gets onSuccess with that account's
// token and id, and the current Profile carries its name. With no account named, the login is cancelled
// (onCancel). Token format when none is given: "fb-token-<id>" (see
// stubs/server/java/com/melleria/stub/server/LoginStub.java).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String accountId;
    private static String accountName;
    private static String accountToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Host example / test hook: the account the next login completes for; a null id makes logins cancel. */
    public static synchronized void setAccount(String id, String name, String token) {
        accountId = id;
        accountName = name;
        accountToken = token != null ? token : (id == null ? null : "fb-token-" + id);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id;
        String name;
        String token;
        synchronized (LoginManager.class) {
            id = accountId;
            name = accountName;
            token = accountToken;
        }
        FacebookCallback<LoginResult> cb = callback;
        if (cb == null) {
            return;
        }
        if (id == null) {
            cb.onCancel();
            return;
        }
        Profile.setCurrentProfile(new Profile(id, name));
        cb.onSuccess(new LoginResult(new AccessToken(token, id)));
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
