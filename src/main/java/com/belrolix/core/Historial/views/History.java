/*
 * Shows the driver's ride history for a date range and lets the user pick a new range from a
 * calendar dialog, print a ticket for a ride, or attach a voucher photo. HistoryPresenter receives
 * this activity as its HistoryInterface. The callbacks here toggle the progress bar, clear or lay
 * out the list, and build and attach the HistoryAdapter. Each range change updates the two date
 * labels and calls presenter.loadData again. Row actions come back through
 * HistoryAdapterInterface, which this activity registers on every adapter it builds.
 */
package com.belrolix.core.Historial.views;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.dialog.CalendarDialog;
import com.applikeysolutions.cosmocalendar.model.Day;
import com.belrolix.adapters.HistoryAdapter;
import com.belrolix.core.Historial.presenters.HistoryPresenter;
import com.belrolix.core.ImprimirActivity;
import com.belrolix.core.Vouchers.views.AddVoucherImg;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.models.BluetoothModel;
import com.belrolix.models.UserModel;
import com.belrolix.models.historial.HistorialParams;
import com.belrolix.models.historial.HistorialTable;
import com.belrolix.novotaxi.R;
import com.belrolix.restapi.models.carrera.CarreraResp;

import java.util.List;
import java.util.Locale;

public class History extends AppCompatActivity implements HistoryAdapter.HistoryAdapterInterface, HistoryInterface {
    /**
     * Log tag; the printed ticket text is logged under it.
     */
    private final String TAG = History.class.getSimpleName();

    private HistoryPresenter presenter;

    private TextView tv_inicio, tv_final, tv_sin_resutados;
    private ProgressBar pb_activity;
    /**
     * Current range as text. Both ends start as today in Config.DATE_FORMAT, later take the
     * year-month-day form built in showCalendar, and are what every loadData call receives.
     */
    private String date_ini, date_end;
    private RecyclerView rv_historial;

