/*
 * Shows the trip waiting to be charged and lets the driver settle it in cash or by voucher, with
 * the voucher typed in or read by a QR scan. Each path writes the voucher field through
 * carrerasModel and then calls setData, so the summary and later steps read the stored row rather
 * than local values. procesarCobro stores the payment type and starts a background upload with
 * retries. It then builds the receipt text, asks carrerasHelper to finalise the trip and moves on
 * to printing or the trips screen. onResume loads the trip and registers the sensor receiver that
 * onPause removes.
 */
package com.belrolix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.BluetoothModel;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.QRDroidService;

public class CobrosActivity extends AppCompatActivity {
    private static String TAG = "CobrosActivity";
    /**
     * Static, so it is shared by every instance: set true in onCreate, onStart and onResume, false
     * in onPause and onStop, and read through activityIsOpen.
     */
    private static boolean active = false;
    UserModel userModel = null;
    EstadosModel estadosModel = null;
    CarrerasModel carrerasModel = null;
    BluetoothModel bluetoothModel = null;
    CommonHelper helper = null;
    CarrerasHelper carrerasHelper = null;
    /**
     * Row of the trip in the ESTADO_CARRERA_COBRAR state, or null until setData finds one. The two
     * button actions check it, but clearDataVoucher, procesarCobro and the receipt code read it
     * without a check.
     */
    ContentValues carrera_data = null;
    /**
     * Last voucher text, either typed by hand or taken from a scan.
     */
    private String QRCODE_RESULT = null;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_QR_DROID = 0;
    /**
     * Records which flow started the scanner. onActivityResult shows the voucher confirmation only
     * when it equals ACTION_ACTIVITY_RESULT_QRVOUCHER.
     */
    private int ACTIVITY_RESULT= 0;
    private final int ACTION_ACTIVITY_RESULT_QRVOUCHER = 1;
    private final int ACTION_ACTIVITY_RESULT_QRCARD = 2;
    public static Activity ActivityThis = null;
    /**
     * Receipt text built in procesarFinalizacionCarrera and handed to
     * bluetoothModel.setDataToPrint.
     */
    public String outputPrint = null;
    private boolean PRINTER_ENABLED = false;

