/*
 * Lets the driver pick the Bluetooth printer used for receipts, or clear it with a long press. On
 * creation it checks the Bluetooth adapter and shows the stored printer MAC, or "No asignado" when
 * none is stored. A device picked in DeviceBluetoothActivity is saved directly. When
 * Config.DEVICE_RECOGNITION is on, it is first sent with the IMEI, the time and a token to
 * Config.URL_DEVICE_CHECK, and saved only if the reply's status is 1. OkHttp callbacks run off the
 * main thread and post their UI work back through runOnUiThread.
 */
package com.belrolix.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.BluetoothHelper;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DialogHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.BluetoothModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.util.MCryptUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionActivity extends AppCompatActivity {
    private static String TAG = "ConfiguracionActivity";
    /**
     * Static and shared by all instances: true from onCreate, onStart and onResume, false after
     * onPause or onStop, and read through activityIsOpen.
     */
    private static boolean active = false;

    UserModel userModel = null;
    BluetoothModel bluetoothModel = null;
    CarrerasHelper carrerasHelper = null;
    CommonHelper helper = null;
    HttpRequestHelper requestHelper = null;
    private BluetoothAdapter BLUETOOTH_ADAPTER = null;
    /**
     * Static, and replaced by a new helper on each call to starBluetooth.
     */
    private static BluetoothHelper BLUETOOTH_SERVICE = null;

    /**
     * Request code for the device picker, matched in onActivityResult.
     */
    private static final int REQUEST_CONNECT_PRINTER_DEVICE = 1;
    private static final int REQUEST_CONNECT_TAXIMETRO_DEVICE = 2;

    TextView impresora_label = null;
    Button btn_impresora = null;
    Context context = null;

    /**
     * LIFE CICLE OF ACTIVITY
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        context = this;

        /**
         * INIT MODELS & HELPERS
         */

        userModel = new UserModel(this);
        userModel.setData();
        bluetoothModel = new BluetoothModel(this);
        carrerasHelper = new CarrerasHelper(this);
        helper = new CommonHelper(this);
        requestHelper = new HttpRequestHelper(this);

        setUpView();
        starBluetooth();
        String printer = bluetoothModel.getPrinterMacAddress();
        // An empty stored MAC means no printer; CobrosActivity applies the same test.
        if("".equals(printer)){
            printer = "No asignado";
        }

        impresora_label.setText(printer);

        active = true;
    }

    public void setUpView(){
        Typeface fontAwesome = Typeface.createFromAsset(this.getAssets(),"fonts/fontawesome-webfont.ttf");
        impresora_label = (TextView) findViewById(R.id.impresora_label);
        btn_impresora = (Button) findViewById(R.id.btn_impresora);
        btn_impresora.setTypeface(fontAwesome);

        // A long press clears both the label and the stored MAC, which CobrosActivity then reads
        // as "no printer".
        btn_impresora.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean  onLongClick(View v)
            {
                impresora_label.setText("");
                bluetoothModel.setPrinterMacAddress("");
                // Returning true consumes the long click, so the button's click does not run too.
                return true;
            }
        });


    }

    /**
     * BluetoothHelper.BLUETOOTH_ENABLED becomes true only when an adapter exists and is switched
     * on. A missing adapter and a disabled one are handled the same way: the flag is set false and
     * BluetoothHelper.noBluetooth is called.
     */
    public void starBluetooth(){

        BLUETOOTH_SERVICE = new BluetoothHelper(this);
        // Get local Bluetooth adapter
        BLUETOOTH_ADAPTER = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (BLUETOOTH_ADAPTER != null) {
            if(BLUETOOTH_ADAPTER.isEnabled()){
                BluetoothHelper.BLUETOOTH_ENABLED = true;
            }else{
                BluetoothHelper.BLUETOOTH_ENABLED = false;
                BluetoothHelper.noBluetooth(this,BLUETOOTH_SERVICE);
            }
        }else {
            BluetoothHelper.BLUETOOTH_ENABLED = false;
            BluetoothHelper.noBluetooth(this,BLUETOOTH_SERVICE);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. The picked address comes back through
     * onActivityResult.
     */
    public void selectBluetoothPrinter(View v){
        Intent serverIntent = new Intent(this, DeviceBluetoothActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_PRINTER_DEVICE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CONNECT_PRINTER_DEVICE:
            // Only an accepted pick reads the address; a cancelled picker leaves the stored
            // printer unchanged.
            if (resultCode == Activity.RESULT_OK) {
                String mac = data.getExtras().getString(DeviceBluetoothActivity.EXTRA_DEVICE_ADDRESS);
                if(Config.DEVICE_RECOGNITION){
                    verificarImpresora(mac);
                }else{
                    updateData(mac);
                }

            }
            break;
        default:
            break;
        }
    }

    /**
     * Saves the MAC and shows it. This is the only place in this screen that stores a non-empty
     * printer address.
     */
    public void updateData(String mac){
        bluetoothModel.setPrinterMacAddress(mac);
        impresora_label.setText(mac);
    }

    /**
     * The token is made from the IMEI followed by the formatted time. If getToken throws, token
     * stays null and the request is still sent. The notification shown before the call is closed
     * by errorProceso or by procesarRespuestaServidor.
     */
    public void verificarImpresora(final String mac){
        String imei = helper.getImei();
        String datetime = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String datastr = imei + datetime;
        MCryptUtil mcrypt = new MCryptUtil();
        String token = null;
        try{
            token = mcrypt.getToken(datastr);
        }catch (Exception e){
            e.printStackTrace();
        }

        ContentValues data = new ContentValues();
        data.put("imei",imei);
        data.put("datetime",datetime);
        data.put("mac",mac);
        data.put("token",token);

        RequestBody formBody = requestHelper.getPostParamsFormat(data);
        LogHelper.i(TAG, formBody.toString());

        DialogHelper.getInstance().showNotification(this, getResources().getString(R.string.dialog_title_checkprinter));
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Config.URL_DEVICE_CHECK).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorProceso();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) // Responde el servidor correctamente?
                {
                    try {
                        String body = response.body().string();
                        LogHelper.i(TAG, "Recibido:  " + body);
                        // The body must be a JSON array whose first element is an object. Any
                        // parse failure goes to errorProceso.
                        final JSONObject json = new JSONArray(body).getJSONObject(0);
                        // onResponse runs on an OkHttp background thread, so the view work is
                        // posted to the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                procesarRespuestaServidor(json,mac);
                            }
                        });

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        errorProceso();
                    }
                } else {
                    LogHelper.e(TAG , "Error Response No Successfull");
                    response.close();
                    errorProceso();
                }
            }

            // Used for network failure, a non-2xx reply and unreadable JSON alike. It closes the
            // notification and shows the same connection error each time.
            private void errorProceso(){
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogHelper.getInstance().closeNotification();
                        DialogHelper.getInstance().alertDialog(ConfiguracionActivity.this,
                            getResources().getString(R.string.dialog_title_checkprinter),
                            getResources().getString(R.string.dialog_dialog_checkprinter_error_connection));
                    }
                });
            }
        });

    }

    /**
     * A status of 1 saves the printer. Any other integer resets the label to the default text,
     * shows an error and leaves the stored MAC unchanged. A reply without status only closes the
     * notification, and a non-numeric status is caught and printed.
     */
    public void procesarRespuestaServidor(JSONObject json, String mac){
        DialogHelper.getInstance().closeNotification();
        if (json != null) {
            try{
                if(json.has("status")){
                    if(json.getInt("status") != 1){
                        DialogHelper.getInstance().closeNotification();
                        impresora_label.setText(getResources().getString(R.string.label_impresora_default));
                        DialogHelper.getInstance().alertDialog(this,
                                getResources().getString(R.string.dialog_title_checkprinter),
                                getResources().getString(R.string.dialog_dialog_checkprinter_error));

                    }else{
                        DialogHelper.getInstance().closeNotification();
                        updateData(mac);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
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
        public void onReceive(Context context, Intent intent){
            if (Config.DEBUG_STATUS) {
                Log.i(TAG, "SensorBroadcast Push");
            }
            SensorsHelper sh = new SensorsHelper(ConfiguracionActivity.this);
            sh.sensorBroadcastManager(context,intent);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        active = true;
        // Registered here and unregistered in onPause, keeping the receiver active only in the
        // foreground and the calls balanced.
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();
        // Checks for a waiting trip each time this screen returns to the foreground.
        carrerasHelper.verificarCarreraEnEspera();

        // When the launching intent carries finishApplication, the screen closes after the calls
        // above have run.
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
