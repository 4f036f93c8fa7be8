/*
 * Shows the driver's main menu as a grid, opens the screen that matches the tapped item's tag, and
 * shows the assigned zone and turn. onCreate loads the user data that setUpView reads for the
 * title bar and unit label. Each onResume registers two receivers, which onPause unregisters, then
 * asks the helpers and user model to send their status broadcasts and redraws the zone line. A
 * static flag, read through activityIsOpen, follows the lifecycle calls of whichever instance ran
 * last.
 */
package com.belrolix.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belrolix.adapters.GridviewAdapter;
import com.belrolix.adapters.MenuItemsObject;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.MenuItems;
import com.belrolix.models.UserModel;
import com.belrolix.models.ZonaAsignada;
import com.belrolix.models.ZonaAsignadaModel;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;

import java.util.List;

public class DashboardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private static String TAG = "DashboardActivity";
	/**
	 * Static, so every instance shares one value; it is true from onStart, onResume or setUpView
	 * until the next onPause or onStop.
	 */
	private static boolean active = false;

	UserModel userModel = null;
	CarrerasHelper carrerasHelper = null;
	CommonHelper helper = null;

	TextView title = null;
	TextView tv_zona;
	GridView menu = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		userModel   = new UserModel(this);
		// Must run before setUpView, which reads the cooperative name and unit number from this
		// model.
		userModel.setData();

		carrerasHelper = new CarrerasHelper(this);
		helper = new CommonHelper(this);

		setUpView();

		// The meter data is only logged; a failure to read it is printed and does not stop the
		// screen from opening.
		TaximetroModel taximetroModel = new TaximetroModel(this);
		try {
			ContentValues cv_data = taximetroModel.getData();
			LogHelper.i(TAG, "Data: " + cv_data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setUpView(){
		// getSupportActionBar returns null when the theme has no action bar, and the catch then
		// skips the title and icon instead of ending onCreate.
		try{
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(this.userModel.getNombreCooperativa());
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(R.mipmap.ic_launcher);
		} catch (Exception e){
			e.printStackTrace();
		}

		title = (TextView) findViewById(R.id.activity_title);
		title.setText("Unidad: " + this.userModel.getNumeroUnidad());

		tv_zona = (TextView) findViewById(R.id.tv_zona);
		// Hidden until showZoneInfo finds a turn greater than zero.
		tv_zona.setVisibility(View.GONE);


		menu = (GridView) findViewById(R.id.grid_menu);
		menu.setOnItemClickListener(this);
		// onItemClick indexes the same singleton list by position, so the adapter must show that
		// list in the same order or a tap opens the wrong screen.
		menu.setAdapter(new GridviewAdapter(this, MenuItems.getInstance().getMenuItems(), true));

		active = true;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		List<MenuItemsObject> objectList = MenuItems.getInstance().getMenuItems();
		// The tag picks the screen, not the position; a tag outside 1 to 8 matches no case and the
		// tap does nothing.
		int tag = objectList.get(i).getTag();
		String label = objectList.get(i).getTitleString(this);


		switch (tag){
			case 1:
				startActivity(new Intent(this, EstadosActivity.class));
				break;

			case 2:
				Intent _intent = new Intent(this,CarrerasActivity.class);
				// With NO_HISTORY the trips screen is dropped from the back stack once the user
				// leaves it, so Back returns here.
				_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(_intent);
				break;

			case 3:
				startActivity(new Intent(this, OfertasActivity.class));
				break;

			case 4:
				LogHelper.i(TAG, "Seleccionado " + label);
				startActivity(new Intent(this, ServiciosActivity.class));
				break;

			case 5:
				LogHelper.i(TAG, "Seleccionado " + label);
				startActivity(new Intent(this, RutasActivity.class));
				break;

			case 6:
				LogHelper.i(TAG, "Seleccionado " + label);
				startActivity(new Intent(this, MensajesActivity.class));
				break;

			case 7:
				startActivity(new Intent(this, ConfiguracionActivity.class));
				break;

			case 8:
				LogHelper.i(TAG, "Seleccionado " + label);
				startActivity(new Intent(this, HistorialActivity.class));
				break;
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		active = true;
	}


	@Override
	public void onResume(){
		super.onResume();
		active = true;

		// Registered here and unregistered in onPause, so the calls stay paired; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
		registerReceiver(generalReceiver, new IntentFilter("com.belrolix.logdis.general.info"));

		helper.updateGPSStatusBroadcast();
		helper.updateNetworkStatusBroadcast();
		userModel.sendStatusBroadcast();
		userModel.sendCreditoBroadCast();
		carrerasHelper.verificarCarreraEnEspera();
		showZoneInfo();


		// getIntent returns the intent that started this activity, so an instance launched with
		// this extra closes itself on its first resume.
		if (getIntent().hasExtra("finishApplication")){
			finish();
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		active = false;


		unregisterReceiver(sensorBroadcast);
		unregisterReceiver(generalReceiver);
	}


	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	public static boolean activityIsOpen(){
		return active;
	}


	private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent message) {
			LogHelper.i(TAG, "SensorBroadcast Push");
			SensorsHelper sensors = new SensorsHelper(DashboardActivity.this);
			sensors.sensorBroadcastManager(context, message);
		}
	};


	private BroadcastReceiver generalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent message) {
			LogHelper.i(TAG, "General Info Receiver");
			// The broadcast's content is not used; it only triggers a fresh read of the stored
			// zone.
			showZoneInfo();
		}
	};


	public void showZoneInfo(){

		ZonaAsignadaModel zonaAsignadaModel = new ZonaAsignadaModel(this);
		ZonaAsignada zonaAsignada = zonaAsignadaModel.getData();

		// Example: zone 4 with turn 2 shows "Zona: 4, Turno: 2"; a turn of 0 or below hides the
		// line.
		if(zonaAsignada.getTurno() > 0){
			tv_zona.setVisibility(View.VISIBLE);
			String info = "Zona: "+ zonaAsignada.getZona() +", Turno: " + zonaAsignada.getTurno();
			tv_zona.setText(info);
		} else {
			tv_zona.setVisibility(View.GONE);
		}
	}

}
