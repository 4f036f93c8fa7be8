/*
 * Keeps the device's Firebase instance-ID token stored locally and on the server. When Firebase
 * reports a refresh, onTokenRefresh reads the current token and saves it in preferences under the
 * GCM code key and in the TOKEN field. An AsyncTask then sends TOKEN to the server through
 * HttpRequestHelper on a background thread. Afterwards it records the token in UserModel on the
 * main thread.
 */
package com.belrolix.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.PreferencesHelper;
import com.belrolix.models.UserModel;

public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIDService";
    private String TOKEN = null;

    public InstanceIDService() {
        LogHelper.i(TAG, "InstanceIDService instance OK");
    }

    @Override
    public void onTokenRefresh() {
        //Obtenemos el token actual
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The task reads TOKEN instead of taking the token as an argument, so this field must be
        // set before execute is called.
        TOKEN = token;
        PreferencesHelper.set(getApplicationContext(), PreferencesHelper.TAG_GCMCODE, token);
        new asyncUpdateGCMID().execute();
    }

    private class asyncUpdateGCMID extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            UserModel userModel = new UserModel(getApplicationContext());
            userModel.setGCMCode(TOKEN);
        }

        @Override
        protected Void doInBackground(String... strings) {
            new HttpRequestHelper(getApplicationContext()).updateGCMID(TOKEN);
            return null;
        }
    }
}
