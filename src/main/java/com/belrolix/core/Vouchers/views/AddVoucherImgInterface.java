/*
 * Callbacks through which the voucher-image presenter reads the screen's launch extras and sends
 * the record, progress, outcome and close requests back to the screen.
 */
package com.belrolix.core.Vouchers.views;

import android.os.Bundle;

import com.belrolix.models.historial.Historial;

public interface AddVoucherImgInterface {
    public Bundle dataBundle();
    public void setData(Historial historial);
    public void onRequest(final String output);
    public void onProgress(final Boolean indeterminate, final int progress, final String ouput);
    public void onSuccess(String output);
    public void onFailure(String output);
    public void onAllProcessComplete();
    public void finishActivity();
}
