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

/**
 * Drives the switch inside the nav_status menu item. Checked means state 1, and every other state
 * shows unchecked.
 */
public class SwitchStatusHelper {

    private final String TAG = "SwitchStatusHelper";

    private Context context;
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
        // The menu must hold nav_status with an action view containing drawer_switch, or this line
        // throws.
        switchStatus = (SwitchCompat) menuItem.getActionView().findViewById(R.id.drawer_switch);

        // showStatus also attaches the listener, so user toggles are handled only after this call.
        showStatus(userModel.getIdEstado());
    }

    private void setAction() {
        switchStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only states 1 and 2 can be toggled by the user. States 3 and 4 show a message
                // instead.
                if (userModel.getIdEstado() == 1 || userModel.getIdEstado() == 2) {
                    new asyncChangeStatus().execute();
                } else {
                    // Puts the switch back to the real state before the message is shown.
                    showStatus(userModel.getIdEstado());
                    try {
                        // Snackbar.make can fail without a suitable parent view, so a Toast is the
                        // fallback.
                        Snackbar.make(buttonView, buttonView.getResources().getString(R.string.label_error_en_estado_no_cambiable), Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, buttonView.getResources().getString(R.string.label_error_en_estado_no_cambiable), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public class asyncChangeStatus extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // The new state is stored and shown on the UI thread before doInBackground runs. Other
            // states change nothing, but the request still runs.
            switch (userModel.getIdEstado()) {
                case 1:
                    userModel.setIdEstado(2);
                    showStatus(2);
                    break;
                case 2:
                    userModel.setIdEstado(1);
                    showStatus(1);
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result is ignored. With no onPostExecute, the state set in onPreExecute stays
            // whatever the request returns.
            new HttpRequestHelper(context).updateLocationAndStatus();
            return null;
        }

    }

    private void setTextColorForMenuItem(MenuItem menuItem, String key, @ColorRes int resId){
        SpannableString spanString = new SpannableString(key);
        // The span covers the whole title, 0 to length.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, resId)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    public void showStatus(int idEstado) {
        //Cerrar el setListener para poder hacer el setChecked y no entrar en un loop infinito
        switchStatus.setOnCheckedChangeListener(null);
        LogHelper.e(TAG, "showStatus: " + idEstado);

        switch(idEstado) {
            case 1:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(1), R.color.cpb_green);
                switchStatus.setChecked(true);
                break;
            case 2:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(2), R.color.cpb_blue);
                switchStatus.setChecked(false);
                break;
            case 3:
                 setTextColorForMenuItem(menuItem, estadosModel.getLabel(3), R.color.cpb_yellow);
                switchStatus.setChecked(false);
                break;
            case 4:
                setTextColorForMenuItem(menuItem, estadosModel.getLabel(4), R.color.cpb_red);
                switchStatus.setChecked(false);
                break;
        }

        // Attached again only after setChecked, so programmatic changes never start a request. Ids
        // outside 1 to 4 leave the title and switch as they were.
        setAction();
    }
}
