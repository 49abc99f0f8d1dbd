// Stand-in for the Firebase Cloud Messaging service (a Google service not available here): a plain
// Service whose subclass is told of new tokens and incoming messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, where the Firebase service returns its own binder.
        return null;
    }
}
