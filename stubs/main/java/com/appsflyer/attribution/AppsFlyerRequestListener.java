// Stand-in for the AppsFlyer SDK (not served here): hears whether an event was taken.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
