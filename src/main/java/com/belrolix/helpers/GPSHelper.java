/*
 * Warns, in a dialog that cannot be dismissed with back or an outside touch, that location is off,
 * and on acceptance opens the system location settings using the context given at construction.
 */
package com.belrolix.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.belrolix.novotaxi.R;

public class GPSHelper {

    /**
     * Both the dialog and the settings screen start from this context, so it should be an
     * Activity: showing an AlertDialog needs a window.
     */
    private Context context = null;

    public GPSHelper(Context context) {

        this.context = context;

    }

    /**
     * Pide al usuario que active la ubicación y lo lleva a los ajustes de ubicación.
     */
    public void AlertNoGPS() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_title_importante))
                .setMessage(context.getResources().getString(R.string.dialog_question_activar_gps))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.btn_label_aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // startActivity returns no result, so the caller must check again whether
                        // location was turned on.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.btn_label_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, and location stays off.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

}
