package com.belrolix.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belrolix.adapters.ServiciosAdapter;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the stored carreras, or a single placeholder row when there are none.
 */
public class ServiciosActivity extends AppCompatActivity {

    /**
     * Variables globales
     */
    private static boolean active = false;
    private static String TAG = ServiciosActivity.class.getSimpleName();
    /**
     * Static reference to the most recently created instance. It is never cleared in this class.
     */
    public static Activity ActivityThis;
    ListView list_view = null; // Listado de carreras
    ArrayList<ContentValues> itemsArray = new ArrayList<ContentValues>(); //Vector de items
    UserModel userModel = null; //modelo de usuario
    CarrerasModel carrerasModel = null; //model de informacion de las carreras
    CarrerasHelper carrerasHelper = null;
    CommonHelper helper = null;

    /*  ****************************************************
        M E T O D O S   I N I C I C A L E S    (CODE - XML)
      ***************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);
        ActivityThis = this;

        userModel = new UserModel(this);
        userModel.setData();

        carrerasModel = new CarrerasModel(this);
        carrerasHelper = new CarrerasHelper(this);

        helper = new CommonHelper(this);

        setUpView(); //respecto a VISTAS

        active = true;
    }

    //INICIALIZACION DE VISTAS
    public void setUpView(){
        list_view = (ListView) findViewById(R.id.items_list);
    }


    /*  ****************************************************
        M E T O D O S     P R O P I O S
      ***************************************************** */

    //LLAMAR A LOS METODOS DE CARGA DE DATOS Y ACTUALICACION
    public void loadData(){
        // If getCarreras throws, itemsArray keeps the previous list and the adapter is not
        // refreshed.
        try {
            LogHelper.i(TAG, "Adquiriendo lista de carreras...");

            // Obtener las carreras
            itemsArray = carrerasModel.getCarreras();

            setAdapterItems();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //POBLAR LISTA CON SUS ADAPTADORES
    public void setAdapterItems() {
        // With no items, a one-row SimpleAdapter showing label_sin_servicios_activos replaces the
        // list, so the screen is never blank.
        if (itemsArray.size() > 0) {
            LogHelper.i(TAG, "Poblando lista de carreras...");
            ServiciosAdapter adapter = new ServiciosAdapter(this, itemsArray);
            list_view.setAdapter(adapter);
        } else {
            ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put("label", getResources().getString(R.string.label_sin_servicios_activos));
            mylist.add(map);
            SimpleAdapter adapter = new SimpleAdapter(this, mylist, R.layout.rows_list_1, new String[]{"label"}, new int[]{R.id.col_1});
            list_view.setAdapter(adapter);
        }

    }

    /*  ****************************************************
        M E T O D O S   Android
      ***************************************************** */

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;

        // Broadcasts Receivers
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();
        carrerasHelper.verificarCarreraEnEspera();

        // Reloading on every resume refreshes the list each time the screen comes back.
        loadData();

        Intent intent = getIntent();
        // The finishApplication extra closes the activity only after the receiver registration,
        // the broadcasts and the list load above have run.
        if ( intent.hasExtra("finishApplication") ){
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
        // Broadcast Receivers
        unregisterReceiver(sensorBroadcast);

    }

    @Override
    public void onStop(){
        super.onStop();
        active = false;
    }

    /**
     * active is true from onCreate, onStart or onResume until onPause or onStop. It is static, so
     * it is shared by all instances.
     */
    public static boolean activityIsOpen(){
        return active;
    }

    /*  ****************************************************
        M E T O D O S   B R O A D C A S T   R E C E I V E R
      ***************************************************** */

    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "SensorBroadcast Push");
            SensorsHelper sensorsHelper = new SensorsHelper(ServiciosActivity.this);
            sensorsHelper.sensorBroadcastManager(context, intent);

        }

    };


}
