/*
 * Runs HttpRequestHelper's location-and-status update off the main thread, then reports to the
 * UpdateLocationAsyncInterface callback on the main thread.
 */
package com.belrolix.asyncs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.belrolix.helpers.HttpRequestHelper;

public class UpdateLocationAsync extends AsyncTask<Void, Integer, Void> {
    /**
     * Lint flags a Context kept by an AsyncTask as a possible leak; this annotation only silences
     * that warning.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private UpdateLocationAsyncInterface asyncInterface;

    public UpdateLocationAsync(Context context, UpdateLocationAsyncInterface interf) {
        super();
        this.context = context;
        this.asyncInterface = interf;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.asyncInterface.onRequestSuccess();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation reports through the same success callback as completion, so callers are
        // notified either way but cannot tell the two apart.
        this.asyncInterface.onRequestSuccess();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(this.context);
        requestHelper.updateLocationAndStatus();

        return null;
    }
}
