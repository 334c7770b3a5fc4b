// Stand-in for Firebase (not served here): the messaging service a host subclasses; a message or a
// new token reaches it through onMessageReceived / onNewToken (called by whoever delivers one, e.g. a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
