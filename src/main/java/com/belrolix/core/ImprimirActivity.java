package com.belrolix.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.BluetoothModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.BluetoothService;

/**
 * Shows the receipt text stored in BluetoothModel. It connects to the printer whose MAC address is
 * stored and sends that text to it.
 */
public class ImprimirActivity extends AppCompatActivity {
	
	private static String TAG = "ImprimirActivity";
	UserModel userModel = null;
	BluetoothModel bluetoothModel = null;
	CommonHelper helper = null;
	CarrerasHelper carrerasHelper = null;
	/**
	 * Static flag shared by all instances. It is set in onResume and cleared in onPause.
	 */
	private static boolean active = false;
	
	//Managers op Bluetooth
	private BluetoothAdapter BLUETOOTH_ADAPTER = null;
	/**
	 * Static, so it is shared across instances. Each onCreate replaces it with a service bound to
	 * the new instance's HandlerBT.
	 */
	private static BluetoothService BLUETOOTH_SERVICE = null;
	/**
	 * The service this instance created, so that onDestroy stops only its own.
	 */
	private BluetoothService ownBluetoothService = null;
	/**
	 * The question to turn Bluetooth on, so that onCreate and onResume do not show it twice.
	 */
	private AlertDialog bluetoothDialog = null;
	
	//Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	
	//Constants
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int STATE_NONE = 0;
	
	//Key names recebidos do BluetoothService para el handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	
	//Textview, string y buttons
	TextView printer_output ;
	Button imprimir_btn;
	Button conexion_btn;
	TextView connect_status;
	String strTempIn;
	boolean conectado = false;
	private GoogleApiClient client;

	// Name of the connected device
	private String mConnectedDeviceName = null;

