/*
 * Starts LocationUpdatesService when the app process is created, only if PermissionHelper reports
 * all permissions granted and ServiceHelper finds the service not already running. In every other
 * case it only logs the reason through Timber.
 */
package com.belrolix.core;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.belrolix.helpers.PermissionHelper;
import com.belrolix.helpers.ServiceHelper;
import com.belrolix.services.LocationUpdatesService;

import timber.log.Timber;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        PermissionHelper permissionHelper = new PermissionHelper(getApplicationContext());

        if (permissionHelper.isAllPermissionOk()) {
            if (!ServiceHelper.isServiceRunning(getApplicationContext(), LocationUpdatesService.class)) {
                // From Android 8.0 a service started this way must be started with
                // startForegroundService, and the service is then expected to call
                // startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, LocationUpdatesService.class));
                } else {
                    startService(new Intent(this, LocationUpdatesService.class));
                }
            } else {
                Timber.i("El Servicio de Localizacion fue iniciado previamente");
            }
        } else {
            Timber.i("Aun no se han aceptado los permisos");
        }
    }
}
