/*
 * Shows a running taximeter for an agreed-fare ride and ends that ride by saving the fare the
 * driver enters. Each onResume starts TaximetroService if it is not running, binds to it and
 * registers two receivers; onPause undoes all three, so the two calls must stay paired. Once the
 * binding connects, the screen loads the ride whose status is
 * CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO, shows its id and sends the service a start message
 * through the Messenger. Meter broadcasts refresh the display and cache the latest time and
 * distance in taximetro_data. The finish dialog sends a stop message, applies the minimum fare,
 * stores the totals on the ride and opens CobrosActivity.
 */
package com.belrolix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.TaximetroService;

public class CarrerapactadaActivity extends AppCompatActivity {
    /**
     * Static handle to the most recently created instance, so other code can reach this screen
     * without holding a reference. Cleared when that instance is destroyed.
     */
    public static Activity ActivityThis;
    private static String TAG = "CarrerapactadaActivity";
    /**
     * Set only while bound to the taximeter service and null otherwise, which is why every send
     * first checks mBound.
     */
    Messenger messenger = null;
    boolean mBound = false;
    UserModel userModel = null;
    EstadosModel estadosModel = null;
    CarrerasModel carrerasModel = null;
    TaximetroModel taximetroModel = null;
    CommonHelper helper = null;
    CarrerasHelper carrerasHelper = null;
    /**
     * The ride row loaded by getDataCarrera; it stays null when no ride has the destination
     * status, and the finish path reloads it on demand.
     */
    ContentValues carrera_data = null;
    /**
     * Replaced by a new object on each meter broadcast, so it holds only the keys of the latest
     * one; while still null, metodosDeCobro builds it from the totals the meter saved.
     */
    ContentValues taximetro_data = null;
    TextView taximetro_label = null;
    TextView taximetro_costo = null;
    TextView taximetro_velocidad = null;
    TextView taximetro_tiempo = null;
    TextView taximetro_kms = null;
    TextView taximetro_autorizacion = null;
    /**
     * Static, so it is shared by all instances: true from onCreate, onStart or onResume until
     * onPause or onStop, and read through activityIsOpen.
     */
    private static boolean active = false;
    /**
     * Set from the amount typed in the finish dialog just before metodosDeCobro reads it.
     */
    private float costo_carrera = 0;
    /**
     * Registered in onResume for the "com.belrolix.logdis.sensors" action; each broadcast is
     * handed to a new SensorsHelper bound to this screen.
     */
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "SensorBroadcast Push");
            SensorsHelper sensorsHelper = new SensorsHelper(CarrerapactadaActivity.this);
            sensorsHelper.sensorBroadcastManager(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrerapactada);
        ActivityThis = this;
        try {
            // Keeps the display awake while the meter is visible; a failure here is only logged
            // and the screen still opens.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userModel = new UserModel(this);
        userModel.setData();
        carrerasModel = new CarrerasModel(this);
        estadosModel = new EstadosModel(this);
        taximetroModel = new TaximetroModel(this);
        helper = new CommonHelper(this);
        carrerasHelper = new CarrerasHelper(this);
        setUpView();
        try {
            // Reads the meter model's stored values only to log them, so an exception here does
            // not stop creation.
            ContentValues data = taximetroModel.getData();
            LogHelper.i(TAG, "Data: " + data.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.active = true;
    }

    /**
     * Must run after setContentView, since findViewById resolves against that layout, and before
     * any broadcast, since updateUI writes to these six fields; all of them use the same digital
     * font asset.
     */
    public void setUpView () {
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ds-digib.ttf");
        this.taximetro_label = (TextView) findViewById(R.id.taximetro_label);
        this.taximetro_label.setTypeface(font);

        this.taximetro_costo = (TextView) findViewById(R.id.taximetro_costo);
        this.taximetro_costo.setTypeface(font);

        this.taximetro_velocidad = (TextView) findViewById(R.id.taximetro_velocidad);
        this.taximetro_velocidad.setTypeface(font);

        this.taximetro_tiempo = (TextView) findViewById(R.id.taximetro_tiempo);
        this.taximetro_tiempo.setTypeface(font);

        this.taximetro_kms = (TextView) findViewById(R.id.taximetro_kms);
        this.taximetro_kms.setTypeface(font);

        this.taximetro_autorizacion = (TextView) findViewById(R.id.taximetro_autorizacion);
        this.taximetro_autorizacion.setTypeface(font);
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

        // Starting the service explicitly keeps it running after onPause unbinds; a service that
        // was only bound with BIND_AUTO_CREATE would stop once the last client unbinds.
        if (!helper.isServiceRunning(this, "com.belrolix.services.TaximetroService")) {
            LogHelper.i(TAG, "Iniciando Servicio del Taximetro");
            Intent i = new Intent(getApplicationContext(), TaximetroService.class);
            startService(i);
        } else {
            LogHelper.i(TAG, "El Servicio del Taximetro fue iniciado previamente");
        }

        Intent serviceT = new Intent(this, TaximetroService.class);
        // Binding is asynchronous: messenger and mBound are set only in onServiceConnected, which
        // then runs verficarCarreraCursoDestino.
        bindService(serviceT, serviceTaximetroConn, this.BIND_AUTO_CREATE);

        registerReceiver(taximetroBroadcast, new IntentFilter(TaximetroService.BROADCAST_ACTION));
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();

        // A "finishApplication" extra closes the screen right after resuming; the bind and
        // receivers from above are released in the onPause that follows.
        if(getIntent().hasExtra("finishApplication")) {
            this.finish();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        this.active = false;
        // Must mirror onResume, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unbindService(serviceTaximetroConn);
        unregisterReceiver(taximetroBroadcast);
        unregisterReceiver(sensorBroadcast);
    }

    @Override
    public void onStop () {
        super.onStop();
        this.active = false;
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Clears the handle only if it still points at this instance, so destroying an older
        // instance keeps a newer one reachable.
        if (ActivityThis == this) {
            ActivityThis = null;
        }
    }

    public static boolean activityIsOpen() {
        return active;
    }

    public void getDataCarrera () {
        // Overwrites the cache, with null when no ride matches.
        this.carrera_data = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO);
    }

    /**
     * Queries only when nothing is cached, so a ride already loaded is kept; returns true when a
     * ride is available.
     */
    public boolean verificarDatosCarrera () {
        if (this.carrera_data == null) {
            getDataCarrera();
        }
        return ((this.carrera_data == null) ? false : true);
    }

    /**
     * Runs each time the binding connects, so every resume that rebinds sends the start message
     * again for the same ride id and sets the user's status to ESTADO_ID_ENCURSO_DESTINO.
     */
    public void verficarCarreraCursoDestino() {
        getDataCarrera();

        if (this.carrera_data != null) {
            this.taximetro_autorizacion.setText(this.getResources().getString(R.string.label_autorizacion)+" "+this.carrera_data.getAsString("id_carrera"));
            userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_DESTINO);

            if(mBound) {
                Message msg = Message.obtain();
                // 1: start the destination ride in the taximeter service
                msg.what = TaximetroService.ACTION_INICIAR_TAXIMETRO;

                try {
                    Bundle datos = new Bundle();
                    datos.putInt("id_carrera", this.carrera_data.getAsInteger("id_carrera"));
                    msg.setData(datos);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.e(TAG, "Falla de comunicación con el servicio del taxímetro.");
            }
        }
    }

    /**
     * Click handler for the finish button: asks for the final amount, prefilled with costo_tmp
     * when that value is above zero.
     */
    public void detenerCarrera (View v) {
        final EditText input = new EditText(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT

        );
        lp.setMargins(0,0,0,20);
        // Digits with an optional decimal point, so text such as "12.5" can go straight to
        // Float.parseFloat.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setLayoutParams(lp);
        input.setHint(this.getResources().getString(R.string.hint_ingrese_costo_carrera));
        try {
            // When carrera_data is null or lacks costo_tmp this lookup throws, and the field is
            // left empty for the driver.
            if (this.carrera_data.getAsFloat("costo_tmp") > 0) {
                input.setText(this.carrera_data.getAsString("costo_tmp"));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.getResources().getString(R.string.dialog_title_finalizar_carrera));
        builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_finalizar_carrera_pactada));
        builder.setView(input);
        // Not cancelable, so the dialog closes only through SI or NO.
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                if(mBound) {
                    Message msg = Message.obtain();
                    // 2: stop the ride in the taximeter service
                    msg.what = TaximetroService.ACTION_DETENER_TAXIMETRO;

                    try {
                        // Reloads the ride if it is not cached; when no ride exists, neither the
                        // stop message nor the save happens.
                        if (verificarDatosCarrera() && carrera_data.containsKey("id_carrera")) {
                            Bundle datos = new Bundle();
                            datos.putInt("id_carrera", carrera_data.getAsInteger("id_carrera"));
                            msg.setData(datos);
                            messenger.send(msg);

                            String input_costo = input.getText().toString().trim();
                            // An empty amount becomes 1, which metodosDeCobro then raises to the
                            // minimum fare: a blank entry with tarifa_minima 2.50 is saved as
                            // "2.50".
                            if (input_costo.length() < 1) {
                                input_costo = "1";
                            }
                            costo_carrera = Float.parseFloat(input_costo);

                            metodosDeCobro();
                        }
                    } catch (RemoteException | NumberFormatException e) {
                        // A malformed amount, such as a lone ".", saves nothing; the driver can
                        // finish again with a valid one.
                        e.printStackTrace();
                    }
                } else {
                    LogHelper.e(TAG, "Falla de comunicación con el servicio del taxímetro.");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_comunicacion_service_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                return;
            }
        });

        builder.show();
    }

    /**
     * Builds the final ride values and saves them; a ride must already be in carrera_data, because
     * its id is read below.
     */
    public void metodosDeCobro() {
        ContentValues mData = taximetroModel.getData();
        float costo_final = this.costo_carrera;
        float costo_minimo = mData.getAsFloat("tarifa_minima");

        if (costo_final < costo_minimo) {
            costo_final = costo_minimo;
        }
        // Formatted with the device's default locale, so the decimal separator follows that
        // locale.
        String costo_format = String.format("%.2f", costo_final);

        // Before the first broadcast reaches this screen, the totals the meter saved stand in for
        // it; the stop message sent above is handled only after this click returns.
        if (this.taximetro_data == null) {
            // Elapsed time is divided by 1000 into seconds, so 3725000 gives 3725 s, shown as
            // 01:02:05 (3725/3600=1, 3725/60%60=2, 3725%60=5).
            long seg = taximetroModel.getElapse() / 1000;
            this.taximetro_data = new ContentValues();
            this.taximetro_data.put("tiemmpo_transcurrido", String.format("%02d:%02d:%02d", seg / 3600, seg / 60 % 60, seg % 60));
            this.taximetro_data.put("kilometros_recorridos", String.format("%.2f", taximetroModel.getDistancia() / 1000));
        }

        ContentValues d = new ContentValues();
        // The key spellings, including "tiemmpo_transcurrido", must match the ones updateUI caches
        // from the broadcast.
        d.put("tiempo_duracion", this.taximetro_data.getAsString("tiemmpo_transcurrido"));
        d.put("kms", this.taximetro_data.getAsString("kilometros_recorridos"));
        d.put("costo", costo_format);
        d.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_COBRAR);

        LogHelper.i(TAG, "Datos finales carrera ID "+this.carrera_data.getAsString("id_carrera")+" Data: "+d.toString());
        // The screen closes and moves to CobrosActivity only when the update succeeds; otherwise
        // it stays open and the driver can finish again.
        if (carrerasModel.actualizarDatosDeCarrera(this.carrera_data.getAsInteger("id_carrera"), d)) {
            Intent i = new Intent(this, CobrosActivity.class);
            this.finish();
            startActivity(i);
        }
    }

    private ServiceConnection serviceTaximetroConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogHelper.i(TAG, "Conexión con el servicio establecida");
            messenger = new Messenger(service);
            mBound = true;
            verficarCarreraCursoDestino();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.i(TAG, "Conexión con el servicio perdida");
            // With mBound false every later send is refused and logged until the service
            // reconnects.
            messenger = null;
            mBound = false;
        }
    };

    /**
     * Registered in onResume for TaximetroService.BROADCAST_ACTION and passes each intent to
     * updateUI.
     */
    private BroadcastReceiver taximetroBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Each key in the broadcast is optional and only the views whose key is present change; label
     * and speed are shown but not cached for metodosDeCobro.
     */
    public void updateUI (Intent intent) {
        Bundle data = intent.getExtras();

        this.taximetro_data = new ContentValues();

        if (data.containsKey("label")) {
            this.taximetro_label.setText(data.getString("label"));
        }

        if (data.containsKey("costo_actual")) {
            float cost = data.getFloat("costo_actual");
            // Two decimals with a "$ " prefix: 12.5 shows as "$ 12.50".
            this.taximetro_costo.setText("$ " + String.format("%.2f", cost));
            this.taximetro_data.put("costo_actual", cost);
        }

        if (data.containsKey("velocidad")) {
            float velocidad = data.getFloat("velocidad");
            // One decimal: 37.26 shows as "37.3 Km/h".
            String velocidad_format = String.format("%.1f", velocidad);
            this.taximetro_velocidad.setText(velocidad_format+" Km/h");
        }

        if (data.containsKey("tiemmpo_transcurrido")) {
            this.taximetro_tiempo.setText(data.getString("tiemmpo_transcurrido"));
            this.taximetro_data.put("tiemmpo_transcurrido", data.getString("tiemmpo_transcurrido"));
        }

        if (data.containsKey("kilometros_recorridos")) {
            this.taximetro_kms.setText(data.getString("kilometros_recorridos") + " km");
            this.taximetro_data.put("kilometros_recorridos", data.getString("kilometros_recorridos"));
        }

        LogHelper.i(TAG, this.taximetro_data.toString());
    }
}
