/*
 * Lists the active offers stored locally and lets the user take one. Tapping a row checks the
 * user's state and the number of stored trips, then asks for confirmation. On accept,
 * AsyncAplicarOferta sends the offer to the server with retries, while
 * OfertasHelper.setAplicarOferta gets the same row and the list reloads. onResume registers the
 * sensor and offers receivers, starts a background location-and-status update on the thread pool
 * and shows the cached list at once. Later changes arrive through the offers broadcast with
 * update_list, and onPause unregisters both receivers.
 */
package com.belrolix.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belrolix.adapters.OfertasAdapter;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.OfertasHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.OfertasModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OfertasActivity extends AppCompatActivity {

    private static String TAG = "OfertasActivity";
    /**
     * Static reference to the most recently created instance, set in onCreate and shared by every
     * instance.
     */
    public static Activity ActivityThis;

    UserModel userModel = null;
    OfertasModel ofertasModel = null;
    CarrerasModel carrerasModel = null;
    OfertasHelper ofertasHelper = null;
    CarrerasHelper carrerasHelper = null;
    CommonHelper helper = null;
    ListView list_view = null;
    /**
     * Rows shown by OfertasAdapter; the click listener indexes into it by list position.
     */
    ArrayList<ContentValues> itemsArray = new ArrayList<>();
    public ContentValues itemSelect = null;

    /**
     * The refresh item last pressed; it stays null until refresh is first pressed, so the task
     * started from onResume skips the enable and disable steps.
     */
    MenuItem currentItemMenu = null;
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ofertas);
        ActivityThis = this;
        this.context = this;

        userModel = new UserModel(this);
        userModel.setData();

        ofertasModel = new OfertasModel(this);
        ofertasModel.createTable();

        carrerasModel = new CarrerasModel(this);
        // Created here because getTotalCarreras is read when a row is tapped.
        carrerasModel.createTable();

        ofertasHelper = new OfertasHelper(this);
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
            // Uses the thread pool rather than execute(), so this refresh runs alongside an
            // AsyncAplicarOferta still retrying on the serial executor instead of waiting behind
            // it.
            new AsyncUpdateOfertasList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }

        return super.onOptionsItemSelected(itemPressed);
    }

    public void setUpView(){
        this.list_view = (ListView) findViewById(R.id.items_list);
    }

    /*Cargar lista de ofertas*/
    public void loadData(){
        try {
            LogHelper.i(TAG, "Adquiriendo lista de ofertas...");

            // Only active offers are fetched, and the list positions match the indexes of this
            // list.
            itemsArray = this.ofertasModel.getOfertasActivas();
            setAdapterItems();

        }catch (Exception e){
                e.printStackTrace();
        }
    }

    /*Adapter List*/
    public void setAdapterItems(){
       if(itemsArray.size()>0) {
           //Ofertas encontradas, realizar lista
           LogHelper.i(TAG, "Ofertas encontradas, rellenadno lista...");
           OfertasAdapter adapter = new OfertasAdapter(this, itemsArray);
           this.list_view.setAdapter(adapter);
           // The click listener is installed only on this branch, after the real adapter is set.
           setListAction();
       }else{
           //Ninguna instancia encontrada, indicar al usuario
           ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
           HashMap<String, String> itemHashArray = new HashMap<>();
           itemHashArray.put("zona", getResources().getString(R.string.label_ofertas_no_encontradas));
           itemsArray.add(itemHashArray);
           SimpleAdapter adapter = new SimpleAdapter(this, itemsArray, R.layout.rows_list_1, new String[]{"zona"}, new int[]{R.id.col_1});
           this.list_view.setAdapter(adapter);
       }
    }

    /*Accion al seleccionar un item*/
    public void setListAction(){
        // Each call replaces the previous listener. The listener reads itemsArray when the click
        // happens, so it sees whatever loadData stored last.
        this.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                try{
                    // Kept in a field because the dialog callback reads it later and hands it to
                    // AsyncAplicarOferta and setAplicarOferta.
                    itemSelect = itemsArray.get(position);

                    LogHelper.i(TAG, "Seleccionado: "+itemSelect.toString());

                    //Los estados 3 y 2 no permiten ofertar
                    if((userModel.getIdEstado() == EstadosModel.ESTADO_ID_ENCURSO_CLIENTE || userModel.getIdEstado() == EstadosModel.ESTADO_ID_NODISPONIBLE)){
                        Toast.makeText(OfertasActivity.this, getResources().getString(R.string.label_estado_no_permite_ofertar), Toast.LENGTH_LONG).show();
                    }else{
                        // More than 2 stored trips blocks the offer, so the dialog opens with 2
                        // trips and is refused with 3.
                        if(carrerasModel.getTotalCarreras()>2){
                            Toast.makeText(OfertasActivity.this, getResources().getString(R.string.label_sobrepasa_limite_carreras), Toast.LENGTH_LONG).show();
                        }else {
                            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(OfertasActivity.this);
                            dialog.setIcon(R.mipmap.ic_launcher);
                            dialog.setTitle(getResources().getString(R.string.dialog_title_aceptar_oferta));
                            dialog.setMessage(getResources().getString(R.string.dialog_label_ofertar));
                            // Not cancelable: back and outside touches do not dismiss it, so only
                            // the two buttons close it.
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(getResources().getString(R.string.btn_label_aceptar), new DialogInterface.OnClickListener() {
                                // The server task starts first, then the local update and reload
                                // run on the UI thread without waiting for it, so the list changes
                                // even if every server try fails.
                                public void onClick(DialogInterface dialog, int id) {
                                    //Accion aceptar
                                    new AsyncAplicarOferta().execute(itemSelect);
                                    ofertasHelper.setAplicarOferta(itemSelect);
                                    loadData();
                                }
                            });
                            // Cancel does nothing; itemSelect keeps the tapped row until the next
                            // tap.
                            dialog.setNegativeButton(getResources().getString(R.string.btn_label_cancelar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Accion cancelar
                                }
                            });
                            dialog.show();
                        }
                    }

                }catch (Exception e){
                    // Any exception while checking or building the dialog is printed, and the list
                    // is rebuilt from the model.
                    e.printStackTrace();
                    loadData();
                }
            }
        });
    }

    //******************************************** INICIO DE CONTROL DE ACTIVIDAD *********************************/
    private static boolean active = false;

    public void onStart() {
        super.onStart();
        // The flag is static, so writing it through this sets one value shared by every instance.
        this.active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active = true;

        // Each registration is undone in onPause; unregistering a receiver that is not registered
        // throws, so the two must stay paired.
        registerReceiver(this.sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        registerReceiver(this.ofertasBroadcast, new IntentFilter(OfertasHelper.BROADCAST_ACTION));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();

        this.userModel.sendStatusBroadcast();

        this.carrerasHelper.verificarCarreraEnEspera();

        // Started before loadData, which shows the cached offers immediately; this task does not
        // reload the list when it ends, unlike the refresh task on the messages screen.
        new AsyncUpdateOfertasList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadData();

        // All the resume work above still runs before finish() when the launching intent carries
        // finishApplication.
        if (getIntent().hasExtra("finishApplication")){
            finish();
        }
    }

    public void onPause() {
        super.onPause();
        this.active = false;
        unregisterReceiver(this.sensorBroadcast);
        unregisterReceiver(this.ofertasBroadcast);
    }

    public void onStop(){
        super.onStop();
        this.active = false;
    }

    /**
     * Static, so other code can ask without a reference; it is true from onStart or onResume until
     * onPause.
     */
    public static boolean activityIsOpen() {
        return active;
    }

    /*Escuchar Broadcast de sensores*/
    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This log is written on every broadcast, with no debug check.
            LogHelper.i(TAG, "SensorBroadcast Push");

            SensorsHelper sensorsHelper = new SensorsHelper(OfertasActivity.this);
            // A new SensorsHelper handles each received intent.
            sensorsHelper.sensorBroadcastManager(context, intent);
        }
    };

    private BroadcastReceiver ofertasBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "OfertasBroadcast Push");
            Bundle bundle = intent.getExtras();
            // A broadcast without extras, or without update_list, leaves the list as it is; the
            // key's value is not read.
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
    /*Tarea en segundo plano que actualiza ubicacion y estado*/
    public class AsyncUpdateOfertasList extends AsyncTask<ContentValues, Integer, Void>{
        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before the background step; a null item is simply skipped.
            if(currentItemMenu != null){
                currentItemMenu.setEnabled(false);
            }
        }

        @Override
        protected void onPostExecute(Void result){

            // Only enables the item again; the list is not reloaded here.
            if(OfertasActivity.this.currentItemMenu != null){
                OfertasActivity.this.currentItemMenu.setEnabled(true);
            }
        }

        @Override
        protected Void doInBackground(ContentValues... values) {
            HttpRequestHelper httpHelper = new HttpRequestHelper(OfertasActivity.this);

            // The result is ignored, and onPostExecute runs whether or not it worked.
            httpHelper.updateLocationAndStatus();

            return null;
        }
    }

    /**
     * Up to Config.SEND_TO_SERVER_TRY attempts for the offer passed to execute(), with a 2 s pause
     * after each failure; a result of 1 means success. Started with execute(), so it runs on the
     * serial executor.
     */
    public class AsyncAplicarOferta extends AsyncTask<ContentValues, Integer, Void>{
        /**
         * Result code of the latest try, read only inside doInBackground.
         */
        private int proc_result = -1;

        @Override
        protected Void doInBackground(ContentValues... values) {
            HttpRequestHelper httpHelper = new HttpRequestHelper(OfertasActivity.this);

            try{
                int i = 0;

                // With a limit of 3, failures at i=0 and i=1 followed by success at i=2 make three
                // calls and two 2 s pauses.
                while(i < Config.SEND_TO_SERVER_TRY){
                    this.proc_result = httpHelper.aplicarOferta(values[0]);

                    if(this.proc_result == HttpRequestHelper.HTTP_RESULT_OK){
                        LogHelper.i(TAG, "Aplicar oferta OK " + i);
                        // Success sets i to 100, and the i++ below makes it 101; that passes the
                        // attempt limit whenever the limit is 101 or less.
                        i = 100;
                    }else{
                        LogHelper.e(TAG, "Aplicar oferta error, reintentando "+i);
                        // The pause also follows the final failed try, so the task ends about 2 s
                        // after its last call.
                        Thread.sleep(2000);
                    }

                    i++;
                }
            }catch (Exception e){
                // An exception, an interrupted sleep included, stops all remaining tries.
                e.printStackTrace();
            }

            return null;
        }
    }
    /*-- FIN DE PROCESOS PARALELOS --*/

}