    private HistoryAdapter adapter;
    private BluetoothModel bluetoothModel;
    /**
     * Set once in setViews from whether a printer MAC address is stored, so a printer configured
     * afterwards is not seen until the activity is created again.
     */
    private boolean PRINTER_ENABLED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        setViews();
    }

    private void setViews() {
        pb_activity = findViewById(R.id.pb_activity);
        tv_inicio = findViewById(R.id.tv_inicio);
        tv_final = findViewById(R.id.tv_final);
        tv_sin_resutados = findViewById(R.id.tv_sin_resultados);
        rv_historial = findViewById(R.id.rv_historial);

        // Both ends default to today, so the first load covers a single day.
        date_ini = CommonHelper.getCurrentDateFormater(Config.DATE_FORMAT);
        date_end = CommonHelper.getCurrentDateFormater(Config.DATE_FORMAT);
        tv_inicio.setText(date_ini);
        tv_final.setText(date_end);

        bluetoothModel = new BluetoothModel(this);
        // An empty stored address counts as no printer, which later suppresses the print prompt in
        // onShowPrinter.
        PRINTER_ENABLED = !bluetoothModel.getPrinterMacAddress().equals("");

        //Proceder a obtener la información del historial del usuario
        presenter = new HistoryPresenter(this, this);
        // The views are bound above before the first load, since the HistoryInterface callbacks
        // read them.
        presenter.loadData(new HistorialParams(date_ini, date_end));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_date:
                //mostrar el componente de calendario para seleccionar fechas
                showCalendar();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCalendar() {
        // The callback receives the selected days and only updates the range and reloads when at
        // least one day came back.
        CalendarDialog dialog = new CalendarDialog(this, list -> {
            if (list != null && !list.isEmpty()) {
                // The first and last entries of the selection become the range, so a single
                // selected day gives the same start and end date. Confirming with no day selected
                // keeps the current range.
                int size = list.size();

                Day start_day = list.get(0);
                Day end_day = list.get(size - 1);

                // Each Day's Calendar is formatted as four-digit year, two-digit month and
                // two-digit day joined by dashes, using the default locale.
                date_ini = String.format(Locale.getDefault(), "%1$tY-%1$tm-%1$td", start_day.getCalendar());
                date_end = String.format(Locale.getDefault(), "%1$tY-%1$tm-%1$td", end_day.getCalendar());

                tv_inicio.setText(date_ini);
                tv_final.setText(date_end);

                presenter.loadData(new HistorialParams(date_ini, date_end));
            }
        });

        //Configuracion del tamaño del dialog
        try {
            dialog.show();

            // The dialog is sized to 90% of the screen in each direction after show(). For
            // example, a 1080 x 1920 px display gives 972 x 1728 px, and the int cast drops any
            // fraction.
            int widthInPx = getResources().getDisplayMetrics().widthPixels;
            int heightInPx = getResources().getDisplayMetrics().heightPixels;

            int width = (int) (widthInPx * 0.9);
            int height = (int) (heightInPx * 0.9);

            dialog.getWindow().setLayout(width, height);

            //configuracion del tipo de seleccion
            dialog.setSelectionType(2);

            //configuracion de la orientacion del calendario
            dialog.setCalendarOrientation(0);

        } catch (Exception e) {
            // Any exception while showing or sizing is only printed, and the settings after the
            // failing call are not applied.
            e.printStackTrace();
        }

    }

    @Override
    public void onProgress(Boolean show, int progress, String message) {
        // The arguments are not read; every call just shows the progress bar, which onSuccess and
        // onFailure hide again.
        pb_activity.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String message) {
        //ocultar el ProgresBar
        pb_activity.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String message) {
        //ocultar el ProgressBar
        pb_activity.setVisibility(View.GONE);
    }

    @Override
    public void clearList() {
        // The adapter is null until makeAdapter first runs. The empty-results label is shown
        // either way, and only makeRecyclerLayout hides it again.
        if (adapter != null)
            adapter.clear();
        tv_sin_resutados.setVisibility(View.VISIBLE);
    }

    @Override
    public void makeRecyclerLayout() {
        // Sets a vertical list layout and hides the empty-results label, undoing what clearList
        // showed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_historial.setLayoutManager(layoutManager);
        tv_sin_resutados.setVisibility(View.GONE);
    }

    @Override
    public HistoryAdapter makeAdapter(List<CarreraResp> list) {
        // A fresh adapter replaces the field on each call, so later clearList calls act on the
        // newest one. It is returned rather than attached; setAdapter puts it on the RecyclerView.
        adapter = new HistoryAdapter(this);
        adapter.clear();
        adapter.setData(list);
        // Registering this activity routes each row's print and voucher actions back to
        // onShowPrinter and onShowAddPhotoVoucher.
        adapter.setAdapterInterface(this);
        return adapter;
    }

    @Override
    public void setAdapter(HistoryAdapter adapter) {
        rv_historial.setAdapter(adapter);
    }

    @Override
    public void onShowPrinter(CarreraResp carreraResp) {
        UserModel userModel = presenter.getUser();
        //Formato del Ticket

        StringBuilder data_impr = new StringBuilder("\n================================\n");
        // The ticket is plain text between 32-character rule lines: unit, driver name and
        // identification from the stored user, then the ride id, client, start and end times,
        // optional voucher, distance, duration and cost.
        data_impr.append("Unidad: ").append(userModel.getNumeroUnidad());
        data_impr.append("\nConductor: ").append(userModel.getUsuarioNombre());
        data_impr.append("\nR.U.C.: ").append(userModel.getIdentificacionUsuario());
        data_impr.append("\nAutorizacion: ").append(carreraResp.getIdCarrera());
        data_impr.append("\n--------------------------------\n");
        // Without a client object, the ticket shows the unknown-client string resource instead.
        if (carreraResp.getCliente() != null)
            data_impr.append("\nCliente: ").append(carreraResp.getCliente().getNombres());
        else
            data_impr.append("\nCliente: ").append(getResources().getString(R.string.label_cliente_desconocido));
        // Both times are parsed with the ISO-style pattern ending in a literal Z. The start keeps
        // seconds, while the end is cut to hours and minutes.
        data_impr.append("\nInicio: ").append(CommonHelper.formatStringDate(carreraResp.getFechaClienteRecogido(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"));
        data_impr.append("\nFinal: ").append(CommonHelper.formatStringDate(carreraResp.getFechaClienteDespachado(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm"));
        // The voucher line appears only for rides whose charge type equals COBRO_VOUCHER.
        if (carreraResp.getTipoCobro() == CarrerasHelper.COBRO_VOUCHER)
            data_impr.append("\nVoucher: ").append(carreraResp.getVoucher());
        data_impr.append("\n");
        data_impr.append("\nKms: ").append(carreraResp.getKmRecorridos());
        data_impr.append("\nDuracion: ").append(carreraResp.getTiempoCarrera());
        data_impr.append("\n\n").append("Costo: $ ").append(carreraResp.getCostoCarrera());
        data_impr.append("\n\n--------------------------------\n");
        data_impr.append("      ES UN PLACER SERVIRLE");
        data_impr.append("\n================================\n");
        Log.e(TAG, data_impr.toString());

        // The ticket is handed to the BluetoothModel before the prompt and whatever its outcome.
        // The Intent that starts ImprimirActivity carries no extras.
        bluetoothModel.setDataToPrint(data_impr.toString());

        // With no printer address stored, no prompt is shown and the method ends after storing the
        // ticket.
        if (PRINTER_ENABLED) {
            //Mostrando alert para recibir confirmacion si desea imprimir el recibo
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Historial")
                    .setMessage("Desea imprimir un recibo de esta carrera?")
                    .setCancelable(false)
                    .setPositiveButton("SI", (dialog, which) -> {
                        startActivity(new Intent(this, ImprimirActivity.class));
                    })
                    .setNegativeButton("NO", (dialog, which) -> {/**intentionally empty**/})
                    .show();
        }
    }

    @Override
    public void onShowAddPhotoVoucher(CarreraResp carreraResp) {
        try {
            Intent intent = new Intent(this, AddVoucherImg.class);
            // The ride id is passed as text under the TAB_AUTORIZACION extra, and the ride is stored
            // in the historial table as HistorialActivity does, so the voucher screen finds it.
            intent.putExtra("TAB_AUTORIZACION", String.valueOf(carreraResp.getIdCarrera()));
            // createTable runs before clear and the insert; after clear, only this ride's
            // autorizacion row is added before the voucher screen starts.
            HistorialTable historialTable = new HistorialTable(this);
            historialTable.createTable();
            historialTable.clear();
            ContentValues item = new ContentValues();
            item.put("autorizacion", String.valueOf(carreraResp.getIdCarrera()));
            historialTable.guardarHistorial(item);
            startActivity(intent);
        } catch (Exception e) {
            // A failure before startActivity is printed and the voucher screen is not opened,
            // leaving the user on the history list.
            e.printStackTrace();
        }

    }
}
