// Stand-in for Google Play services sign-in (not served here): the sign-in screen. getSignInIntent makes the intent to
// start for a result and puts in it the account the host example or a test named with setAccount(id, name,
// token); that same intent, handed back as the result data, gives getSignInResultFromIntent a successful result
// for that account. With no account named (or no data) the result is a failed sign-in (status 12501,
// cancelled). Token format when none is given: "google-token-<id>" (see
// stubs/server/java/com/melleria/stub/server/LoginStub.java).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "standin.google.id";
    private static final String EXTRA_NAME = "standin.google.name";
    private static final String EXTRA_TOKEN = "standin.google.token";

    private static String accountId;
    private static String accountName;
    private static String accountToken;

    /** Host example / test hook: the account the next sign-in completes for; a null id makes it cancel. */
    public static synchronized void setAccount(String id, String name, String token) {
        accountId = id;
        accountName = name;
        accountToken = token != null ? token : (id == null ? null : "google-token-" + id);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        synchronized (GoogleSignInApi.class) {
            if (accountId != null) {
                intent.putExtra(EXTRA_ID, accountId);
                intent.putExtra(EXTRA_NAME, accountName);
                intent.putExtra(EXTRA_TOKEN, accountToken);
            }
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_TOKEN));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
