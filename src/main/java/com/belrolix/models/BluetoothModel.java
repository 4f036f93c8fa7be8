/*
 * Keeps two strings for printing in a private SharedPreferences file: the printer's MAC address
 * and the data waiting to be printed. Getters return an empty string when nothing was stored.
 * Setters write synchronously and report whether the write succeeded.
 */
package com.belrolix.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolix.helpers.CommonHelper;

public class BluetoothModel {
    public static String SHARED_PREFERENCES = "BLUETOOTH_PREFERENCES";
    public static final String PREF_PRINTER_MAC_ADDRESS = "PRINTER_MAC_ADDRESS";
    private static String TAG = BluetoothModel.class.getSimpleName();
    private Context context = null;
    private CommonHelper helper = null;
    public SharedPreferences sharePreferences = null;
    public static final String PREF_DATA_TO_PRINTER = "DATA_TO_PRINTER";

    public BluetoothModel(Context context) {
        this.context = context;
        helper = new CommonHelper(this.context);
        this.sharePreferences = this.context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getPrinterMacAddress() {
        // Returns "" when no address was ever saved, so callers test for empty rather than null.
        return this.sharePreferences.getString(PREF_PRINTER_MAC_ADDRESS, "");
    }

    public boolean setPrinterMacAddress(String macAddress) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString(PREF_PRINTER_MAC_ADDRESS, macAddress);
        // commit blocks until the value is written to disk and returns false if that write fails.
        // That result is passed straight back to the caller.
        if (editor.commit()) {
            return true;
        } else {
            return false;
        }
    }

    public String getDataToPrint() {
        return this.sharePreferences.getString(PREF_DATA_TO_PRINTER, "");
    }

    /**
     * Stores the print data under PREF_DATA_TO_PRINTER.
     */
    public boolean setDataToPrint(String data) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        // Passing null removes the key, so a later getDataToPrint returns "".
        editor.putString(PREF_DATA_TO_PRINTER, data);
        if (editor.commit()) {
            return true;
        } else {
            return false;
        }
    }

}
