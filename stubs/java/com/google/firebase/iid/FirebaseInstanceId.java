// Stand-in for Firebase's FirebaseInstanceId, written from this app's callers. The real library
// is served only in AndroidX builds, which a support-library app cannot link. There is no network:
// the token is a random UUID made once for this installation and kept in SharedPreferences of the
// application context that FirebaseInstanceIdService gives on creation (its onTokenRefresh is the
// only caller of getToken).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id_standin";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context appContext = null;

    private FirebaseInstanceId() {
    }

    static synchronized void setContext(Context context) {
        appContext = context;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
