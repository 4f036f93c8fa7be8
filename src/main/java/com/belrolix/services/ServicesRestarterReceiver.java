/*
 * Restarts the app's two long-running services when signalled, as LocationUpdatesService does from
 * onDestroy. Nothing is started unless PermissionHelper reports all permissions granted. It checks
 * LocationUpdatesService and TaximetroService separately and starts each one that is not running.
 * From Android O it uses startForegroundService; before that it uses startService.
 */
package com.belrolix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belrolix.helpers.PermissionHelper;
import com.belrolix.helpers.ServiceHelper;

import timber.log.Timber;

/**
 * Este Receiver se usa bajo un broadcast exclusivo para levantar los servicios cuando alguno
 * de estos es finalizado.
 */
public class ServicesRestarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.e("Uno de los servicios se detuvo!");

        //Verificamos que la aplicacion tenga todos los permisos
        if (new PermissionHelper(context).isAllPermissionOk()) {
            boolean isService = ServiceHelper.isServiceRunning(context, LocationUpdatesService.class);
            if (!isService) {
                // startForegroundService requires the started service to call startForeground
                // soon; LocationUpdatesService does so in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Timber.e("startForegroundService LocationUpdatesService");
                    context.startForegroundService(new Intent(context, LocationUpdatesService.class));
                } else {
                    Timber.e("startService LocationUpdatesService");
                    context.startService(new Intent(context, LocationUpdatesService.class));
                }
            }

            // Checked on its own, so a running location service does not keep TaximetroService
            // from being started.
            isService = ServiceHelper.isServiceRunning(context, TaximetroService.class);
            if (!isService) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Timber.e("startForegroundService TaximetroService");
                    context.startForegroundService(new Intent(context, TaximetroService.class));
                } else {
                    Timber.e("startService TaximetroService");
                    context.startService(new Intent(context, TaximetroService.class));
                }
            }
        }
    }
}
