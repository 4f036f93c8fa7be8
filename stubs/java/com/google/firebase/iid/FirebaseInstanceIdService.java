// Stand-in for Firebase's FirebaseInstanceIdService, written from this app's callers. The real
// class is served in no build a support-library app can link (it was dropped from Firebase).
// No token comes from a server here: a test calls onTokenRefresh.
// onCreate hands the application context to FirebaseInstanceId, which keeps the token there.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.setContext(getApplicationContext());
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
