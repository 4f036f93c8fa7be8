/*
 * Shows the locally stored messages in a list and lets the user add one. enviarMensaje saves the
 * new message through MensajesModel, then AsyncSendMessage pushes it to the server with retries
 * while the list reloads from the local store. loadData and setAdapterItems rebuild the adapter on
 * every resume, after a send, after a refresh and whenever the messages broadcast carries
 * update_list. Receivers are registered in onResume and released in onPause. The static active
 * flag is set in onStart and onResume and cleared in onPause and onStop.
 */
package com.belrolix.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belrolix.adapters.MensajesAdapter;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.MensajesHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.MensajesModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MensajesActivity extends AppCompatActivity {

    private static String TAG = "MensajesActivity";
    /**
     * Static reference to the most recently created instance, set in onCreate; it is shared by
     * every instance and is not cleared in this class.
     */
    public static Activity ActivityThis;

    UserModel userModel = null;
    MensajesModel mensajesModel = null;
    CarrerasHelper carrerasHelper = null;
    CommonHelper helper = null;
    ListView list_view = null;
    EditText input_mensaje = null;
    /**
     * Rows handed to MensajesAdapter; loadData replaces the whole list instead of editing it in
     * place.
     */
    ArrayList<ContentValues> itemsArray = new ArrayList<>();
    public ContentValues itemSelect = null;
    /**
     * The message being sent; AsyncSendMessage gets it as its execute() argument, so a newer
     * message does not change what an earlier task is still sending.
     */
    public ContentValues nuevo_mensaje = null;

    /**
     * The refresh item last pressed, kept so the update task can disable it and enable it again;
     * it stays null until refresh is first pressed.
     */
    MenuItem currentItemMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensajes);
        ActivityThis = this;

        userModel = new UserModel(this);
        userModel.setData();

        mensajesModel = new MensajesModel(this);
        // The table is created here, before the loadData call in onResume reads from it.
        mensajesModel.createTable();

        carrerasHelper = new CarrerasHelper(this);
        helper = new CommonHelper(this);

        setUpView();
    }

    /*Al crear menu superior*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Infla el menu y lo agrega al action bar si esta presente
        getMenuInflater().inflate(R.menu.menu_ofertas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemPressed) {
        int id = itemPressed.getItemId();

        //Acutailzar lista
        if(id == R.id.action_refresh){
            this.currentItemMenu = itemPressed;
            // Started with execute(), so on the serial executor it waits behind any
            // AsyncSendMessage that is still retrying.
            new AsyncUpdateMessagesList().execute();
            return true;
        }

        return super.onOptionsItemSelected(itemPressed);
    }

    public void setUpView(){
        this.list_view = (ListView) findViewById(R.id.items_list);
        this.input_mensaje = (EditText) findViewById(R.id.input_mensaje);
    }

    /**
     * Button handler; the pressed View is not used.
     */
    public void enviarMensaje(View button){
        String mensaje = this.input_mensaje.getText().toString();

        // More than 2 means at least 3 characters, so "ok" gets the too-short toast and is
        // dropped, while "hola" is stored.
        if(mensaje.length()>2){
            try{
                // A fresh ContentValues is built on each call, so a task already sending keeps its
                // own object.
                this.nuevo_mensaje = new ContentValues();
                this.nuevo_mensaje.put("id_mensaje", "0");
                this.nuevo_mensaje.put("owner", "1"); //Owner Usuario
                this.nuevo_mensaje.put("leido", "0"); //No leido
                this.nuevo_mensaje.put("global", "0");  //Mensaje privado
                this.nuevo_mensaje.put("usuario", "0"); //El id del usuario
                this.nuevo_mensaje.put("mensaje", mensaje);
                this.nuevo_mensaje.put("fecha", helper.getCurrentDate(Config.DATETIME_FORMAT));

                // The message is stored locally first; only when guardar reports success is it
                // sent and the list reloaded.
                boolean result = this.mensajesModel.guardar(this.nuevo_mensaje);

                if(result){
                    new AsyncSendMessage().execute(this.nuevo_mensaje);
                    // The list reloads from the local store right away and does not wait for the
                    // server.
                    loadData();
                }

            }catch (Exception e){
                // Any exception is only printed; the input is still cleared below.
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.label_mensaje_muy_corto), Toast.LENGTH_LONG).show();
        }

        // Runs on every path, so the text is cleared even when it was too short or could not be
        // saved.
        this.input_mensaje.setText("");
    }

    /*Cargar lista de mensajes*/
    public void loadData(){
        try {
            LogHelper.i(TAG, "Adquiriendo lista de ofertas...");

            // Replaces the field that setAdapterItems reads next.
            itemsArray = this.mensajesModel.getMensajes();
            setAdapterItems();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Adapter List*/
    public void setAdapterItems(){
        // An empty result falls through to a single placeholder row, so the list never shows up
        // blank.
        if(itemsArray.size()>0) {
            //Mensajes encontrados, realizar lista
            LogHelper.i(TAG, "Mensajes encontrados, rellenadno lista...");
            MensajesAdapter adapter = new MensajesAdapter(this, itemsArray);
            this.list_view.setAdapter(adapter);

        }else{
            //Ninguna instancia encontrada, indicar al usuario
            ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> itemHashArray = new HashMap<>();
            itemHashArray.put("zona", getResources().getString(R.string.label_mensajes_no_encontrados));
            itemsArray.add(itemHashArray);
            // A single row whose "zona" value, the not-found text, is bound to col_1 of
            // rows_list_1.
            SimpleAdapter adapter = new SimpleAdapter(this, itemsArray, R.layout.rows_list_1, new String[]{"zona"}, new int[]{R.id.col_1});
            this.list_view.setAdapter(adapter);
        }

        //Dejar lista al fondo
        list_view.setSelection(list_view.getCount() - 1);
    }

    //******************************************** INICIO DE CONTROL DE ACTIVIDAD *********************************/
    private static boolean active = false;

    /**
     * The flag is static, so writing it through this sets one value shared by every instance.
     */
    public void onStart() {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active = true;

        // Each receiver registered here is unregistered in onPause; Android throws when
        // unregistering a receiver that is not registered, so the two calls must stay paired.
        registerReceiver(this.sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        registerReceiver(this.mensajesBroadcast, new IntentFilter(MensajesHelper.BROADCAST_ACTION));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();

        this.userModel.sendStatusBroadcast();
        this.userModel.sendCreditoBroadCast();

        this.carrerasHelper.verificarCarreraEnEspera();

        // The list reloads on every resume, so coming back to the screen shows messages stored in
        // the meantime.
        loadData();

        // All the work above still runs before finish() when the launching intent carries
        // finishApplication.
        if (getIntent().hasExtra("finishApplication")){
            finish();
        }

    }

    public void onPause() {
        super.onPause();
        this.active = false;
        unregisterReceiver(this.sensorBroadcast);
        unregisterReceiver(this.mensajesBroadcast);
    }

    public void onStop(){
        super.onStop();
        this.active = false;
    }

    /**
     * Static, so other code can check the screen without holding a reference; it is true from
     * onStart or onResume until onPause.
     */
    public static boolean activityIsOpen() {
        return active;
    }

    /*Escuchar Broadcast de sensores*/
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This log is gated by Config.DEBUG_STATUS, unlike the LogHelper calls elsewhere in
            // the class.
            if (Config.DEBUG_STATUS) {
                Log.i(TAG, "SensorBroadcast Push");
            }

            // A new SensorsHelper is made for each broadcast, and the received intent is passed on
            // to it.
            SensorsHelper sensorsHelper = new SensorsHelper(MensajesActivity.this);
            sensorsHelper.sensorBroadcastManager(context, intent);
        }
    };

    /*Escuchar Broadcast de Mensajes*/
    private BroadcastReceiver mensajesBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "MensajesBroadcast Push");
            Bundle bundle = intent.getExtras();
            // A broadcast without extras, or without the update_list key, is ignored; only the
            // key's presence matters, not its value.
            if(bundle != null){
               if(bundle.containsKey("update_list")){
                   updateUI();
               }
            }
        }
    };

    /*Actualizacion de interfaz de usuario*/
    public void updateUI(){
        loadData();
    }

    //******************************************** FIN DE CONTROL DE ACTIVIDAD *********************************/

    /*-- INICIO DE PROCESOS PARALELOS --*/
    /*Tarea en segundo plano que actualiza la lista de mensajes*/
    public class AsyncUpdateMessagesList extends AsyncTask<ContentValues, Integer, Void>{
        /**
         * Runs on the UI thread before doInBackground.
         */
        @Override
        protected void onPreExecute(){
            if(currentItemMenu != null){
                currentItemMenu.setEnabled(false);
            }
        }

        @Override
        protected void onPostExecute(Void result){

            if(MensajesActivity.this.currentItemMenu != null){
                MensajesActivity.this.currentItemMenu.setEnabled(true);
            }

            // Runs on the UI thread after the background update and rebuilds the list from the
            // local store.
            loadData();
        }

        @Override
        protected Void doInBackground(ContentValues... values) {
            HttpRequestHelper httpHelper = new HttpRequestHelper(MensajesActivity.this);

            // The result is not checked, so onPostExecute runs the same way whether or not the
            // update worked.
            httpHelper.updateLocationAndStatus();

            return null;
        }
    }

    /**
     * Sends values[0] to the server up to Config.SEND_TO_SERVER_TRY times, pausing 2 s after each
     * failed try, and reports nothing back to the UI.
     */
    public class AsyncSendMessage extends AsyncTask<ContentValues, Integer, Void>{
        /**
         * Result code of the latest try; it is read only inside doInBackground.
         */
        private int proc_result = -1;

        @Override
        protected Void doInBackground(ContentValues... values) {
            HttpRequestHelper httpHelper = new HttpRequestHelper(MensajesActivity.this);

            try{
                int i = 0;

                // With a limit of 3, a failure at i=0 followed by success at i=1 makes two calls
                // with one 2 s pause.
                while(i < Config.SEND_TO_SERVER_TRY){
                    this.proc_result = httpHelper.enviarMensaje(values[0]);

                    if(this.proc_result == HttpRequestHelper.HTTP_RESULT_OK){
                        LogHelper.i(TAG, "Aplicar oferta OK " + i);
                        // Success sets i to 100, and the i++ below raises it to 101; that passes
                        // the attempt limit whenever the limit is 101 or less.
                        i = 100;
                    }else{
                        LogHelper.e(TAG, "Aplicar oferta error, reintentando "+i);
                        // The pause also follows the last failed try, so 3 failures with a limit
                        // of 3 mean 3 calls and about 6 s of sleep.
                        Thread.sleep(2000);
                    }

                    i++;
                }
            }catch (Exception e){
                // An exception, an interrupted sleep included, ends all remaining tries.
                e.printStackTrace();
            }

            return null;
        }
    }
    /*-- FIN DE PROCESOS PARALELOS --*/
}
