/*
 * Sends an SMS send-status update to the server in the background, keyed by the authorization
 * value of one SmsData; nothing is reported back to the caller.
 */
package com.belrolix.asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.models.SmsData;

public class UpdateSmsStatusAsync extends AsyncTask<SmsData, Integer, Void> {
    private Context context;

    public UpdateSmsStatusAsync(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Void doInBackground(SmsData... smsData) {
        SmsData data = smsData[0];

        try {
            // No request is made for a null item or one whose isUpdate flag is false; request
            // failures are only logged.
            if ( data == null || !data.isUpdate() ) { return null; }

            HttpRequestHelper requestHelper = new HttpRequestHelper(this.context);
            requestHelper.actualizarEstadoEnvioSMS(data.getAutorizacion());

        } catch (Exception e) {
            // There was an error with HTTP request
            e.printStackTrace();
        }

        return null;
    }
}
