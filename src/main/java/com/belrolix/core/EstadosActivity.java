/*
 * Shows the driver's current state and a button that switches it between available and
 * unavailable. setBtnLabel names the state the button would switch to and disables the button for
 * any other state. A tap flips the state in the user model and updates both views on the UI
 * thread, then calls updateLocationAndStatus on a background thread. While the screen is resumed,
 * a receiver passes sensor broadcasts to a new SensorsHelper, and activityIsOpen reads the static
 * active flag.
 */
package com.belrolix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

public class EstadosActivity extends AppCompatActivity {

	private static String TAG = "EstadosActivity";
	/**
	 * The button names the target state, not the current one, after this prefix.
	 */
	public static String btn_prefix_label = "Cambiar a: ";
	private static boolean active = false;
	
	UserModel userModel = null;
	EstadosModel estadosModel = null;
	CommonHelper helper = null;
	CarrerasHelper carrerasHelper = null;
	
	TextView output_estado = null;
	Button btn_change_status = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estados);

		userModel = new UserModel(this);
		userModel.setData();
		estadosModel = new EstadosModel(this);
		carrerasHelper = new CarrerasHelper(this);
		helper = new CommonHelper(this);
		setUpView();
	}

	public void setUpView(){
		output_estado = (TextView) findViewById(R.id.output_estado);
		output_estado.setText(estadosModel.getLabel(userModel.getIdEstado()));

		btn_change_status = (Button) findViewById(R.id.btn_change_status);
		setBtnLabel();
		setBtnAction();


	}

	public void setBtnAction(){

		btn_change_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is read again at tap time, so any state other than the two that can be
				// toggled shows a toast instead of starting the task.
				if (userModel.getIdEstado() != EstadosModel.ESTADO_ID_DISPONIBLE && userModel.getIdEstado() != EstadosModel.ESTADO_ID_NODISPONIBLE){
					Toast.makeText(EstadosActivity.this, "No es posible cambiar a otro estado teniendo una carrera activa", Toast.LENGTH_LONG).show();
				} else {
					new EstadosActivity.asyncChangeStatus().execute();
				}
			}
		});
	}


	public void setBtnLabel(){
		// Example: when the driver is available the button reads Cambiar a: followed by the
		// unavailable label, and a tap moves the driver to unavailable.
		switch (userModel.getIdEstado()){
			case EstadosModel.ESTADO_ID_DISPONIBLE:
				btn_change_status.setEnabled(true);
				btn_change_status.setText(btn_prefix_label + estadosModel.getLabel(EstadosModel.ESTADO_ID_NODISPONIBLE));
				break;

			case EstadosModel.ESTADO_ID_NODISPONIBLE:
				btn_change_status.setEnabled(true);
				btn_change_status.setText(btn_prefix_label + estadosModel.getLabel(EstadosModel.ESTADO_ID_DISPONIBLE));
				break;

			default:
				btn_change_status.setEnabled(false);
				btn_change_status.setText("Cambio no disponible");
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

		// Paired with the unregister in onPause, so the receiver only runs while the screen is
		// resumed.
		registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

		helper.updateGPSStatusBroadcast();
		helper.updateNetworkStatusBroadcast();
		userModel.sendStatusBroadcast();
		userModel.sendCreditoBroadCast();
		carrerasHelper.verificarCarreraEnEspera();


		// An instance started with this extra closes itself on its first resume.
		if (getIntent().hasExtra("finishApplication")){
			finish();
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		active = false;


		unregisterReceiver(sensorBroadcast);
	}


	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	/**
	 * Static, so other code can check it without an instance; it reflects the latest lifecycle
	 * call of any instance.
	 */
	public static boolean activityIsOpen(){
		return active;
	}


	private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent message) {
			LogHelper.i(TAG, "SensorBroadcast Push");
			SensorsHelper sensors = new SensorsHelper(EstadosActivity.this);
			sensors.sensorBroadcastManager(context, message);
		}
	};


	/**
	 * onPreExecute runs on the UI thread and doInBackground on a worker thread, so the model and
	 * views change before updateLocationAndStatus starts.
	 */
	public class asyncChangeStatus extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// There is no default case; other states leave the model and views untouched, and the
			// click check already keeps them from reaching here.
			switch (userModel.getIdEstado()){
				case EstadosModel.ESTADO_ID_DISPONIBLE:
					userModel.setIdEstado(EstadosModel.ESTADO_ID_NODISPONIBLE);
					output_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_NODISPONIBLE));
					btn_change_status.setText(btn_prefix_label + estadosModel.getLabel(EstadosModel.ESTADO_ID_DISPONIBLE));
					break;

				case EstadosModel.ESTADO_ID_NODISPONIBLE:
					userModel.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE);
					output_estado.setText(estadosModel.getLabel(EstadosModel.ESTADO_ID_DISPONIBLE));
					btn_change_status.setText(btn_prefix_label + estadosModel.getLabel(EstadosModel.ESTADO_ID_NODISPONIBLE));
					break;
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// This local HttpRequestHelper shadows the activity's CommonHelper field of the same
			// name.
			HttpRequestHelper helper = new HttpRequestHelper(EstadosActivity.this);
			helper.updateLocationAndStatus();

			// There is no onPostExecute, so the screen is not touched again after the request.
			return null;
		}
	}

}
