/*
 * Shows a driver's runs for a chosen day. The date picker stores the day in fecha and starts
 * asyncGetHistorial, which asks HttpRequestHelper for that day in the background. On success it
 * takes the list held by HistorialModel into itemsArray, and setAdapterItems binds that list or a
 * single placeholder row. A tap builds a text receipt, stores it in BluetoothModel and, when a
 * printer address is stored, offers to open ImprimirActivity. A long press saves the run alone in
 * the local historial table and opens the voucher screen. Sensor broadcasts are received only
 * between onResume and onPause.
 */
package com.belrolix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrolix.adapters.HistorialAdapter;
import com.belrolix.core.Vouchers.views.AddVoucherImg;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DialogHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.BluetoothModel;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.UserModel;
import com.belrolix.models.historial.HistorialModel;
import com.belrolix.models.historial.HistorialTable;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class HistorialActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static Activity ActivityThis = null;
    private static String TAG = "HistorialActivity";
    /**
     * Static, so it is shared by every instance of this screen; activityIsOpen reports it.
     */
    private static boolean active = false;
    UserModel userModel = null;
    CarrerasModel carrerasModel = null;
    BluetoothModel bluetoothModel = null;
    CarrerasHelper carrerasHelper = null;
    CommonHelper helper = null;
    HistorialTable historialTable;
    TextView activity_title = null;
    ListView list_view = null;
    /**
     * Day picked in the dialog, as four-digit year, two-digit month and two-digit day joined by
     * dashes; doInBackground reads it, and no fetch starts before a day is picked.
     */
    public String fecha;
    public String outputPrint = null;
    /**
     * Read once in onCreate, so a printer address stored later is not seen until the screen is
     * created again.
     */
    private boolean PRINTER_ENABLED = false;
    /**
     * Positions given to the list listeners index this list, so it must hold the same rows as the
     * bound adapter; onPostExecute replaces it as a whole.
     */
    private ArrayList<ContentValues> itemsArray = new ArrayList<>();
    /**
     * Row last tapped or long-pressed, read by goToPrinter and goToAddVoucher.
     */
    private ContentValues itemSelect = null;

    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent intent)
        {
            LogHelper.i(TAG, "SensorBroadcast Push");
            // A new SensorsHelper is built for each broadcast and given the broadcast's context
            // and intent.
            new SensorsHelper(HistorialActivity.this).sensorBroadcastManager(arg0, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        this.ActivityThis = this;
        this.userModel = new UserModel(this);
        this.userModel.setData();

        this.historialTable = new HistorialTable(this);
        // The table is created here, before any long press can save a row into it.
        this.historialTable.createTable();

        this.carrerasModel = new CarrerasModel(this);
        this.bluetoothModel = new BluetoothModel(this);
        this.carrerasHelper = new CarrerasHelper(this);
        this.helper = new CommonHelper(this);
        // True only when the stored printer address is not the empty string; it decides whether
        // goToPrinter asks to print.
        this.PRINTER_ENABLED = !"".equals(bluetoothModel.getPrinterMacAddress());

        setUpView();
        this.active = true;
    }

    public void setUpView(){
        this.activity_title = (TextView) findViewById(R.id.activity_title);
        this.list_view = (ListView) findViewById(R.id.items_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_historial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_date_historial) {
            showDateDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //DATEPICKER dialog
    public void showDateDialog(){
        LogHelper.i(TAG, "Presionado boton calendario");

        //Definir fecha actual inicialmente
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's year, month and day.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(HistorialActivity.this, (view, year, monthOfYear, dayOfMonth) -> {
            // Picker months are zero-based, so 1 is added; monthOfYear 8 with dayOfMonth 7 gives
            // "-09-07" after the four-digit year.
            fecha = String.format(Locale.getDefault(), "%04d", year) + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
            activity_title.setText(getResources().getText(R.string.label_historial_date) + " " + fecha);
            // An AsyncTask instance can run only once, so each pick starts a new one.
            new asyncGetHistorial().execute();
        }, mYear, mMonth, mDay);

        //Configurar datepicker de inicio
        DatePicker datePickerInicio = dpd.getDatePicker();
        datePickerInicio.setCalendarViewShown(false);
        // The newest day allowed is now, so future days cannot be picked.
        datePickerInicio.setMaxDate(new java.util.Date().getTime());

        dpd.show();
    }

    public void setAdapterItems()
    {
        // An empty list, including the one set after a failed fetch, shows the placeholder row
        // instead.
        if(this.itemsArray.size() > 0) {
            LogHelper.i(TAG, "Poblando lista de carreras...");
            HistorialAdapter mAdapter = new HistorialAdapter(HistorialActivity.this, itemsArray);
            list_view.setAdapter(mAdapter);
            // The listeners read itemsArray when a row is touched, so they see the list bound
            // here.
            setListAction();
        }else{
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("label", getResources().getString(R.string.label_sin_historial));
            arrayList.add(data);

            // The "label" key of each map is shown in the col_1 view of rows_list_1.
            SimpleAdapter adapter = new SimpleAdapter(this, arrayList, R.layout.rows_list_1, new String[]{"label"}, new int[]{R.id.col_1});
            list_view.setAdapter(adapter);
            // The placeholder row is no run, so the listeners of an earlier list are removed.
            list_view.setOnItemClickListener(null);
            list_view.setOnItemLongClickListener(null);
        }
    }

    public void setListAction(){
        this.list_view.setOnItemClickListener((parent, view, position, id) -> {
            try {
                LogHelper.i(TAG, ">>>> " + position + " <> " + this.itemsArray.size());
                // Any exception from the lookup or from building the receipt is caught and printed
                // here, so a bad row does not end the screen.
                this.itemSelect = this.itemsArray.get(position);
                LogHelper.i(TAG, "Seleccionado: " + this.itemSelect.toString());
                this.goToPrinter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        this.list_view.setOnItemLongClickListener((parent, view, position, id) -> {
            this.itemSelect = this.itemsArray.get(position);
            // The table is cleared first, so it holds only the chosen run when the voucher screen
            // opens.
            this.historialTable.clear();
            this.historialTable.guardarHistorial(this.itemSelect);
            this.goToAddVoucher();

            // Returning true consumes the long press, so the ListView does not also deliver a click.
            return true;
        });
    }

    public void goToAddVoucher(){
        try {
            Intent intent = new Intent(this, AddVoucherImg.class);
            // The chosen run's autorizacion value reaches AddVoucherImg as the TAB_AUTORIZACION
            // extra.
            intent.putExtra("TAB_AUTORIZACION", this.itemSelect.getAsString("autorizacion"));
            this.startActivity(intent);
        }catch (Exception e){e.printStackTrace();}
    }

    public void goToPrinter(){
        // The receipt is rebuilt from nothing on each tap; the rule lines are 32 characters wide.
        outputPrint = "\n================================\n";
        outputPrint += "Unidad: " + this.userModel.getNumeroUnidad();
        outputPrint += "\nConductor: " + userModel.getUsuarioNombre();
        outputPrint += "\nR.U.C.: " + userModel.getIdentificacionUsuario();
        outputPrint += "\nAutorizacion: " + this.itemSelect.getAsString("autorizacion");
        outputPrint += "\n--------------------------------\n";
        outputPrint += "\nCliente: " + this.itemSelect.getAsString("cliente");
        outputPrint += "\nInicio: " + this.itemSelect.getAsString("fecha_inicio");
        outputPrint += "\nFinal: " + this.itemSelect.getAsString("fecha_final");
        // The voucher line is added only for runs whose tipo_cobro equals
        // CarrerasHelper.COBRO_VOUCHER.
        if( this.itemSelect.getAsInteger("tipo_cobro") == CarrerasHelper.COBRO_VOUCHER)
            outputPrint += "\nVoucher: " + this.itemSelect.getAsString("voucher");
        outputPrint += "\n";
        outputPrint += "\nKms: " + this.itemSelect.getAsString("kms");
        outputPrint += "\nDuracion: " + this.itemSelect.getAsString("tiempo_carrera");
        outputPrint += "\n\n";
        outputPrint += "Costo: $ " + this.itemSelect.getAsString("costo_carrera");
        outputPrint += "\n\n--------------------------------\n";
        outputPrint += "      ES UN PLACER SERVIRLE";
        outputPrint += "\n================================\n";

        LogHelper.i(TAG, outputPrint);

        // The receipt is stored even when no printer is set; ImprimirActivity shows it through
        // getDataToPrint.
        this.bluetoothModel.setDataToPrint(outputPrint);

        // Without a printer address the receipt is only logged and stored, and no question is
        // shown.
        if(PRINTER_ENABLED) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Historial")
                    .setMessage("Desea imprimir un recibo de esta carrera?")
                    .setCancelable(false)
                    .setPositiveButton("SI", (dialog, which) -> startActivity(new Intent(this, ImprimirActivity.class)))
                    .setNegativeButton("NO", (dialog, which) -> {})
                    .show();
        }
    }

    public class asyncGetHistorial extends AsyncTask<Void, Integer, Void>{
        /**
         * Stays 0 until doInBackground sets it from getHistoric.
         */
        private int result_status = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts; onPostExecute closes it.
            DialogHelper.getInstance().showNotification(HistorialActivity.this, "Cargando historial");
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogHelper.getInstance().closeNotification();

            // Only a status of 1 replaces itemsArray. Any other status shows an error and no runs,
            // so the previous date's runs are not listed under the new date.
            if(this.result_status == HttpRequestHelper.HTTP_RESULT_OK){
                LogHelper.i(TAG, "Cargando array de carreras para lista");
                // Takes the list held by the HistorialModel singleton for the fetched day.
                itemsArray = HistorialModel.getInstance().get();
            }else{
                itemsArray = new ArrayList<>();
                DialogHelper.getInstance().alertDialog(HistorialActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_conexion));
            }

            setAdapterItems();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and reads fecha as it is at that moment.
            this.result_status = new HttpRequestHelper(HistorialActivity.this).getHistoric(fecha);
            return null;
        }
    }

    //Acciones ciclo de vida activity
    @Override
    public void onStart()
    {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.active = true;
        // Registered on each resume and unregistered in onPause, so each registration is paired
        // with one removal.
        registerReceiver(this.sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));
        this.helper.updateGPSStatusBroadcast();
        this.helper.updateNetworkStatusBroadcast();
        this.userModel.sendStatusBroadcast();
        this.userModel.sendCreditoBroadCast();
        this.carrerasHelper.verificarCarreraEnEspera();

        // An intent carrying the finishApplication extra closes this screen once it resumes.
        if(getIntent().hasExtra("finishApplication")) {
            finish();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared in onPause and again in onStop, so activityIsOpen is false once the screen is
        // paused.
        active = false;
        unregisterReceiver(sensorBroadcast);
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     *Retorna si es que la actividad se encuentra visible o no
     */
    public static boolean activityIsOpen(){
        return active;
    }
}