	//debug
	int bytesIn = 0;
	byte[] readBuf = new byte[100];
	protected BluetoothSocket mySocket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imprimir);

		this.userModel = new UserModel(this);
		this.userModel.setData();
		this.carrerasHelper = new CarrerasHelper(this);
		this.helper = new CommonHelper(this);
		this.bluetoothModel = new BluetoothModel(this);

		setUpView();

		//Objeto bluetooth
		// An earlier instance's service is stopped before it is replaced and can no longer be reached.
		if (BLUETOOTH_SERVICE != null)
			BLUETOOTH_SERVICE.stop();
		BLUETOOTH_SERVICE = new BluetoothService(ImprimirActivity.this, HandlerBT);
		ownBluetoothService = BLUETOOTH_SERVICE;

		//bluetooth API
		this.BLUETOOTH_ADAPTER = BluetoothAdapter.getDefaultAdapter();

		//Bluetooth adapter disponible
		if(this.BLUETOOTH_ADAPTER != null)
		{
			//Bluetooth encendido
			if(this.BLUETOOTH_ADAPTER.isEnabled())
			{
				// Connects at once only when Bluetooth is already on. Otherwise the user is asked
				// to turn it on.
				conectar();
				this.active = true;
			}
			else
			{
				noBluetooth();
			}
		}
		else
		{
			noBluetooth();
		}
	}

	public void setUpView(){
		//==>Button
		this.imprimir_btn = (Button)findViewById(R.id.btn_imprimir);
		this.conexion_btn = (Button)findViewById(R.id.btn_conectar);
		//==>TextView
		this.printer_output = (TextView) findViewById(R.id.print_output);
		this.connect_status = (TextView) findViewById(R.id.status_output);

		//==>Input message
		this.printer_output.setText(this.bluetoothModel.getDataToPrint());
		
		//==>Button Listener
		this.conexion_btn.setOnClickListener(this.conexion_button);
		this.imprimir_btn.setOnClickListener(this.printer_button);
	}

	public void btnClose(View v){
		finish();
	}
	
	//Bluetooth
	public void conectar(){
		//Conectar con la misma impresora que ya se habia agregado previamente a la lista de confianza
		String mac_address = this.bluetoothModel.getPrinterMacAddress();
		// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
		// XX:XX:XX:XX:XX:XX address.
		BluetoothDevice device = this.BLUETOOTH_ADAPTER.getRemoteDevice(mac_address);
		BLUETOOTH_SERVICE.connect(device);
	}
	
	//Click boton conectar
	View.OnClickListener conexion_button = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// When idle, this starts a connection. When connected, stop() followed by start()
			// drops the current link.
			if(ImprimirActivity.this.getConectionStatus() == STATE_NONE )
			{
				conectar();
			}

			if(ImprimirActivity.this.getConectionStatus() == BluetoothService.STATE_CONNECTED )
			{
				BLUETOOTH_SERVICE.stop();
				BLUETOOTH_SERVICE.start();
			}
		}
	};
	
	//Click boton imprimir
	View.OnClickListener printer_button = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			Log.i(TAG, "Imprimiendo...");
			//Agregar informacion al buffer
			String tmp = "\n\n";
			tmp += printer_output.getText().toString();
			//Agregar espacios al final para mover el papel
			tmp += "\n\n";
			
			byte[] send = tmp.getBytes();
			ImprimirActivity.BLUETOOTH_SERVICE.write(send);
		}
	};
	
	//Obtener estado del servicio 
	public int getConectionStatus(){
		int state = this.BLUETOOTH_SERVICE.getState();
		LogHelper.i(TAG, "Estado: "+state);
		return state;
	}
	
	public void bluetoothVerification(){
		if(this.BLUETOOTH_ADAPTER != null){
			if(!BLUETOOTH_ADAPTER.isEnabled()) {
				noBluetooth();
			}
		}
	}
	
	//Alert dialog - Deasea encender bluetooth
	public void noBluetooth(){
		if (bluetoothDialog != null && bluetoothDialog.isShowing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialog_title_importante))
		.setMessage(getResources().getString(R.string.dialog_question_deseas_activar_bluetooth))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setCancelable(false)
		.setPositiveButton("SI", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if(ImprimirActivity.BLUETOOTH_SERVICE != null)
					ImprimirActivity.BLUETOOTH_SERVICE.stop();
				finish();
			}
		});
		bluetoothDialog = builder.create();
		bluetoothDialog.show();
	}	
	
	//The Handler that gets information back from the BluetoothService
	@SuppressLint("HandlerLeak")
	private Handler HandlerBT = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			//Estado controlador bluetooth
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1)
				{
				case BluetoothService.STATE_CONNECTED:
					LogHelper.i(TAG, "STATE_CONNECTED" + msg.arg1);
					conexion_btn.setEnabled(false);
					conexion_btn.setVisibility(View.GONE);
					imprimir_btn.setEnabled(true);
					imprimir_btn.setVisibility(View.VISIBLE);
					break;
					
				case BluetoothService.STATE_CONNECTING:
					LogHelper.i(TAG,"STATE_CONNECTING: " + msg.arg1);
					connect_status.setText("Conectando...");
					conexion_btn.setEnabled(false);
					conexion_btn.setVisibility(View.GONE);
					imprimir_btn.setEnabled(false);
					imprimir_btn.setVisibility(View.GONE);
					break;
					
				// A listening state is stopped at once, so this screen never keeps the service
				// waiting for incoming connections.
				case BluetoothService.STATE_LISTEN:
					LogHelper.i(TAG, "STATE_LISTEN" + msg.arg1);
					BLUETOOTH_SERVICE.stop();
					break;
					
				// Returning to idle brings back the connect button and hides the print button.
				case BluetoothService.STATE_NONE:
					LogHelper.e(TAG, "STATE_NONE" + msg.arg1);
					conexion_btn.setEnabled(true);
					conexion_btn.setVisibility(View.VISIBLE);
					imprimir_btn.setEnabled(false);
					imprimir_btn.setVisibility(View.GONE);
					break;
				}
				break;
				
			//Mensajes
			case MESSAGE_WRITE:
				break;
				
				
			case MESSAGE_READ:
				//Obtener mensajes    
				String readMessage = (String) msg.obj; 
				int total_bytes = msg.arg1;
				
				LogHelper.i(TAG, "Todo: " + msg);
				
				if (total_bytes > 0)
				{
					LogHelper.i(TAG, "total bytes: " + total_bytes + " String: "+readMessage);
				}
				break;
				
			//Guardar el nombre del aparato real para mostrar
			case MESSAGE_DEVICE_NAME:
				//Save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				connect_status.setText("Conectado a: "+mConnectedDeviceName );
				imprimir_btn.setEnabled(true);
				break;
				
			// A toast message is treated as a failed connection. Connecting is re-enabled,
			// printing is disabled, and the message is shown.
			case MESSAGE_TOAST:
				conexion_btn.setEnabled(true);
				imprimir_btn.setEnabled(false);
				connect_status.setText(msg.getData().getString(TOAST) );
				break;
			}
		}
	};
	
	public void onStart()
	{
		super.onStart();		
	}

	/**
	 *Acciones ciclo de vida activity
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		this.active = true;
		registerReceiver(this.sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
		this.helper.updateGPSStatusBroadcast();
		this.helper.updateNetworkStatusBroadcast();
		this.userModel.sendStatusBroadcast();
		this.userModel.sendCreditoBroadCast();
		this.carrerasHelper.verificarCarreraEnEspera();
		//Obtener estado del adaptador bluetooth
		bluetoothVerification();

		// Restarts the service on resume only when it is idle, so an existing connection is left
		// untouched.
		if(BLUETOOTH_SERVICE != null){
			if (BLUETOOTH_SERVICE.getState() == BluetoothService.STATE_NONE) {
				BLUETOOTH_SERVICE.start();
			}
		}

		if(getIntent().hasExtra("finishApplication")) {
			finish();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		this.active = false;
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(this.sensorBroadcast);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Detener servicio bluetooth
		if (BLUETOOTH_SERVICE != null && BLUETOOTH_SERVICE == ownBluetoothService)
		{
			// The service is static, so it is stopped here to avoid keeping the printer link after
			// the screen is destroyed. One a newer instance has put in its place is left to it.
			BLUETOOTH_SERVICE.stop();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	/**
	 *Receptor del broadcast enviado por los sensors de los navegadores.
	 */
	private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(Config.DEBUG_STATUS)
			{
				Log.i(TAG, "SensorBroadcast Push");
			}
			
			SensorsHelper sensorHelper = new SensorsHelper(ImprimirActivity.this);
			sensorHelper.sensorBroadcastManager(arg0, arg1);
		}
	};
		
	/**
	 *Retorna si es que la actividad se encuentra visible o no
	 */
	public static boolean activityIsOpen(){
		return ImprimirActivity.active;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only REQUEST_CONNECT_DEVICE is handled. After a REQUEST_ENABLE_BT result, onResume
		// re-checks the adapter and starts an idle service.
		switch (requestCode)
		{
		case REQUEST_CONNECT_DEVICE:	
			LogHelper.i(TAG, "REQUEST_CONNECT_DEVICE");				
			if(resultCode == RESULT_OK)
			{
				Log.i(TAG, "REQUEST_CONNECT_DEVICE_OK");
				
				String mac_address = this.bluetoothModel.getPrinterMacAddress();
				BluetoothDevice device = BLUETOOTH_ADAPTER.getRemoteDevice(mac_address);          
				BLUETOOTH_SERVICE.connect(device);
			}
			break;
		}
	}
}