    /**
     * VIEW LAYOUT ELEMENTS
     */
    TextView info_carrera = null;
    Button
            btn_efectivo = null,
            btn_voucher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobros);
        ActivityThis = this;

        /**
         * INIT MODELS & HELPERS
         */
        userModel = new UserModel(this);
        userModel.setData();
        carrerasModel = new CarrerasModel(this);
        estadosModel = new EstadosModel(this);
        bluetoothModel = new BluetoothModel(this);

        helper = new CommonHelper(this);
        carrerasHelper  = new CarrerasHelper(this);
        // A printer counts as configured when the stored MAC is not the empty string. The flag is
        // read only here, so a printer assigned later in ConfiguracionActivity is not seen until
        // this activity is created again.
        PRINTER_ENABLED = !"".equals(bluetoothModel.getPrinterMacAddress());
        setUpView();
        active = true;

    }


    public void setUpView(){
        info_carrera = (TextView) findViewById(R.id.info_carrera);
        btn_efectivo = (Button) findViewById(R.id.btn_efectivo);
        btn_voucher = (Button) findViewById(R.id.btn_voucher);

    }

    public void setData(){
        // Reloads the trip after every write, so carrera_data holds stored values. If no trip is
        // in that state, carrera_data becomes null and the label keeps its previous text.
        carrera_data = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_COBRAR);
        if(carrera_data != null){
            info_carrera.setText(getInfoCarrera());
        }

    }

    /**
     * Builds the multi-line summary used by the label and both confirmation dialogs, and returns
     * an empty string when no trip is loaded.
     */
    public String getInfoCarrera(){
        String _result = "";
        if(carrera_data != null){
            _result = "Autorización: " + carrera_data.getAsString("id_carrera") +"\n\n";
            _result += "Duración: " + carrera_data.getAsString("tiempo_duracion") + "\n";
            _result += "Kms: " + carrera_data.getAsString("kms") + "\n";
            _result += "Costo: $ " + carrera_data.getAsString("costo");
            // The checks run in this order so equals is never called on null. A voucher stored as
            // "" (after clearDataVoucher) produces no voucher line.
            if( carrera_data.containsKey("voucher") && carrera_data.getAsString("voucher") != null &&  !carrera_data.getAsString("voucher").equals("")){
                _result += "\nVoucher: " + carrera_data.getAsString("voucher") ;
            }
        }

        return _result;
    }




    /**
     * Takes a View so it can be bound as a click handler. Cancelling the dialog leaves the voucher
     * already cleared.
     */
    public void cobrarEfectivoAction(View v){
        if(carrera_data != null){
            // Cash payment removes any voucher first, so neither the summary nor the receipt shows
            // one. Because clearDataVoucher reloads the trip, the summary below is read after that
            // write.
            clearDataVoucher();

            // Used as the dialog's content view, five lines tall, to show the trip summary under
            // the question.
            TextView customTitle = new TextView(this);
            customTitle.setSingleLine(false);
            customTitle.setLines(5);
            customTitle.setGravity(Gravity.CENTER);
            customTitle.setPadding(10, 0, 10, 20);
            customTitle.setText(getInfoCarrera());

            AlertDialog do_manual = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(
                            this.getResources().getString(R.string.dialog_title_confirmar_cobro))
                    .setMessage(
                            this.getResources().getString(R.string.dialog_question_cobro_efectivo))
                    .setCancelable(false)
                    .setView(customTitle)
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    procesarCobro(CarrerasHelper.COBRO_EFECTIVO);
                                }
                            })
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

        }
    }

    /**
     * Requires a loaded trip, since the row id is read from carrera_data. It blanks the voucher
     * both in memory and in the stored row, then reloads.
     */
    public void clearDataVoucher(){
        QRCODE_RESULT = "";
        ContentValues _sdata = new ContentValues();
        _sdata.put("voucher","");
        carrerasModel.actualizarDatosDeCarrera(carrera_data.getAsInteger("id_carrera"),_sdata);
        setData();
    }

    public void cobrarVoucherAction(View v){
        // As with cash, nothing happens while no trip is loaded.
        if(carrera_data == null){
            return;
        }

        // The order of these labels must match the switch cases: index 0 opens manual entry, index
        // 1 starts the scanner.
        final String[] items = {"Ingreso manual de Voucher", "Escanear QR Voucher"};

        AlertDialog do_manual = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(this.getResources().getString(
                        R.string.dialog_title_elija_metodo))
                .setItems(items, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                showCobroVoucherInputDialog();
                                break;
                            case 1:
                                // Before scanning, any earlier voucher is cleared. ACTIVITY_RESULT
                                // is set before launch so onActivityResult knows to show the
                                // voucher confirmation when the scan returns.
                                QRCODE_RESULT = "";
                                clearDataVoucher();
                                ACTIVITY_RESULT= ACTION_ACTIVITY_RESULT_QRVOUCHER;
                                showQRScanner();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * The manual path does not clear the stored voucher beforehand, so cancelling here leaves
     * whatever voucher the row already had.
     */
    public void showCobroVoucherInputDialog(){

        LinearLayout.LayoutParams edittextLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final EditText input_voucher = new EditText(this);
        input_voucher.setHint("Ingrese número de voucher");
        input_voucher.setLayoutParams(edittextLayout);
        input_voucher.setGravity(Gravity.CENTER_HORIZONTAL);

        AlertDialog do_manual = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Cobro con voucher")
                .setMessage("Numero de voucher:")
                .setCancelable(false)
                .setView(input_voucher)
                .setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text is stored unchanged. An empty entry is stored as
                                // "" and getInfoCarrera then shows no voucher line.
                                QRCODE_RESULT = input_voucher.getText().toString();
                                ContentValues _sdata = new ContentValues();
                                _sdata.put("voucher",QRCODE_RESULT);
                                carrerasModel.actualizarDatosDeCarrera(carrera_data.getAsInteger("id_carrera"),_sdata);
                                setData();
                                showCobroVoucherConfimDialog();

                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                return;
                            }
                        }).show();
    }

    /**
     * Six lines tall, one more than the cash dialog, leaving room for the voucher line in the
     * summary.
     */
    public void showCobroVoucherConfimDialog(){

        TextView customTitle = new TextView(this);

        customTitle.setSingleLine(false);
        customTitle.setLines(6);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setPadding(10, 0, 10, 20);
        customTitle.setText(getInfoCarrera());

        AlertDialog do_borrar = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(
                        this.getResources().getString(R.string.dialog_title_confirmar_cobro))
                .setMessage(
                        this.getResources().getString(R.string.dialog_question_cobro_voucher))
                .setCancelable(false)
                .setView(customTitle)
                .setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                procesarCobro(CarrerasHelper.COBRO_VOUCHER);
                                return;
                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                return;
                            }
                        }).show();
    }


    /**
     * SCAN QR CODES
     */

    public void showQRScanner(){
        Intent intent = new Intent("la.droid.qr.scan");
        intent.putExtra("la.droid.qr.complete",true);
        // If no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException and QRDroidService.qrDroidRequired is called instead.
        try {
            startActivityForResult(intent, ACTIVITY_RESULT_QR_DROID);
        } catch (ActivityNotFoundException e) {
            /**
             * MANEJAR EL ERROR
             */
            QRDroidService.qrDroidRequired(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case ACTIVITY_RESULT_QR_DROID:
                if (requestCode == ACTIVITY_RESULT_QR_DROID) {
                    // resultCode is not checked. Whether a scan is used depends only on the reply
                    // carrying extras. A screen recreated while scanning has no trip loaded yet
                    // (onResume loads it), so its scan is dropped.
                    if (data != null && data.getExtras() != null && carrera_data != null) {
                        // obtén el extra string llamado la.droid.qr.result
                        QRCODE_RESULT = data.getExtras().getString("la.droid.qr.result");
                        // If the reply lacks the result key, getString returns null. That null is
                        // stored as the voucher, and the summary then omits the voucher line.
                        ContentValues _sdata = new ContentValues();
                        _sdata.put("voucher",QRCODE_RESULT);
                        carrerasModel.actualizarDatosDeCarrera(carrera_data.getAsInteger("id_carrera"),_sdata);
                        setData();
                        // A scan started from any other flow only stores the voucher, without
                        // asking for confirmation.
                        if(ACTIVITY_RESULT == ACTION_ACTIVITY_RESULT_QRVOUCHER){
                            showCobroVoucherConfimDialog();
                        }


                    }
                }
                break;

        }

    }

    /**
     * Requires a loaded trip. tipo_cobro is stored and reloaded before the upload starts, because
     * the task and the receipt both read carrera_data and the receipt tests tipo_cobro. The
     * receipt and local finalisation go ahead at once, without waiting for the upload.
     */
    public void procesarCobro(int tipo){
        ContentValues _sdata = new ContentValues();
        _sdata.put("tipo_cobro",tipo);
        carrerasModel.actualizarDatosDeCarrera(carrera_data.getAsInteger("id_carrera"),_sdata);
        setData();
        new asyncProcesarCobro().execute();
        procesarFinalizacionCarrera();
    }

    /**
     * Called with no parameters and reads carrera_data from the activity when it runs. It tries
     * Config.SEND_TO_SERVER_TRY times with a 5 s pause after each failure. For example, with 3
     * tries all failing, that is three calls and about 15 s. Any exception, including an
     * interrupted sleep, ends all attempts and is only printed.
     */
    public class asyncProcesarCobro extends AsyncTask<ContentValues, Integer, Void> {

        @Override
        protected Void doInBackground(ContentValues... params) {
            try {

                HttpRequestHelper requestHelper = new HttpRequestHelper(CobrosActivity.this );
                for (int i = 0; i < Config.SEND_TO_SERVER_TRY; i++) {
                    int status = requestHelper.finalizarCarrera(carrera_data);
                    if (status == HttpRequestHelper.HTTP_RESULT_OK) {
                        LogHelper.i(TAG, "Envio de datos Finalizar Carrera OK " + i);
                        // Setting i to 100 ends the loop only while Config.SEND_TO_SERVER_TRY is
                        // at most 101, since the next check tests 101 against it.
                        i = 100;
                    } else {
                        LogHelper.e(TAG, "Envio de datos Finalizar carrera, reintentando " + i);
                        Thread.sleep(5000);
                    }
                }

            } catch (Exception e) {
                // si hay error lo imprimo por consola
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * FINALIZAR CARRERA
     */

    public void procesarFinalizacionCarrera (){
        // The end time is the current clock formatted with Config.DATETIME_FORMAT, not a stored
        // value. The receipt is handed to bluetoothModel before the trip is finalised.
        outputPrint = "\n================================\n";
        outputPrint += "Unidad: " + userModel.getNumeroUnidad();
        outputPrint += "\nConductor: " + userModel.getUsuarioNombre();
        outputPrint += "\nR.U.C.: " + userModel.getIdentificacionUsuario();
        outputPrint += "\nAutorizacion: " + carrera_data.getAsString("id_carrera");
        outputPrint += "\n--------------------------------\n";
        outputPrint += "\nCliente: " + carrera_data.getAsString("cliente");
        outputPrint += "\nInicio: " + carrera_data.getAsString("fecha_inicio");
        outputPrint += "\nFinal: " + helper.getCurrentDate(Config.DATETIME_FORMAT);
        // Unboxes tipo_cobro. This relies on procesarCobro having stored and reloaded it, because
        // a null here would throw. The voucher line appears only for voucher payments.
        if(carrera_data.getAsInteger("tipo_cobro") == CarrerasHelper.COBRO_VOUCHER){
            outputPrint += "\nVoucher: " + carrera_data.getAsString("voucher");
        }
        outputPrint += "\n";
        outputPrint += "\nKms: " + carrera_data.getAsString("kms");
        outputPrint += "\nDuracion: " + carrera_data.getAsString("tiempo_duracion");
        outputPrint += "\n\n";
        outputPrint += "Costo: $ " + carrera_data.getAsString("costo");
        outputPrint += "\n\n--------------------------------\n";
        outputPrint += "      ES UN PLACER SERVIRLE";
        outputPrint += "\n================================\n";

        bluetoothModel.setDataToPrint(outputPrint);

        // When finalisation returns false the failure is only logged. No dialog appears and the
        // screen stays open.
        if(carrerasHelper.finalizarCarrera(carrera_data)){
            showPrintDialog();
        }else {
            LogHelper.e(TAG,"Error terminando carrera en la DB local");
        }


    }

    /**
     * With a printer, the driver chooses between ImprimirActivity (SI) and CarrerasActivity (NO).
     * Without one, carrerasHelper.procesarCarreras runs and CarrerasActivity opens directly. Each
     * branch finishes this screen before starting the next.
     */
    public void showPrintDialog(){
        if(PRINTER_ENABLED){

        AlertDialog finalizar_carrera = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Carrera Finalizada")
                .setMessage("Desea imprimir un recibo para finalizar?")
                .setCancelable(false)
                .setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                final Intent intent = new Intent(CobrosActivity.this, ImprimirActivity.class);
                                finish();
                                startActivity(intent);
                                return;
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                final Intent intent = new Intent(CobrosActivity.this, CarrerasActivity.class);
                                finish();
                                startActivity(intent);
                                return;
                            }
                        }).show();
        }else{
            carrerasHelper.procesarCarreras();
            final Intent intent = new Intent(this, CarrerasActivity.class);
            finish();
            startActivity(intent);

        }
    }

    /**
     * ANDROID LIFE METHODS
     */
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * SENSORS
     */

    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver(){
        // Each broadcast is handed to a new SensorsHelper bound to this activity.
        public void onReceive(Context context, Intent intent){
            if (Config.DEBUG_STATUS) {
                Log.i(TAG, "SensorBroadcast Push");
            }
            SensorsHelper sh = new SensorsHelper(CobrosActivity.this);
            sh.sensorBroadcastManager(context,intent);

        }
    };

    @Override
    public void onResume(){
        super.onResume();
        active = true;
        // Registered here and unregistered in onPause, so broadcasts arrive only while the screen
        // is in the foreground. The pairing must stay balanced, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();
        // Reloads the trip each time the screen returns to the foreground.
        setData();

        // When the launching intent carries finishApplication, the screen closes, but only after
        // the broadcasts and reload above have run.
        if(getIntent().hasExtra("finishApplication"))
        {
            finish();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        active = false;
        unregisterReceiver(sensorBroadcast);
    }
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }
    public static boolean activityIsOpen(){
        return active;
    }
}
