/*
 * Turns location-provider change broadcasts into the app's own sensors broadcast. On the
 * providers-changed action it asks LocationManager whether the GPS provider is on, then sends
 * com.belrolix.logdis.sensors with sensor code 3 when it is enabled or 4 when it is disabled.
 */
package com.belrolix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.LogHelper;

public class GPSChangeReceiver extends BroadcastReceiver {

    public static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
    private String TAG = "LOGDIS_GPS";
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Config.DEBUG_STATUS) {
            Log.i(TAG, "GPS_SENSOR_RUNNING");
        }
        // Any other action reaching this receiver is ignored, so no sensors broadcast is sent for
        // it.
        if (intent.getAction().equals(PROVIDERS_CHANGED_ACTION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isEnabled) {
                LogHelper.i(TAG, "GPS_ENABLED");
                // Codes 3 and 4 share this action with NetworkChangeReceiver's 1 and 2, so a
                // listener tells GPS from network only by the sensor extra.
                Intent toActivity = new Intent("com.belrolix.logdis.sensors");
                toActivity.putExtra("sensor", 3);
                context.sendBroadcast(toActivity);
            } else {
                LogHelper.i(TAG, "GPS_DISABLED");
                Intent toActivity = new Intent("com.belrolix.logdis.sensors");
                toActivity.putExtra("sensor", 4);
                context.sendBroadcast(toActivity);
            }
        }
    }
}
