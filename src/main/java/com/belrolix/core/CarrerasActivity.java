/*
 * Shows the ride whose status is CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE and offers actions on
 * it. Each onResume reloads that ride; if there is one, its details fill the info text and the
 * client options are shown, and if there is none, a no-services message appears and control passes
 * to carrerasHelper.procesarCarreras. The option buttons open confirmation dialogs that compose an
 * SMS in a messaging app, open the dialer with the client's number, or reset the taximeter and
 * move the ride to destination measuring by GPS or by agreed fare. A sensor receiver is registered
 * in onResume and released in onPause.
 */
package com.belrolix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolix.asyncs.UpdateSmsStatusAsync;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.helpers.SmsHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.SmsData;
import com.belrolix.models.UserModel;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;

import timber.log.Timber;

public class CarrerasActivity extends AppCompatActivity {
    /**
     * Static handle set to the most recently created instance in onCreate.
     */
    public static Activity ActivityThis;
    private static String TAG = "CarrerasActivity";
    UserModel userModel = null;
    EstadosModel estadosModel = null;
    CarrerasModel carrerasModel = null;
    TaximetroModel taximetroModel = null;
    CommonHelper helper = null;
    CarrerasHelper carrerasHelper = null;
    TextView info_carrera = null;
    LinearLayout layout_opciones_cliente = null;
    Button btn_carrera_pactada = null;
    Button btn_carrera_ruta = null;
    /**
     * Reloaded on every resume; while it is null the client options layout is hidden, so the
     * actions that read it are not offered.
     */
    ContentValues carrera_activa = null;
    /**
     * Static and shared by all instances: true from onCreate, onStart or onResume until onPause or
     * onStop, and read through activityIsOpen.
     */
    private static boolean active = false;
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("SensorBroadcast Push");
            SensorsHelper sensorsHelper = new SensorsHelper(CarrerasActivity.this);
            sensorsHelper.sensorBroadcastManager(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carreras);
        ActivityThis = this;
        userModel = new UserModel(this);
        userModel.setData();
        carrerasModel = new CarrerasModel(this);
        estadosModel = new EstadosModel(this);
        taximetroModel = new TaximetroModel(this);
        helper = new CommonHelper(this);
        carrerasHelper = new CarrerasHelper(this);
        setUpView();
        active = true;
    }

    public void setUpView () {
        this.info_carrera = (TextView) this.findViewById(R.id.info_carrera);
        this.layout_opciones_cliente = (LinearLayout) this.findViewById(R.id.layout_opciones_cliente);

        this.btn_carrera_pactada = (Button) this.findViewById(R.id.btn_carrera_pactada);
        this.btn_carrera_ruta = (Button) this.findViewById(R.id.btn_carrera_ruta);

        // A config value of 0 hides the agreed-fare button and any other value shows it; the check
        // runs only in onCreate, so a later config change shows after the screen is recreated.
        if (userModel.getConfigCarreraPactada() == 0) {
            btn_carrera_pactada.setVisibility(View.GONE);
        } else {
            btn_carrera_pactada.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no ride in client status, shows the no-services text and hands off to procesarCarreras;
     * otherwise it assembles the labelled detail text, with each optional section in its own try
     * block, so one unreadable field drops only that section.
     */
    public void procesarCarreraEnCursoCliente () {
        this.carrera_activa = this.carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);

        if (this.carrera_activa == null) {
            this.info_carrera.setText(this.getResources().getString(R.string.label_carreras_no_servicios));
            this.layout_opciones_cliente.setVisibility(View.GONE);
            this.carrerasHelper.procesarCarreras();
        } else {
            String info = "Autorización: " + this.carrera_activa.getAsString("id_carrera");
            info += "\n\n";
            info += "Cliente: " + this.carrera_activa.getAsString("cliente");
            info += "\n\n";
            info += "Dirección:\n " + this.carrera_activa.getAsString("direccion");

            try {
                // The destination section is added unless the stored value is an empty string.
                if (!"".equals(this.carrera_activa.getAsString("direccion_destino"))) {
                    info += "\n\n";
                    info += "Destino:\n " + this.carrera_activa.getAsString("direccion_destino");
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (!"".equals(this.carrera_activa.getAsString("observacion"))) {
                    info += "\n\n";
                    info += "Observación:\n " + this.carrera_activa.getAsString("observacion");
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The cost is shown only when costo_tmp exists and is above zero: "15.5" adds
                // "Costo:\n $ 15.5".
                if (this.carrera_activa.containsKey("costo_tmp") && this.carrera_activa.getAsFloat("costo_tmp") > 0) {
                    info += "\n\n";
                    info += "Costo:\n $ " + this.carrera_activa.getAsString("costo_tmp");
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            info += "\n\n";
            // The mobile number ends the text without a label.
            info += this.carrera_activa.getAsString("movil");

            this.info_carrera.setText(info);
            this.layout_opciones_cliente.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart () {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onResume () {
        super.onResume();
        this.active = true;
        Timber.e("OnResume");

        // Paired with the unregister in onPause; registering on every resume keeps that pairing
        // balanced.
        registerReceiver(this.sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();

        // Runs on every resume, after the status broadcasts, so coming back from the SMS app, the
        // dialer or another screen refreshes the details.
        this.procesarCarreraEnCursoCliente();
        // A "finishApplication" extra closes the screen right after resuming; the receiver is
        // released in the onPause that follows.
        if (getIntent().hasExtra("finishApplication")) {
            this.finish();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        this.active = false;
        unregisterReceiver(this.sensorBroadcast);
    }

    @Override
    public void onStop () {
        super.onStop();
        this.active = false;
    }

    public static boolean activityIsOpen() {
        return active;
    }

    /**
     * Builds the on-the-way SMS for the active ride and opens a messaging app with the number and
     * body prefilled; UpdateSmsStatusAsync runs once that app is launched, not once the message is
     * actually sent.
     */
    public void sendSMSUnidadAction (View v) {
        CarrerasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_envio_sms));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_enviar_sms_confirmacion));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", ((dialog, which) -> {
            SmsData sms = activity.carrerasHelper.getSMSData(activity.carrera_activa, CarrerasHelper.SMS_TYPE_UNIDAD_EN_CAMINO);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:"+sms.getMovil()));
            sendIntent.putExtra("sms_body", SmsHelper.parseSMSMensaje(sms));
            // Launches only when some app handles smsto: intents; otherwise nothing happens and no
            // status update runs.
            if (sendIntent.resolveActivity(this.getPackageManager()) != null) {
                startActivityForResult(sendIntent, SmsHelper.RESULT_CODE);
                new UpdateSmsStatusAsync(activity).execute(sms);
            }
        }));
        builder.setNegativeButton("NO", ((dialog, which) -> {}));

        builder.show();
    }

    /**
     * Same flow with the at-site SMS type, but without a status update afterwards.
     */
    public void sendSMSAction (View v) {
        CarrerasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_envio_sms));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_enviar_sms));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", ((dialog, which) -> {
            SmsData sms = activity.carrerasHelper.getSMSData(activity.carrera_activa, CarrerasHelper.SMS_TYPE_UNIDAD_EN_SITIO);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:"+sms.getMovil()));
            sendIntent.putExtra("sms_body", SmsHelper.parseSMSMensaje(sms));

            if (sendIntent.resolveActivity(this.getPackageManager()) != null) {
                startActivityForResult(sendIntent, SmsHelper.RESULT_CODE);
            }
        }));
        builder.setNegativeButton("NO", ((dialog, which) -> {}));

        builder.show();
    }

    /**
     * Reads the number from carrerasModel by ride id rather than from the cached row; ACTION_DIAL
     * opens the dialer with the number filled in and leaves the call to the user.
     */
    public void callClienteAction (View v) {
        CarrerasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_llamar_cliente));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_llamar_cliente));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", ((dialog, which) -> {
            String movil = activity.carrerasModel.getMovil(activity.carrera_activa.getAsInteger("id_carrera"));
            Timber.i( "Call to: " + movil);

            try {
                Uri telefonoUri = Uri.parse("tel:"+movil);
                activity.startActivity(new Intent(Intent.ACTION_DIAL, telefonoUri));
            } catch (ActivityNotFoundException ex) {
                Timber.e( "Despliegue de llamada fallido" + ex.toString());
            }
        }));
        builder.setNegativeButton("NO", ((dialog, which) -> {}));

        builder.show();
    }

    /**
     * Differs from carreraPactadaAction only in the measuring mode it passes,
     * MEDICION_CARRERA_GPS.
     */
    public void taximetroGPSAction (View v) {
        CarrerasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_taximetro_gps));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_activar_taximetrogps));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", ((dialog, which) -> {
            try {
                ContentValues data = new ContentValues();
                data.put("medicion_carrera", CarrerasHelper.MEDICION_CARRERA_GPS);
                // The ride id is added only when a ride is loaded with a positive id; otherwise
                // data carries just the measuring mode.
                if (activity.carrera_activa != null && activity.carrera_activa.getAsInteger("id_carrera") > 0) {
                    data.put("id_carrera", activity.carrera_activa.getAsInteger("id_carrera"));
                }

                // The meter values are reset before setCursoDestino so the new measurement starts
                // from zero; any exception is logged and the dialog still closes.
                activity.taximetroModel.resetTaximetroValues();
                activity.carrerasHelper.setCursoDestino(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
        builder.setNegativeButton("NO", ((dialog, which) -> {}));

        builder.show();
    }

    /**
     * Same as taximetroGPSAction but passes MEDICION_CARRERA_PACTADA, which is reachable only when
     * setUpView left the button visible.
     */
    public void carreraPactadaAction (View v) {
        CarrerasActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_carrera_pactada));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_activar_carrera_pactada));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", ((dialog, which) -> {
            try {
                ContentValues data = new ContentValues();
                data.put("medicion_carrera", CarrerasHelper.MEDICION_CARRERA_PACTADA);
                if (activity.carrera_activa != null && activity.carrera_activa.getAsInteger("id_carrera") > 0) {
                    data.put("id_carrera", activity.carrera_activa.getAsInteger("id_carrera"));
                }

                activity.taximetroModel.resetTaximetroValues();
                activity.carrerasHelper.setCursoDestino(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
        builder.setNegativeButton("NO", ((dialog, which) -> {}));

        builder.show();
    }

    /**
     * Opens CostorutaActivity directly, without a confirmation dialog.
     */
    public void carreraRutaAction (View v) {
        Intent i = new Intent(this, CostorutaActivity.class);
        startActivity(i);
    }
}
