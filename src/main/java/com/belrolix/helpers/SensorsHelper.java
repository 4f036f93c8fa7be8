/*
 * Keeps a screen's network, GPS and status indicators in step through broadcasts on the
 * "com.belrolix.logdis.sensors" action. onResumeAction does not touch views directly; it
 * broadcasts the current GPS and network codes and asks UserModel to send the status code. A
 * receiver hands each intent to sensorBroadcastManager, which re-finds the indicator views in the
 * Activity's decor view and recolors them. When the context is not an Activity, rootView stays
 * null and setViews fails, so incoming codes change nothing.
 */
package com.belrolix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.util.NetworkUtil;

/**
 * Sensor codes travel in the "sensor" extra of "com.belrolix.logdis.sensors": 1/2 network up/down,
 * 3/4 GPS on/off, 5 to 8 status labels 1 to 4.
 */
public class SensorsHelper {

    private String TAG = "SensorsHelper";

    private Context context;
    /**
     * Loaded once in the constructor; a status change made later only reaches the indicator
     * through a fresh broadcast.
     */
    private UserModel userModel;

    private View rootView = null;

    private TextView sensor_gps = null;
    private TextView sensor_estado = null;
    private TextView sensor_red = null;

    public SensorsHelper(Context context) {
        this.context = context;
        userModel = new UserModel(context);
        userModel.setData();

        try {
            // Casting a non-Activity context throws ClassCastException, which is caught, leaving
            // rootView null.
            rootView = ((Activity) context).getWindow().getDecorView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onResumeAction() {
        LogHelper.i(TAG, "onResumeAction");

        // Each call only broadcasts, so the indicators change when the receiver delivers these
        // intents back, not here.
        updateGPSBroadcast();
        updateNetworkBroadcast();
        userModel.sendStatusBroadcast();
    }


    /**
     * The parameter shadows the field: EstadosModel is built from the parameter, while colors are
     * resolved from the field context.
     */
    public void sensorBroadcastManager(Context context, Intent intent) {
        LogHelper.i(TAG, "ACTION:  " + intent.getAction());

        EstadosModel estadosModel = new EstadosModel(context);

        // Views are looked up again for every intent, which also re-attaches the click listener;
        // if the lookup fails, every case below skips its view update.
        boolean setViews = setViews();

        // A null action would throw here; codes with no matching case, such as 0 or 9, fall
        // through the switch and change nothing.
        if(intent.getAction().equals("com.belrolix.logdis.sensors") && intent.hasExtra("sensor")) {
            switch (intent.getIntExtra("sensor", 0)) {
                case 1:
                    if (setViews)
                        sensor_red.setTextColor(this.context.getResources().getColor(R.color.cpb_green));
                    break;
                case 2:
                    if (setViews)
                        sensor_red.setTextColor(this.context.getResources().getColor(R.color.cpb_red));
                    break;
                case 3:
                    if (setViews)
                        sensor_gps.setTextColor(this.context.getResources().getColor(R.color.cpb_green));
                    break;
                case 4:
                    if (setViews)
                        sensor_gps.setTextColor(this.context.getResources().getColor(R.color.cpb_red));
                    break;
                // Codes 5 to 8 set both the status label text and its color: green, blue, yellow
                // and red respectively.
                case 5:
                    if (setViews) {
                        sensor_estado.setTextColor(this.context.getResources().getColor(R.color.cpb_green));
                        sensor_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_DISPONIBLE));
                    }
                    break;
                case 6:
                    if (setViews) {
                        sensor_estado.setTextColor(this.context.getResources().getColor(R.color.cpb_blue));
                        sensor_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_NODISPONIBLE));
                    }
                    break;
                case 7:
                    if (setViews) {
                        sensor_estado.setTextColor(this.context.getResources().getColor(R.color.cpb_yellow));
                        sensor_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE));
                    }
                    break;
                case 8:
                    if (setViews) {
                        sensor_estado.setTextColor(this.context.getResources().getColor(R.color.cpb_red));
                        sensor_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_ENCURSO_DESTINO));
                    }
                    break;
            }
        }
    }

    private boolean setViews () {
        try {
            // A missing font asset throws and makes setViews return false; only the network and
            // GPS icons get this font, not the status label.
            Typeface font = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");

            sensor_red = (TextView) rootView.findViewById(R.id.sensor_red);
            sensor_red.setTypeface(font);

            sensor_gps = (TextView) rootView.findViewById(R.id.sensor_gps);
            sensor_gps.setTypeface(font);

            sensor_estado = (TextView) rootView.findViewById(R.id.sensor_estado);
            sensor_estado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeStatusDialog();
                }
            });

            return true;
        } catch(Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    public void showChangeStatusDialog() {

        LogHelper.i(TAG, "Click over Status Label");
    }

    private void updateGPSBroadcast() {
        LogHelper.i(TAG, "updateGPSBroadcast");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // Starting from false, the |= assignment yields exactly the provider state, and that value
        // drives the branch.
        if (gps_enabled |= manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent("com.belrolix.logdis.sensors");
            intent.putExtra("sensor", 3);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.belrolix.logdis.sensors");
            intent.putExtra("sensor", 4);
            context.sendBroadcast(intent);

            // Shown on every resume while GPS is off, in addition to broadcasting code 4.
            DialogHelper.getInstance().alertDialog(context, "Importante", "Active el GPS para el correccto funcionamiento de la app");
        }
    }

    private void updateNetworkBroadcast() {
        LogHelper.i(TAG, "updateNetworkBroadcast");

        int conn = NetworkUtil.getConnectivityStatus(context);
        // Any positive status counts as connected; zero or less sends the down code.
        if (conn > 0) {
            Intent intent = new Intent("com.belrolix.logdis.sensors");
            intent.putExtra("sensor", 1);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.belrolix.logdis.sensors");
            intent.putExtra("sensor", 2);
            context.sendBroadcast(intent);
        }
    }
}
