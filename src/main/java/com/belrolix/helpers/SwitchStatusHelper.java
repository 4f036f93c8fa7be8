/*
 * Binds the navigation drawer's status item, meaning its title text, title color and switch, to
 * the user's status id. The constructor loads UserModel, finds the item and its switch, then calls
 * showStatus. showStatus detaches the listener, updates the title and check state, and re-attaches
 * it through setAction. Toggling while available or not available flips the stored id on the UI
 * thread and sends an update in the background. In any other state the switch is put back and an
 * error message is shown.
 */
package com.belrolix.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

public class SwitchStatusHelper {

    private final String TAG = "SwitchStatusHelper";

    private Context context;
    /**
     * Must contain nav_status with an action view holding drawer_switch, or the constructor throws
     * NullPointerException.
     */
    private Menu menu;

    private SwitchCompat switchStatus    = null;

    private UserModel userModel = null;
    private EstadosModel estadosModel = null;
    private MenuItem menuItem = null;


    public SwitchStatusHelper (Context context, Menu menu) {
        this.context = context;
        this.menu = menu;

        userModel = new UserModel(context);
        userModel.setData();

        estadosModel = new EstadosModel(context);

        menuItem = menu.findItem(R.id.nav_status);
        switchStatus = (SwitchCompat) menuItem.getActionView().findViewById(R.id.drawer_switch);

        showStatus(userModel.getIdEstado());
    }

    private void setAction() {
        // Replaces any earlier listener, so at most one is active at a time.
        switchStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only these two states can be toggled; the in-progress trip states are locked.
                if (userModel.getIdEstado() == EstadosModel.ESTADO_ID_DISPONIBLE || userModel.getIdEstado() == EstadosModel.ESTADO_ID_NODISPONIBLE) {
                    new asyncChangeStatus().execute();
                } else {
                    // Puts the switch back to the real state before the message is shown.
                    showStatus(userModel.getIdEstado());
                    try {
                        // Snackbar.make throws when it finds no suitable parent view, so a Toast
                        // shows the same text instead.
                        Snackbar.make(buttonView, buttonView.getResources().getString(R.string.label_error_en_estado_no_cambiable), Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, buttonView.getResources().getString(R.string.label_error_en_estado_no_cambiable), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * There is no completion callback, so the flipped status stays set locally whatever the
     * request's outcome.
     */
    public class asyncChangeStatus extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            switch (userModel.getIdEstado()) {
                case EstadosModel.ESTADO_ID_DISPONIBLE:
                    userModel.setIdEstado(EstadosModel.ESTADO_ID_NODISPONIBLE);
                    showStatus(EstadosModel.ESTADO_ID_NODISPONIBLE);
                    break;
                case EstadosModel.ESTADO_ID_NODISPONIBLE:
                    userModel.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE);
                    showStatus(EstadosModel.ESTADO_ID_DISPONIBLE);
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, keeping the network call out of the UI thread.
            new HttpRequestHelper(context).updateLocationAndStatus();
            return null;
        }

    }

    private void setTextColorForMenuItem(MenuItem menuItem, String key, @ColorRes int resId){
        SpannableString spanString = new SpannableString(key);
        // The span covers the whole title, from 0 to its length, so the entire label takes the
        // color.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, resId)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    public void showStatus(int idEstado) {
        //Cerrar el setListener para poder hacer el setChecked y no entrar en un loop infinito
        switchStatus.setOnCheckedChangeListener(null);
        LogHelper.e(TAG, "showStatus: " + idEstado);

        // An unknown id leaves the title and switch as they were, but the listener is still
        // re-attached below.
        switch(idEstado) {
            case EstadosModel.ESTADO_ID_DISPONIBLE:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(EstadosModel.ESTADO_ID_DISPONIBLE), R.color.cpb_green);
                // Only the available state shows the switch as on; not available and both
                // in-progress states show it off.
                switchStatus.setChecked(true);
                break;
            case EstadosModel.ESTADO_ID_NODISPONIBLE:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(EstadosModel.ESTADO_ID_NODISPONIBLE), R.color.cpb_blue);
                switchStatus.setChecked(false);
                break;
            case EstadosModel.ESTADO_ID_ENCURSO_CLIENTE:
                 setTextColorForMenuItem(menuItem, estadosModel.getLabel(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE), R.color.cpb_yellow);
                switchStatus.setChecked(false);
                break;
            case EstadosModel.ESTADO_ID_ENCURSO_DESTINO:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(EstadosModel.ESTADO_ID_ENCURSO_DESTINO), R.color.cpb_red);
                switchStatus.setChecked(false);
                break;
        }

        // Re-attached only after setChecked, so programmatic changes never trigger a status
        // request.
        setAction();
    }
}
