/*
 * Shows a running taxi meter whose figures are pushed by TaximetroService, and closes a ride by
 * charging it. On each resume it starts the service if it is not running, binds to it through a
 * Messenger, and registers receivers for meter and sensor broadcasts; onPause undoes the bind and
 * both registrations. Once bound, it looks up the ride that is heading to its destination and
 * sends the service a start message with that ride's id. updateUI caches the latest cost, time and
 * distance from the broadcasts. Confirming the stop dialog sends a stop message, and
 * metodosDeCobro then applies the minimum fare, saves the final figures on the ride and opens
 * CobrosActivity.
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
import android.view.View;
import android.view.WindowManager;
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

public class TaximetroActivity extends AppCompatActivity {

    /**
     * Static flag shared by all instances; true from onStart or onResume until onPause or onStop.
     */
    private static boolean active = false;

    private static String TAG = "TaximetroActivity";

    /**
     * Assigned in onServiceConnected and cleared on disconnect; it is only used when mBound is
     * true.
     */
    Messenger messenger = null;
    boolean mBound = false;

    UserModel userModel = null;
    EstadosModel estadosModel = null;
    CarrerasModel carrerasModel = null;
    TaximetroModel taximetroModel = null;
    CommonHelper helper = null;
    CarrerasHelper carrerasHelper = null;

    // Data
    ContentValues carrera_data = null;
    /**
     * Holds the figures from the latest meter broadcast, replaced as a whole by updateUI. It stays
     * null until the first broadcast, and in that case metodosDeCobro builds it from
     * TaximetroModel.
     */
    ContentValues taximetro_data = null;


    // UI Elements
    TextView taximetro_label = null;
    TextView taximetro_costo = null;
    TextView taximetro_velocidad = null;
    TextView taximetro_tiempo = null;
    TextView taximetro_kms = null;
    TextView taximetro_autorizacion = null;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity ActivityThis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taximetro);

        ActivityThis = this;

        try {
            // Keeps the screen on while the meter is shown; a failure here is only logged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        userModel = new UserModel(TaximetroActivity.this);
        userModel.setData();

        carrerasModel = new CarrerasModel(this);
        estadosModel = new EstadosModel(this);
        taximetroModel = new TaximetroModel(this);
        helper = new CommonHelper(this);
        carrerasHelper = new CarrerasHelper(this);

        setUpView();

        // Obtenemos los datos
        try{
            // Read only to log the stored meter data; the result is not kept.
            ContentValues data = taximetroModel.getData();
            LogHelper.i(TAG, "Data: " + data.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        active = true;

    }

    public void setUpView(){
        // The same digital font asset is applied to all six meter text views.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/ds-digib.ttf");

        taximetro_label = (TextView) findViewById(R.id.taximetro_label);
        taximetro_label.setTypeface(face);

        taximetro_costo = (TextView) findViewById(R.id.taximetro_costo);
        taximetro_costo.setTypeface(face);

        taximetro_velocidad = (TextView) findViewById(R.id.taximetro_velocidad);
        taximetro_velocidad.setTypeface(face);

        taximetro_tiempo = (TextView) findViewById(R.id.taximetro_tiempo);
        taximetro_tiempo.setTypeface(face);

        taximetro_kms = (TextView) findViewById(R.id.taximetro_kms);
        taximetro_kms.setTypeface(face);

        taximetro_autorizacion = (TextView) findViewById(R.id.taximetro_autorizacion);
        taximetro_autorizacion.setTypeface(face);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        active = true;

        // The service is started as well as bound, so it keeps running after onPause drops the
        // binding.
        if (!helper.isServiceRunning(this, "com.belrolix.services.TaximetroService")) {
            LogHelper.i(TAG, "Iniciando Servicio del Taximetro");
            Intent intent = new Intent(getApplicationContext(), TaximetroService.class);
            startService(intent);
        } else {
            LogHelper.i(TAG, "El Servicio del Taximetro fue iniciado previamente");
        }

        // Binding leads to onServiceConnected, which sends the start message for the current ride.
        bindService(new Intent(this, TaximetroService.class), serviceTaximetroConn, Context.BIND_AUTO_CREATE);
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // activity is in the foreground.
        registerReceiver(taximetroBroadcast, new IntentFilter(TaximetroService.BROADCAST_ACTION));
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();

        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();

        // Se detiene el proceso
        if(getIntent().hasExtra("finishApplication")){
            // An intent carrying the finishApplication extra closes the activity right after the
            // setup above.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
        // Must mirror onResume exactly: unbinding or unregistering without the matching call there
        // throws IllegalArgumentException.
        unbindService(serviceTaximetroConn);
        unregisterReceiver(taximetroBroadcast);
        unregisterReceiver(sensorBroadcast);
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    // Comprueba si esta activada la actividad del activity
    public static boolean activityIsOpen() {
        // Since the flag is static, this reports the state left by whichever instance changed it
        // last.
        return active;
    }

    public void getDataCarrera() {
        // Overwrites carrera_data on every call, with null when no ride is in that state.
        carrera_data = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO);
    }

    // Verifica que los datos esten cargados
    public boolean verificarDatosCarrera() {
        // Loads the ride lazily; a cached non-null value is not refreshed here.
        if (carrera_data == null) {
            getDataCarrera();
        }

        if (carrera_data != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on each service connection. If a ride is heading to its destination, it shows that
     * ride's id on the authorization label, sets the user state, and asks the service to meter
     * that ride. With no such ride it does nothing.
     */
    public void verficarCarreraCursoDestino() {
        getDataCarrera();
        if (carrera_data != null) {
            taximetro_autorizacion.setText(getResources().getString(R.string.label_autorizacion) + " " + carrera_data.getAsString("id_carrera"));
            userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_DESTINO);
            if (mBound) {
                // The ride id travels in the message's data Bundle under the key "id_carrera".
                android.os.Message msg = android.os.Message.obtain();
                msg.what = TaximetroService.ACTION_INICIAR_TAXIMETRO;
                try {
                    Bundle b = new Bundle();
                    b.putInt("id_carrera", carrera_data.getAsInteger("id_carrera"));
                    msg.setData(b);
                    messenger.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }

            } else {
                LogHelper.e(TAG, "Falla de comunicación con el servicio del taxímetro.");
            }
        }
    }

    // Algoritmo para el cobro
    public void detenerTaximetro(View v) {

        // The dialog cannot be cancelled, so the user has to answer SI or NO.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getResources().getString(R.string.dialog_title_finalizar_carrera));
        dialog.setMessage(getResources().getString(R.string.dialog_question_desea_finalizar_carrera));
        dialog.setCancelable(false);

        dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                if (mBound) {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = TaximetroService.ACTION_DETENER_TAXIMETRO;
                    try {
                        // The stop message and the charging run only when a ride id is available;
                        // otherwise confirming does nothing.
                        if(verificarDatosCarrera() && carrera_data.containsKey("id_carrera")) {
                            Bundle b = new Bundle();
                            b.putInt("id_carrera", carrera_data.getAsInteger("id_carrera"));
                            msg.setData(b);
                            messenger.send(msg);

                            // Charging runs right after the stop message is queued, using whatever
                            // meter values have arrived so far.
                            metodosDeCobro();
                        }

                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    LogHelper.e(TAG, "Falla de comunicación con el servicio del taxímetro.");
                    // When the activity is not bound, the user is asked to try again and the ride
                    // is not closed.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_comunicacion_service_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });

        dialog.show();
    }

    // Métodos de cobro
    public void metodosDeCobro() {
        // Supplies the minimum fare stored with the meter data.
        ContentValues taxi_data = taximetroModel.getData();

        // Antes del primer broadcast, los totales guardados por el taxímetro lo reemplazan; el
        // mensaje de detener se procesa recién cuando termina este click
        if (taximetro_data == null) {
            // The elapsed value is divided by 1000 to get seconds. Example: 3725000 gives 3725
            // seconds, formatted as 01:02:05 (3725/3600=1, 3725/60%60=2, 3725%60=5).
            long seg = taximetroModel.getElapse() / 1000;
            taximetro_data = new ContentValues();
            taximetro_data.put("costo_actual", taximetroModel.getCostoTotal());
            // This key spelling matches the one updateUI stores and the one read below, so all
            // three must stay in sync.
            taximetro_data.put("tiemmpo_transcurrido", String.format("%02d:%02d:%02d", seg / 3600, seg / 60 % 60, seg % 60));
            taximetro_data.put("kilometros_recorridos", String.format("%.2f", taximetroModel.getDistancia() / 1000));
        }

        float tarifaFinal = taximetro_data.getAsFloat("costo_actual");

        float tarifaBd = taxi_data.getAsFloat("tarifa_minima");

        // Se cobra al menos la tarifa mínima
        if (tarifaFinal < tarifaBd) {
            // Example: a meter cost of 18.40 with a minimum of 25.00 charges 25.00, while a cost
            // of 31.70 is charged as metered.
            tarifaFinal = tarifaBd;
        }

        String formatDouble = String.format("%.2f", tarifaFinal);

        ContentValues values = new ContentValues();
        values.put("tiempo_duracion", taximetro_data.getAsString("tiemmpo_transcurrido"));
        values.put("kms", taximetro_data.getAsString("kilometros_recorridos"));
        values.put("costo", formatDouble);
        // The final duration, distance and two-decimal fare are saved as strings, together with
        // the charging state, in one update.
        values.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_COBRAR);

        LogHelper.i(TAG, "Datos finales carrera ID " + carrera_data.getAsString("id_carrera") + " Data: " + values.toString());
        boolean status = carrerasModel.actualizarDatosDeCarrera(carrera_data.getAsInteger("id_carrera"), values);

        // Only a successful update moves on to CobrosActivity; if it fails, the activity stays
        // open even though the stop message was already sent.
        if (status) {
            Intent myIntent = new Intent(this, CobrosActivity.class);
            finish();
            startActivity(myIntent);
        }
    }


    // BroadCast del Taxímetro
    private BroadcastReceiver taximetroBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each meter broadcast goes straight to updateUI on the main thread.
            updateUI(intent);
        }
    };

    // ServiceConnection
    private ServiceConnection serviceTaximetroConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LogHelper.i(TAG, "Conexión con el servicio establecida");
            // Wraps the binder so messages reach the service; mBound gates every send.
            messenger = new Messenger(binder);
            mBound = true;

            // Starting the meter is tied to the connection, so the start message is sent again
            // whenever the activity resumes and rebinds.
            verficarCarreraCursoDestino();


        }

        public void onServiceDisconnected(ComponentName className) {
            LogHelper.i(TAG, "Conexión con el servicio perdida");
            messenger = null;
            mBound = false;
        }
    };

    // sensorBroadcast
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "SensorBroadcast Push");
            // A new SensorsHelper is created for each broadcast and handles the received intent.
            SensorsHelper sensor = new SensorsHelper(TaximetroActivity.this);
            sensor.sensorBroadcastManager(context, intent);
        }
    };

    // Actualiza la interfaz del usuario
    public void updateUI(Intent intent) {

        Bundle extras = intent.getExtras();
        // Each broadcast rebuilds the cache from only the keys it carries, so a key missing from
        // the latest broadcast is absent even if an earlier broadcast had it.
        taximetro_data = new ContentValues();

        // label
        if (extras.containsKey("label")) {
            taximetro_label.setText(extras.getString("label"));
        }

        // costo_actual
        if (extras.containsKey("costo_actual")) {
            float costo = extras.getFloat("costo_actual");
            // The cost is shown with two decimals after "$ ", e.g. 12.5 is shown as "$ 12.50".
            taximetro_costo.setText("$ " + String.format("%.2f", costo));
            taximetro_data.put("costo_actual", costo);
        }

        // velocidad
        if (extras.containsKey("velocidad")) {
            float velocidad = extras.getFloat("velocidad");
            // The speed is shown with one decimal, e.g. 42.36 is shown as "42.4 Km/h"; it is
            // displayed but not cached.
            taximetro_velocidad.setText(String.format("%.1f", velocidad) + " Km/h");
        }

        // tiemmpo_transcurrido
        if (extras.containsKey("tiemmpo_transcurrido")) {
            taximetro_tiempo.setText(extras.getString("tiemmpo_transcurrido"));
            taximetro_data.put("tiemmpo_transcurrido", extras.getString("tiemmpo_transcurrido"));
        }

        // kilometros_recorridos
        if (extras.containsKey("kilometros_recorridos")) {
            taximetro_kms.setText(extras.getString("kilometros_recorridos") + " km");
            taximetro_data.put("kilometros_recorridos", extras.getString("kilometros_recorridos"));
        }

        LogHelper.i(TAG, taximetro_data.toString());
    }

}
