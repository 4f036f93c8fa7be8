/*
 * A single static helper shows a modal dialog asking the user to install the external scanner app.
 * The yes button opens that app's store page, and the no button just dismisses the dialog.
 */
package com.belrolix.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belrolix.helpers.LogHelper;
import com.belrolix.novotaxi.R;

/**
 * El lector de códigos QR es la app externa QR Droid (acción "la.droid.qr.scan").
 */
public class QRDroidService {

    private static final String TAG = "QRDroidService";

    /**
     * Avisa que se necesita QR Droid y ofrece abrir su página en la tienda.
     */
    public static void qrDroidRequired(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back or a tap outside cannot dismiss it; the user must pick one of
        // the two buttons.
        builder.setTitle(activity.getResources().getString(R.string.dialog_title_importante))
                .setMessage(activity.getResources().getString(R.string.dialog_question_instalar_qrdroid))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.btn_label_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The market: scheme is only handled when a store app is installed.
                            // Without one, startActivity throws ActivityNotFoundException, which
                            // is caught to show a toast instead of crashing.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=la.droid.qr")));
                        } catch (ActivityNotFoundException e) {
                            LogHelper.e(TAG, "No se encontro la tienda de aplicaciones");
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_tienda_no_disponible), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.btn_label_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Shown right away on the given activity, so callers must run this on its UI thread while
        // the activity is alive.
        AlertDialog alert = builder.create();
        alert.show();

    }

}
