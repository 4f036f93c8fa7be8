/*
 * Asks the user, in a dialog on the given activity, to turn Bluetooth on; the answer either starts
 * the system's enable request or closes that activity.
 */
package com.belrolix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrolix.novotaxi.R;

public class BluetoothHelper {

    /**
     * Lo escribe la actividad que consulta el adaptador: true solo si existe y está encendido.
     */
    public static boolean BLUETOOTH_ENABLED = false;

    /**
     * Request code of the system's enable request; the result comes back to the calling activity's
     * onActivityResult tagged with 2.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    public BluetoothHelper(Activity activity) {

    }

    /**
     * Pregunta si se desea encender el Bluetooth. SI pide al sistema que lo encienda; NO cierra la
     * actividad.
     */
    public static void noBluetooth(final Activity activity, BluetoothHelper bluetoothHelper) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Because of setCancelable(false), back and outside touches do nothing, so the dialog
        // closes only through one of its two buttons.
        builder.setTitle(activity.getResources().getString(R.string.dialog_title_importante))
                .setMessage(activity.getResources().getString(R.string.dialog_question_deseas_activar_bluetooth))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.btn_label_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Nothing here waits for the answer; the button has already closed this
                        // dialog.
                        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.btn_label_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without Bluetooth, leaving the activity is the only way out, since the
                        // dialog cannot be dismissed otherwise.
                        activity.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

}
