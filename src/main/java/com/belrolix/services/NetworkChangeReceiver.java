/*
 * Reports connectivity changes to the rest of the app. On every broadcast it gets the status from
 * NetworkUtil and sends com.belrolix.logdis.sensors with sensor 1 when the status is above zero,
 * or 2 otherwise.
 */
package com.belrolix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrolix.core.config.Config;
import com.belrolix.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private String TAG = "LOGDIS_NETWORK";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(Config.DEBUG_STATUS){
            Log.i(TAG, "NETWORK_SENSOR_RUNNING");
        }
        // The intent's action is not checked, so any broadcast routed here sends a report; zero
        // and negative status both count as disconnected.
        int status = NetworkUtil.getConnectivityStatus(context);

        if (status > 0) { //Si la conexion esta activa
            if(Config.DEBUG_STATUS){
                Log.i(TAG, "NETWORK_ENABLED");
            }
            Intent toActivity = new Intent("com.belrolix.logdis.sensors");
            toActivity.putExtra("sensor", 1);
            context.sendBroadcast(toActivity);
        } else {
            if(Config.DEBUG_STATUS){
                Log.i(TAG, "NETWORK_DISABLED");
            }
            Intent toActivity = new Intent("com.belrolix.logdis.sensors");
            toActivity.putExtra("sensor", 2);
            context.sendBroadcast(toActivity);
        }
    }
}
