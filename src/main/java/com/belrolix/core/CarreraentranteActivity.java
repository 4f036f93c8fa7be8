/*
 * Presents a ride waiting for the driver's answer, counts down until it expires, and sends the
 * accept or reject answer to the server. onCreate loads the waiting ride into carrera_data, writes
 * the message and starts a one-second Timer whose task posts updateUIExpired to the UI thread; at
 * zero the ride's notification and local record are removed and the screen closes. Accepting runs
 * asyncAceptarCarrera, which retries and then queues the ride or opens CarrerasActivity; rejecting
 * sends a negative answer and deletes the local ride. A static flag lets other code ask whether
 * the screen is showing.
 */
package com.belrolix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DialogHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class CarreraentranteActivity extends AppCompatActivity {
    private static String TAG = "CarreraentranteActivity";
    /**
     * Set true in onCreate, onStart and onResume and false in onPause and onStop, so it reads true
     * only while an instance is started; read through activityIsOpen.
     */
    private static boolean active = false;
    /**
     * Points to the last created instance; this class assigns it in onCreate and does not clear
     * it.
     */
    public static Activity thisActivity = null;

    private CircularProgressBar cp_remaing;
    private TextView tv_remaing;

    UserModel userModel = null;
    EstadosModel estadosModel = null;
    CarrerasModel carrerasModel = null;
    CommonHelper helper = null;
    CarrerasHelper carrerasHelper = null;

    private TextView info_carrera = null;
    private Button btn_rechazar = null;
    /**
     * Row of the ride waiting for an answer, loaded by getDataCarrera; when it is null the message
     * is left unchanged and every countdown tick throws inside its try and returns early.
     */
    private ContentValues carrera_data = null;

    /**
     * Null means no countdown is running; onResume relies on this to decide whether to start a new
     * one.
     */
    private Timer expiredInterval = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carreraentrante);

        // Window flag failures are logged and ignored so the rest of the screen still builds.
        try {
            // Show over the lock screen, turn the screen on and keep it on
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loaded before setData below, which reads the show-address setting from this model.
        this.userModel = new UserModel(this);
        this.userModel.setData();

        this.carrerasModel = new CarrerasModel(this);
        this.estadosModel = new EstadosModel(this);
        this.helper = new CommonHelper(this);
        this.carrerasHelper = new CarrerasHelper(this);

        // Views must be looked up first because setData writes the message into info_carrera.
        setUpView();
        setData();

        CarreraentranteActivity.active = true;
        thisActivity = this;
    }

    public void setUpView() {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from stopping setup.
            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowHomeEnabled(true);
            ab.setIcon(R.mipmap.ic_launcher);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.info_carrera = (TextView) findViewById(R.id.info_carrera);
        this.btn_rechazar = (Button) findViewById(R.id.btn_refuse);
        this.cp_remaing = (CircularProgressBar) findViewById(R.id.cp_remaing);
        this.tv_remaing = (TextView) findViewById(R.id.tv_remaing);
    }

    /**
     * Overwrites carrera_data with the ride in state ESTADO_CARRERA_ESPERA, which may be null if
     * there is none.
     */
    public void getDataCarrera() {
        this.carrera_data = this.carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_ESPERA);
    }

    /**
     * Loads the ride only when none is cached and reports whether one is available; the reject
     * path calls it both on the UI thread and inside asyncRechazarCarrera on a background thread.
     */
    public boolean verificarDatosCarrera() {
        if (this.carrera_data == null) {
            getDataCarrera();
        }

        return (this.carrera_data != null);
    }

    /**
     * Reloads the ride each time, then starts the countdown even when no ride was found.
     */
    public void setData() {
        this.getDataCarrera();

        if (this.carrera_data != null) {
            String message;

            // A value above zero means the user is configured to see the ride's address in the
            // message.
            if (this.userModel.getConfigMostrarDireccion() > 0) {
                String dir_data = this.carrera_data.getAsString("direccion");
                message = "Se le ha asignado una carrera, desea atenderla? \n\nDirección: \n" + dir_data + "\n";
            } else {
                message = "Se le ha asignado una carrera, desea atenderla? \n\n";
            }

            this.info_carrera.setText(message);
        }

        this.counterExpired();
    }

    public void counterExpired() {
        // Ticks every second starting now. The TimerTask runs on the timer thread, so UI work is
        // posted with runOnUiThread. onCreate starts it, and onResume starts it again after onPause.
        this.expiredInterval = new Timer();
        this.expiredInterval.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(updateUIExpired);
                    }
                }
                , 0, 1 * 1000);
    }

    /**
     * Cancels the countdown before finishing so no further tick is scheduled against a closing
     * screen.
     */
    public void finishActivty() {
        this.clearExpiredInterval();
        this.finish();
    }

    /**
     * Nulling the field after cancel makes repeated calls no-ops and lets onResume see that no
     * countdown is running.
     */
    public void clearExpiredInterval() {
        if (this.expiredInterval != null) {
            this.expiredInterval.cancel();
            this.expiredInterval = null;
        }
    }

    /**
     * One countdown tick on the UI thread: remaining = TIEMPO_ESPERA_ACEPTAR_CARRERA minus seconds
     * elapsed since fecha_recepcion, shown as text and as a percentage ring. Example with a
     * 30-second window and 12.4 s elapsed: 17.6 rounds to 18, shown as "Expira en: 18s", and
     * 18*100/30 = 60 sets 60% progress.
     */
    final Runnable updateUIExpired = new Runnable() {

        @Override
        public void run() {
            double seg_transcurridos, diff_seg, porcentaje;

            try {
                // A missing ride or a timestamp the helper cannot handle throws here, and the tick
                // is skipped without touching the views.
                seg_transcurridos = helper.calcularSegundosDeDiferencia(carrera_data.getAsString("fecha_recepcion"), null);
                LogHelper.i(TAG, "Diferencia: " + Double.toString(seg_transcurridos));
                diff_seg = seg_transcurridos;
                diff_seg = Config.TIEMPO_ESPERA_ACEPTAR_CARRERA - diff_seg;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Rounded once so the text and the percentage both use the same whole-second
                // value.
                diff_seg = Math.round(diff_seg);
                tv_remaing.setText("Expira en: " + String.format(Locale.getDefault(), "%.0f", diff_seg) + "s");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                porcentaje = diff_seg * 100;
                porcentaje = porcentaje / Config.TIEMPO_ESPERA_ACEPTAR_CARRERA;
                porcentaje = Math.round(porcentaje);
                LogHelper.e(TAG, String.format(Locale.getDefault(), "%.0f", porcentaje));

                // Once the time is overdue the percentage goes negative, for example -2 s of 30
                // gives -7; it is clamped to an empty ring.
                if (porcentaje < 0) { porcentaje = 0; }

                cp_remaing.setProgress((float) porcentaje);

                // At or past zero the ride expires: its notification and local row are removed and
                // finishActivty also stops the timer.
                if (diff_seg <= 0) {
                    helper.deleteNotification(carrera_data.getAsInteger("id_carrera"));
                    carrerasModel.eliminarCarrera(carrera_data.getAsInteger("id_carrera"));
                    finishActivty();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        CarreraentranteActivity.active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CarreraentranteActivity.active = true;

        // onPause cancels the countdown, so it starts again when the screen returns.
        if (this.expiredInterval == null) {
            this.counterExpired();
        }

        // Rebroadcasts GPS, network, user status and credit so listeners refresh whenever this
        // screen returns.
        this.helper.updateGPSStatusBroadcast();
        this.helper.updateNetworkStatusBroadcast();
        this.userModel.sendStatusBroadcast();
        this.userModel.sendCreditoBroadCast();

        // A starting intent that carries the finishApplication extra makes the screen close as
        // soon as it resumes.
        Intent result = this.getIntent();

        if (result.hasExtra("finishApplication")) {
            this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CarreraentranteActivity.active = false;
        // The countdown stops here and onResume restarts it, so expiry cleanup only happens while
        // the screen is in the foreground.
        this.clearExpiredInterval();
    }

    @Override
    public void onStop() {
        super.onStop();
        CarreraentranteActivity.active = false;
    }

    /**
     * Returns the shared static flag, so it reflects whichever instance last changed it.
     */
    public static boolean activityIsOpen() {
        return CarreraentranteActivity.active;
    }

    /**
     * The notification is removed before the server answers, so it stays removed whatever the
     * acceptance result is.
     */
    public void aceptarCarreraAction(View view) {
        this.helper.deleteNotification(this.carrera_data.getAsInteger("id_carrera"));
        (new asyncAceptarCarrera()).execute();
    }

    /**
     * Sends the acceptance with respuesta "1" while a progress notification shows, then acts on
     * the server's result code on the UI thread. The ContentValues parameter is unused; the ride
     * id comes from the outer carrera_data.
     */
    public class asyncAceptarCarrera extends AsyncTask<ContentValues, Integer, Void> {
        /**
         * Result code of the last attempt, written in doInBackground and read in onPostExecute.
         */
        private int proc_result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.getInstance().showNotification(CarreraentranteActivity.this, getResources().getString(R.string.enviando_datos));
        }

        @Override
        protected void onPostExecute(Void v) {
            DialogHelper.getInstance().closeNotification();

            switch (this.proc_result) {
                case HttpRequestHelper.HTTP_RESULT_OK:
                    // With multiple rides enabled and the driver already heading to a destination,
                    // the accepted ride is stored as inactive and the user is told it is queued;
                    // otherwise it becomes the current ride and CarrerasActivity opens.
                    if (userModel.getConfigMultiCarreras() > 0 && userModel.getIdEstado() == EstadosModel.ESTADO_ID_ENCURSO_DESTINO) {
                        //La opcion de carreras en cola esta habilitada, guardamos la carrera y regresamos al inicio
                        ContentValues cola_carrera_data = new ContentValues();
                        cola_carrera_data.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_INACTIVO);

                        if (carrerasModel.actualizarDatosDeCarrera(CarreraentranteActivity.this.carrera_data.getAsInteger("id_carrera"), cola_carrera_data)) {
                            notificarCarreraEnCola();
                        }

                    } else {
                        // Only when setEnCursoCliente returns true does the screen close and move
                        // on; otherwise nothing is shown and the screen stays open.
                        if (carrerasHelper.setEnCursoCliente(carrera_data.getAsInteger("id_carrera"))) {
                            finish();
                            //Cerramos esta actividad y evitamos que se pueda regresar el atras
                            Intent openCarrerasActivity = new Intent(CarreraentranteActivity.this, CarrerasActivity.class);
                            openCarrerasActivity.putExtra("SEND_SMS_ACTION", true);
                            finish();

                            CarreraentranteActivity.this.startActivity(openCarrerasActivity);
                        }
                    }
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_TOKEN:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_token));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_db_process));
                    break;
                case HttpRequestHelper.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_no_found_record));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_CARRERA_ASIGNADA_A_OTRO:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_carrera_reasignada));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_CARRERA_TIEMPO_EXPIRADO:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_tiempo_expirado));
                    break;
                // Shows no message and leaves the screen open.
                case HttpRequestHelper.HTTP_RESULT_ERROR_CARRERA_YA_ACEPTADA_POR_USTED:
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_CARRERA_ELIMINADA:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_carrera_eliminada));
                    break;
                // Codes not matched above get a generic error message.
                default:
                    DialogHelper.getInstance().alertDialog(CarreraentranteActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.error_desconocido));
                    break;
            }

        }

        @Override
        protected Void doInBackground(ContentValues... p) {
            ContentValues aceptar_carrera_data = new ContentValues();
            // The id is sent as a string from the ride row; respuesta "1" means accept, while the
            // reject task sends "0".
            aceptar_carrera_data.put("id_carrera", carrera_data.getAsString("id_carrera"));
            aceptar_carrera_data.put("respuesta", "1");

            HttpRequestHelper requestHelper = new HttpRequestHelper(CarreraentranteActivity.this);

            try {
                // Tries up to SEND_TO_SERVER_TRY times, sleeping one second after each failure,
                // and setting j to 100 stops the loop on success. Example with 3 tries: if the
                // first two fail and the third succeeds, OK is kept; if all fail, the third
                // failure code is reported after a final one-second wait.
                for (int j = 0; j < Config.SEND_TO_SERVER_TRY; j++) {
                    this.proc_result = requestHelper.aceptarCarrera(aceptar_carrera_data);

                    if (this.proc_result == HttpRequestHelper.HTTP_RESULT_OK) {
                        LogHelper.i(TAG, "Envio de datos Aceptar Carrera OK " + j);
                        j = 100;
                    } else {
                        LogHelper.e(TAG, "Envio de datos Aceptar carrera, reintentando " + j);
                        Thread.sleep(1000);
                    }
                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, replaces the result with
                // HTTP_RESULT_ERROR_UNKNOWN.
                proc_result = HttpRequestHelper.HTTP_RESULT_ERROR_UNKNOWN;
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Asks for confirmation before rejecting; setCancelable(false) means the dialog closes only
     * through one of its buttons.
     */
    public void rechazarCarreraAction(View v) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setIcon(R.mipmap.ic_launcher);
        dialog_builder.setTitle(this.getResources().getString(R.string.dialog_title_rechazar_carrera));
        dialog_builder.setMessage(this.getResources().getString(R.string.dialog_question_desea_rechazar_carrera));
        dialog_builder.setCancelable(false);

        final CarreraentranteActivity activity = this;

        // On yes, the rejection request starts in the background while the notification and local
        // ride are removed right away and the screen closes; finishing passes through onPause,
        // which stops the countdown.
        dialog_builder.setPositiveButton("SI", (dialog, which) -> {
            (activity.new asyncRechazarCarrera()).execute();

            if (activity.verificarDatosCarrera()) {
                if (activity.carrera_data.containsKey("id_carrera")) {
                    activity.helper.deleteNotification(activity.carrera_data.getAsInteger("id_carrera"));

                    // A failed local delete is reported with a toast, but the screen still closes.
                    if (!activity.carrerasModel.eliminarCarrera(activity.carrera_data.getAsInteger("id_carrera"))) {
                        Toast.makeText(activity, "Error eliminando la carrera", Toast.LENGTH_LONG).show();
                    }
                }
            }

            activity.finish();
        });

        dialog_builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //ignore the answer, stay on activity
            }
        });

        dialog_builder.show();
    }

    /**
     * Tells the user the accepted ride was queued; its only button closes the screen.
     */
    public void notificarCarreraEnCola() {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setIcon(R.mipmap.ic_launcher);
        dialog_builder.setTitle(this.getResources().getString(R.string.dialog_title_importante));
        dialog_builder.setMessage(this.getResources().getString(R.string.dialog_label_carrera_en_cola));
        dialog_builder.setCancelable(false);

        final CarreraentranteActivity activity = this;

        dialog_builder.setPositiveButton("Entendido", (dialog, which) -> activity.finish());

        dialog_builder.show();
    }

    /**
     * Sends the rejection once, without retries, and ignores the server's result; errors are only
     * logged.
     */
    public class asyncRechazarCarrera extends AsyncTask<ContentValues, Integer, Void> {

        @Override
        protected Void doInBackground(ContentValues... p) {

            try {
                // If no ride is cached, verificarDatosCarrera reloads it from the model here on
                // the background thread.
                if (!verificarDatosCarrera()) {
                    return null;
                }

                if (!carrera_data.containsKey("id_carrera")) {
                    return null;
                }

                ContentValues aceptar_carrera_data = new ContentValues();

                aceptar_carrera_data.put("id_carrera", carrera_data.getAsString("id_carrera"));
                aceptar_carrera_data.put("respuesta", "0");
                HttpRequestHelper requestHelper = new HttpRequestHelper(CarreraentranteActivity.this);

                requestHelper.aceptarCarrera(aceptar_carrera_data);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Only logs the request and result codes of any activity that returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.e("Request code: " + requestCode);
        Timber.e("Result code: " + resultCode);
    }
}
