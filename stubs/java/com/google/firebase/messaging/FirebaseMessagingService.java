// Stand-in for Firebase Messaging's FirebaseMessagingService, written from this app's callers.
// The real library is served only in AndroidX builds, which a support-library app cannot link.
// No message comes from a server here: a test hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
