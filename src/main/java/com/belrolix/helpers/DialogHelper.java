/*
 * Gives every caller one shared helper that holds at most one progress dialog and builds simple
 * alert dialogs. showNotification replaces the held dialog and closeNotification dismisses it;
 * both work on the same field, so any caller can close a dialog another caller opened. Exceptions
 * raised while closing or building an alert are printed and dropped.
 */
package com.belrolix.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrolix.novotaxi.R;

public class DialogHelper {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static DialogHelper instance = new DialogHelper();

    ProgressDialog taskNotification = null;

    public static DialogHelper getInstance() {

        return instance;

    }

    public void showNotification(Context context, String msg) {

        // A second call first closes the earlier dialog, which the new reference would otherwise
        // leave open for good.
        closeNotification();
        taskNotification = new ProgressDialog(context);
        taskNotification.setTitle(R.string.app_name);
        taskNotification.setMessage(msg);
        taskNotification.setIcon(R.mipmap.ic_launcher);
        taskNotification.setIndeterminate(false);
        // The back button cannot close this dialog; only closeNotification removes it.
        taskNotification.setCancelable(false);
        taskNotification.show();

    }


    public void closeNotification() {

        try {
            if (taskNotification != null && taskNotification.isShowing()) {

                taskNotification.hide();
                taskNotification.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void alertDialog(Context context, String title, String message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the single button, which just cancels the dialog, is the only way
            // to close it.
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(context.getResources().getText(R.string.btn_label_entendido), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
