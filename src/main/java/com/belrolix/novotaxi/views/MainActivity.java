/*
 * Start-up screen that gets the device ready before opening Navigation. It checks runtime
 * permissions, asks the server whether this device may get data, downloads a compressed database
 * file and unpacks it. Each step is an AsyncTask: doInBackground stores a result code, and
 * onPostExecute either starts the next task or writes an error message into output_text, which
 * ends the chain. Once unpacking succeeds, servicesStarted sends the GCM code and starts the
 * taximeter service, and intentResolve either cancels a ride named in the launch extras or
 * finishes this screen and opens Navigation. The activity also implements MainInterface, so a
 * MainPresenter can lead to the same finish path.
 */
package com.belrolix.novotaxi.views;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.core.Permisos.views.Permisos;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.PermissionHelper;
import com.belrolix.helpers.PreferencesHelper;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.presenters.MainPresenter;
import com.belrolix.services.TaximetroService;
import com.belrolix.util.MCryptUtil;
import com.belrolix.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends AppCompatActivity implements MainInterface {
    private static String TAG = "MainActivity";
    CommonHelper helper = null;
    ProgressBar barra_progreso;
    TextView output_text, imei_text;
    UserModel userModel = null;

    CarrerasHelper carrerasHelper;

    private int activityLoad = 0;


    /**
     * The presenter receives this activity as its MainInterface, so its results come back through
     * onProgress, onSuccess and onFailure.
     */
    private MainPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper = new CommonHelper(this);
        carrerasHelper = new CarrerasHelper(this);
        presenter = new MainPresenter(this, this);

        output_text = (TextView) findViewById(R.id.output_text);

        // Runtime permissions exist from Android M onward. On older versions they are granted at
        // install, so loading goes straight ahead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkPermission();
        }
        else {
            loader();
        }
    }

    /*********************************************************/
    /*************HANDLE PERMISSION**********/
    /*********************************************************/
    private void checkPermission() {
        output_text.setText(getResources().getString(R.string.label_verificando_permisos));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionHelper mPermisosHelper = new PermissionHelper(this);
            // When any permission is missing, this screen finishes and Permisos opens instead, so
            // loader is never reached on this path.
            if (!mPermisosHelper.isAllPermissionOk()) {
                Intent activity = new Intent(this, Permisos.class);
                finish();
                startActivity(activity);
            } else {
                loader();
            }
        }
    }

    /**
     * loader must run after the layout is set, because setUpView looks up the progress bar that
     * every task below uses. Without a connection, the chain stops at the message and no task is
     * started.
     */
    private void loader() {
        //Initialice instance of usermodel class
        userModel = new UserModel(this);
        userModel.setData();
        setUpView();

        //hendle activity loaded
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the "activity" key is absent, so activityLoad keeps its
            // default.
            activityLoad = extras.getInt("activity");
        }

        //request permission , downloading db and open navigation view
        if (helper.isInternetConnected())
            new asyncVerificarPermisos().execute();
        else
            output_text.setText(getResources().getText(R.string.no_internet_conection));
    }

    private void setUpView() {
        //Display imei
        barra_progreso = (ProgressBar) findViewById(R.id.progress_descarga);
        imei_text = (TextView) findViewById(R.id.imei);
        imei_text.setText("[" + helper.getImei() + "]");
    }

    /***  (VERIFICAR-PERMISOS) event on  RUN REQUEST */
    public class asyncVerificarPermisos extends AsyncTask<Void, Integer, Void> {
        private int http_result;

        @Override
        protected void onPreExecute() {
            barra_progreso.setIndeterminate(true);
            output_text.setText(getResources().getText(R.string.solicitando_datos));
            LogHelper.i(TAG, "Inicio de solicitud de datos al servidor");
        }

        @Override
        protected void onPostExecute(Void result) {
            LogHelper.i(TAG, "Result Permissions");
            barra_progreso.setIndeterminate(false);

            // Only HTTP_RESULT_OK continues, by starting the database download. Every other code
            // shows a message and ends the chain.
            switch (http_result) {
                case HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT:
                    output_text.setText(getResources().getText(R.string.error_conexion));
                    break;
                case HttpRequestHelper.HTTP_RESULT_OK:
                    LogHelper.i(TAG, "Permissions OK, get DB");
                    new asyncDescargarDB().execute();
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_TOKEN:
                    output_text.setText(getResources().getText(R.string.error_token));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_MISSING_DATA:
                    output_text.setText(getResources().getText(R.string.error_faltandatos));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_PROCESS:
                    output_text.setText(getResources().getText(R.string.error_dbprocess));
                    break;
                // Login failure and no matching record share one message. The IMEI is appended on
                // a new line, for example the message followed by "\n (" + imei + ")".
                case HttpRequestHelper.HTTP_RESULT_ERROR_LOGIN_FAILED:
                case HttpRequestHelper.HTTP_RESULT_NO_FOUNT_RECORD:
                    String imei = helper.getImei();
                    output_text.setText(getResources().getText(R.string.error_loginfailed) + "\n (" + imei + ")");
                    break;

                case HttpRequestHelper.HTTP_RESULT_ERROR_DISPOSITIVO_AMONESTADO:
                    output_text.setText(getResources().getText(R.string.dispositivo_amonestado));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DISPOSITIVO_FUERA_HORARIO:
                    output_text.setText(getResources().getText(R.string.dispositivo_fuera_horario));
                    break;

                default:
                    output_text.setText(getResources().getText(R.string.error_desconocido));
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LogHelper.i(TAG, "Background Request Permissions");

            HttpRequestHelper httpRequest = new HttpRequestHelper(MainActivity.this);
            http_result = httpRequest.verificarPermisoDatos();

            return null;
        }
    }


    /*** (DESCARGAR-DB) event on  RUN REQUEST */
    public class asyncDescargarDB extends AsyncTask<Void, Integer, Void> {
        private int http_result;

        @Override
        protected void onPreExecute() {
            output_text.setText(getResources().getText(R.string.descargando_db));
            LogHelper.i(TAG, "Start DB download");
        }

        @Override
        protected void onPostExecute(Void result) {
            LogHelper.i(TAG, "Download finish");

            switch (http_result) {
                case HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT:
                    //not connection
                    output_text.setText(getResources().getText(R.string.error_conexion));
                    break;
                case HttpRequestHelper.HTTP_RESULT_OK:
                    //sucess descomprimir archivos
                    LogHelper.i(TAG, "Uncompress DB file");
                    new asyncUncompressDB().execute();
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_BASH_PROCESSING:
                    output_text.setText(getResources().getText(R.string.error_bashprocessing));
                    break;
                case HttpRequestHelper.HTTP_RESULT_NO_FOUNT_RECORD:
                    //login fail
                    output_text.setText(getResources().getText(R.string.error_loginfailed));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_TOKEN:
                    //Invalid Token
                    output_text.setText(getResources().getText(R.string.error_token));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_MISSING_DATA:
                    //faltan datos
                    output_text.setText(getResources().getText(R.string.error_faltandatos));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_PROCESS:
                    output_text.setText(getResources().getText(R.string.error_db_process));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_LOGIN_FAILED:
                    output_text.setText(getResources().getText(R.string.error_loginfailed));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_FAIL_COMPRESS:
                    output_text.setText(getResources().getText(R.string.error_db_servercompress));
                    break;
                default:
                    output_text.setText(getResources().getText(R.string.error_desconocido));
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LogHelper.i(TAG, "Background download DB");


            // The outer catch covers failures before any connection, such as reading the IMEI or
            // building the URL. It maps them to the same connection-error code as the download
            // itself.
            try {
                int count;
                String token = null;

                //temp variables
                String imei = helper.getImei();
                String datetime = helper.getCurrentDateTimeString();

                //Generar Token
                String tokenPreCypt = imei + datetime;
                MCryptUtil mcrypt = new MCryptUtil();
                try {
                    // If getToken throws, the error is only printed and token stays null when the
                    // URL is built.
                    token = mcrypt.getToken(tokenPreCypt);
                } catch (Exception es) {
                    es.printStackTrace();
                }

                //Generar URL
                Uri url_builder = Uri.parse(Config.URL_DESCARGAR_DB).buildUpon()
                        .appendQueryParameter("imei", imei)
                        .appendQueryParameter("datetime", datetime)
                        .appendQueryParameter("token", token)
                        .build();

                String myUrl = url_builder.toString();

                /** Build connection */
                try {
                    URL url = new URL(myUrl);
                    // This first connection is used only to read the content length. The data
                    // itself comes from url.openStream(), which opens a second connection.
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    // this will be useful so that you can show a typical 0-100%
                    // progress bar
                    int lenghtOfFile = conexion.getContentLength();
                    // download the file; both streams are closed on success and on failure
                    try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                         // Output stream
                         OutputStream output = new FileOutputStream(getDataBaseFolder() + Config.DB_NAME_COMPRESS)) {

                        byte data[] = new byte[1024];
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // The percentage is computed in long before the cast. For example,
                            // 512000 bytes of 1024000 gives 51200000 / 1024000 = 50.
                            updateUI((int) (total * 100 / lenghtOfFile));
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }

                /* success download */
                    http_result = HttpRequestHelper.HTTP_RESULT_OK;
                } catch (Exception ec) {
                    if (Config.DEBUG_STATUS) {
                        Log.e(TAG, ec.getMessage());
                    }
                    //Failed to connect
                    http_result = HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT;
                }


                //===========END DOWNLOAD DB BASE

            } catch (Exception e) {
                if (Config.DEBUG_STATUS) {
                    Log.e(TAG, e.getMessage());
                }

                //Errro al descargar bases de datos
                http_result = HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT;
            }

            return null;
        }


        protected void updateUI(int num) {
            barra_progreso.setProgress(num);
        }
    }


    /**
     * Third step. It unpacks the downloaded file into Config.DB_NAME inside the same databases
     * folder.
     */
    public class asyncUncompressDB extends AsyncTask<Void, Integer, Void> {
        private int proc_result;

        @Override
        protected void onPreExecute() {
            output_text.setText(getResources().getText(R.string.descomprimiendo_db));
            barra_progreso.setIndeterminate(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            barra_progreso.setIndeterminate(false);

            // Only proc_result 1 counts as success. A failed uncompress sets 9, and any value
            // other than 1 shows the error.
            if (proc_result != 1) {
                output_text.setText(getResources().getText(R.string.error_descomprimiendo));

            } else {
                servicesStarted();
                // userModel is loaded again after the new database file is in place, and before
                // intentResolve may leave this screen.
                userModel.setData();
                intentResolve();

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ZipUtil zip = new ZipUtil(getDataBaseFolder());
            if (zip.uncompress(getDataBaseFolder() + Config.DB_NAME_COMPRESS, Config.DB_NAME)) {
                proc_result = 1;
            } else {
                proc_result = 9;
            }
            return null;
        }
    }

    @Override
    public void onProgress(Boolean indeterminate, int progress, String message) {
        barra_progreso.setIndeterminate(indeterminate);
        output_text.setText(message);
    }

    @Override
    public void onSuccess(String message) {
        barra_progreso.setIndeterminate(false);
        servicesStarted();
        intentResolve();
    }

    @Override
    public void onFailure(String message) {
        barra_progreso.setIndeterminate(false);
        output_text.setText(message);
    }

    /**
     * When the extras have type "cancelar_carrera", the ride named by the "id" and "message"
     * extras is cancelled. The method then returns, so this screen stays open and Navigation is
     * not started. With no extras, another type, or an exception, including a missing type that
     * makes equals throw, it finishes and opens Navigation.
     */
    public void intentResolve() {
        //handle direct actions
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("type")) {
                    String type = extras.getString("type");
                    LogHelper.e(TAG, type);
                    if (type.equals("cancelar_carrera")) {
                        ContentValues queryValues = new ContentValues();
                        queryValues.put("id_carrera", extras.getString("id"));
                        queryValues.put("mensaje", extras.getString("message"));
                        carrerasHelper.cancelarCarrera(queryValues);
                        return;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent activity = new Intent(this, Navigation.class);
        finish();
        startActivity(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning false tells Android not to show the menu that was just inflated.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /************************************
     * Utility
     ***********************************/
    /** Get databases folder */
    public String getDataBaseFolder() {
        // The folder where SQLiteOpenHelper opens Config.DB_NAME (/data/data/<package>/databases/
        // on a device), with a trailing slash so file names can be appended directly.
        return getDatabasePath(Config.DB_NAME).getParent() + "/";
    }

    /************************************
     * Services
     ***********************************/
    public void servicesStarted() {
        // The GCM update runs on its own background task, so the taximeter service below starts
        // without waiting for it.
        new asyncUpdateGCMID().execute();

        //START SERVICES
        if (!helper.isServiceRunning(getApplicationContext(), "com.belrolix.services.TaximetroService")) {
            LogHelper.i(TAG, "Iniciando Servicio del Taximetro");
            Intent services = new Intent(getApplicationContext(), TaximetroService.class);
            // From Android O, the service is started as a foreground service, which must then call
            // startForeground promptly. Older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(services);
            } else {
                startService(services);
            }
        } else {
            LogHelper.i(TAG, "El Servicio del Taximetro fue iniciado previamente");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the stored GCM code to the server in the background, then copies the same stored code
     * into userModel on the UI thread.
     */
    private class asyncUpdateGCMID extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPostExecute(Void result) {

            // This runs whether or not the upload succeeded, because doInBackground only prints
            // exceptions.
            userModel.setGCMCode(PreferencesHelper.get(MainActivity.this,
                    PreferencesHelper.TAG_GCMCODE));

            LogHelper.e(TAG, "GCM: " + PreferencesHelper.get(MainActivity.this,
                    PreferencesHelper.TAG_GCMCODE));
        }


        @Override
        protected Void doInBackground(String... arg0) {
            try {
                HttpRequestHelper httpRequest = new HttpRequestHelper(MainActivity.this);
                httpRequest.updateGCMID(PreferencesHelper.get(MainActivity.this,
                        PreferencesHelper.TAG_GCMCODE));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
