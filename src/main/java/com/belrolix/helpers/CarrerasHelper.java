/*
 * Tracks the rides stored in a local table and routes the driver to the screen that matches each
 * ride's stage. Incoming rides are saved only when the driver's state and the multi-ride setting
 * allow it. The ride's estado_carrera column and the driver state in the user model are advanced
 * together, from waiting, to heading to the client, to heading to the destination, to payment.
 * Finishing or cancelling a ride deletes its row, and the driver becomes available once no rows
 * remain. Street rides go through an optional client-number dialog, a client lookup and a server
 * request, each run as an AsyncTask whose returned status picks either the measurement screen or
 * an error dialog.
 */
package com.belrolix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolix.core.CancelarcarreraActivity;
import com.belrolix.core.CarreraentranteActivity;
import com.belrolix.core.CarrerapactadaActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CobrosActivity;
import com.belrolix.core.CostorutaActivity;
import com.belrolix.core.TaximetroActivity;
import com.belrolix.core.config.Config;
import com.belrolix.models.AppLocalDatabase;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.ClienteModel;
import com.belrolix.models.DestinoModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.SmsData;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.TaximetroService;

import java.util.ArrayList;

public class CarrerasHelper {

    /**
     * Values of the estado_carrera column. procesarCarreras switches on them to pick a screen, and
     * setEnCursoCliente, setCursoDestino and the INACTIVO branch of procesarCarreras move a row
     * forward.
     */
    public static final int ESTADO_CARRERA_INACTIVO      = 0;
    public static final int ESTADO_CARRERA_ESPERA        = 1;
    public static final int ESTADO_CARRERA_CURSO_CLIENTE = 2;
    public static final int ESTADO_CARRERA_CURSO_DESTINO = 3;
    public static final int ESTADO_CARRERA_COBRAR        = 4;

    /**
     * Passed as tipo_carrera into procesarCarreraEntrante. notificarNuevaCarrera only uses it to
     * pick the notification text: NORMAL gets the new-ride strings, and any other value gets the
     * assigned-offer strings.
     */
    public static final int TIPO_CARRERA_ENTRANTE_NORMAL = 1;
    public static final int TIPO_CARRERA_ENTRANTE_OFERTA = 2;

    public static final int COBRO_EFECTIVO = 1;
    public static final int COBRO_VOUCHER = 2;
    public static final int COBRO_TARJETA = 3;

    /**
     * Accepted by getSMSData. EN_CAMINO selects the on-the-way template with update true, and
     * EN_SITIO selects the on-site template with update false.
     */
    public static final int SMS_TYPE_UNIDAD_EN_CAMINO = 1;
    public static final int SMS_TYPE_UNIDAD_EN_SITIO  = 2;

    public static final int TIPO_CARRERA_OPERADORA = 1;
    public static final int TIPO_CARRERA_CALLE = 2;
    public static final int TIPO_CARRERA_OFERTA = 3;


    //Modos  de calcular la carrera
    public static final int MEDICION_CARRERA_TAXIMETRO  = 1;
    /**
     * Values of the medicion_carrera column. showMedicionCarrera maps GPS, PACTADA and RUTA to a
     * screen, and procesarCarreras maps only GPS and PACTADA; for any other value no screen is
     * started.
     */
    public static final int MEDICION_CARRERA_GPS        = 2;
    public static final int MEDICION_CARRERA_TIEMPO     = 3;
    public static final int MEDICION_CARRERA_PACTADA    = 4;
    public static final int MEDICION_CARRERA_RUTA       = 5;

    private String TAG = "CarrerasHelper";
    private Context context = null;
    /**
     * Decor view of the host activity. It stays null when the context is one of the two named
     * services, or when the cast to Activity fails.
     */
    private View view = null;

    private UserModel userModel = null;
    private CarrerasModel carrerasModel = null;
    private DestinoModel destinoModel = null;
    private AppLocalDatabase db;
    private CommonHelper helper = null;

    /**
     * Filled by serviceTaximetroConn when the taximeter service connects and cleared when the
     * connection is lost. cancelarCarrera reads mBound to avoid binding while a connection is
     * already live.
     */
    Messenger                   messenger               = null;
    boolean mBound                                      = false;

    /**
     * The context may be an Activity or a service. The activity cast is skipped for the two
     * service class names checked below; any other non-activity context throws ClassCastException
     * inside the try, which is printed and leaves view null. The ride table is created here,
     * before any method of this helper queries it.
     */
    public CarrerasHelper(Context _context){
        this.context = _context;
        // Matching is done on the simple class name only, so any class with one of these names
        // skips the cast regardless of its package.
        if(!this.context.getClass().getSimpleName().equals("GCMIntentService")
                && !this.context.getClass().getSimpleName().equals("LocationService")){
            try{
                this.view = ((Activity) context).getWindow().getDecorView();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        db = AppLocalDatabase.getInstance(this.context);
        this.userModel = new UserModel(this.context);
        // Loads the driver's stored data so the state and configuration getters return values
        // right after construction.
        this.userModel.setData();
        this.carrerasModel = new CarrerasModel(this.context);
        carrerasModel.createTable();
        this.destinoModel = new DestinoModel(this.context);
        this.helper = new CommonHelper(this.context);
    }

    //Recibe los datos de la carrera entrante
    //verifica si aun no se realizo esa carrera para salvarla
    //verifica el estado del conductor y la configuracion para validar si puede salvar los datos de la carrera
    public void procesarCarreraEntrante(ContentValues data, int tipo_carrera){
        // Reloads the driver data on every call, because the state or the multi-ride setting may
        // have changed since this helper was built or last used.
        this.userModel.setData();
        LogHelper.i(TAG,"Data: "+data.toString());
        // Duplicate guard keyed on id_carrera: a repeated delivery of a ride already stored is
        // only logged, so the ride is not saved or announced a second time.
        if(!carrerasModel.existeCarrera(data.getAsInteger("id_carrera"))){
            LogHelper.i(TAG, "La carrera no existe en la db, se procesa");
            // An available driver gets the ride saved and announced. The announcement happens only
            // when guardarCarrera reports success.
            if(this.userModel.getIdEstado() == EstadosModel.ESTADO_ID_DISPONIBLE){
                LogHelper.i(TAG, "Guardar y notificar carrera");
                if(carrerasModel.guardarCarrera(data)){

                    notificarNuevaCarrera(data.getAsInteger("id_carrera"), tipo_carrera);

                }
            }else{
                LogHelper.i(TAG, "Revisando configuracion de carrera multiple");
                LogHelper.i(TAG, "Carrera multiple: "+this.userModel.getConfigMultiCarreras());
                LogHelper.i(TAG, "Estado: "+this.userModel.getIdEstado());
                // A busy driver is offered a new ride only when the multi-ride setting is above
                // zero and the state is heading to the destination. In any other busy state, such
                // as heading to the client, the ride is dropped without being saved.
                if(this.userModel.getConfigMultiCarreras() > 0 && this.userModel.getIdEstado() == EstadosModel.ESTADO_ID_ENCURSO_DESTINO){
                    LogHelper.i(TAG,"Guardando y notificando la nueva carrera entrante");
                    // The count is checked before the insert. For example, a count of 2 passes (2
                    // <= 2) and the ride is saved, while a count of 3 fails and the ride is
                    // dropped.
                    if(this.carrerasModel.getTotalCarreras() <= 2){
                        if(carrerasModel.guardarCarrera(data)){
                            notificarNuevaCarrera(data.getAsInteger("id_carrera"), tipo_carrera);
                        }
                    }
                }
            }
        }else{
            LogHelper.i(TAG, "La carrera entrante ya existe en la db");
        }
    }

    //Notifica con intent y notificacion de sistema al conductor
    //sobre la nueva carrera
    public void notificarNuevaCarrera(int idCarrera, int idTipoCarrera){
        // FLAG_ACTIVITY_NEW_TASK is needed because this can run from a service context, and
        // Android refuses to start an activity from a non-activity context without it. The screen
        // is opened first, and the system notification follows.
        Intent intent_nueva_carrera = new Intent(this.context,CarreraentranteActivity.class);
        intent_nueva_carrera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent_nueva_carrera);
        if(idTipoCarrera == TIPO_CARRERA_ENTRANTE_NORMAL) {
            // The ride id doubles as the notification id, which lets verificarCarreraEnEspera
            // remove this notification later with deleteNotification.
            this.helper.notificationIntent(idCarrera, context.getResources().getString(R.string.dialog_title_nueva_carrera), context.getResources().getString(R.string.dialog_label_nueva_carrera), CarreraentranteActivity.class, R.raw.taxi_loop);
        }else{
            this.helper.notificationIntent(idCarrera, context.getResources().getString(R.string.dialog_title_oferta_asignada), context.getResources().getString(R.string.dialog_label_oferta_asignada), CarreraentranteActivity.class, R.raw.taxi_loop);
        }
    }

    /**
     * Re-checks the ride still waiting for acceptance. Once the seconds since fecha_recepcion
     * exceed Config.TIEMPO_ESPERA_ACEPTAR_CARRERA, the offer is treated as expired, and its
     * notification and row are removed. For example, with a limit of 30, a difference of 45
     * deletes the ride while 20 reopens the incoming-ride screen. The difference is computed
     * twice, once for the log and once for the test.
     */
    public void verificarCarreraEnEspera(){
        ContentValues data = this.carrerasModel.getCarreraByStatus(ESTADO_CARRERA_ESPERA);
        if(data != null){
            LogHelper.i(TAG, "Data: "+data.toString());
            LogHelper.i(TAG,"Diferencia: "+this.helper.calcularSegundosDeDiferencia(data.getAsString("fecha_recepcion"),null));
            if(this.helper.calcularSegundosDeDiferencia(data.getAsString("fecha_recepcion"),null) > Config.TIEMPO_ESPERA_ACEPTAR_CARRERA){
                this.helper.deleteNotification(data.getAsInteger("id_carrera"));
                this.carrerasModel.eliminarCarrera(data.getAsInteger("id_carrera"));
            }else{
                Intent intent_nueva_carrera = new Intent(this.context,CarreraentranteActivity.class);
                intent_nueva_carrera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent_nueva_carrera);
            }
        }else{
            LogHelper.i(TAG, "No se encontraron carreras en espera");
        }
    }

    //Busca en la base de datos las carreras guardadas
    //y segun el estado de la primera abre el activity correspondiente
    public void procesarCarreras(){
        // Only the first row returned by getCarreras decides what opens, so the order used by the
        // model determines which ride is resumed. There is no case for CURSO_CLIENTE, so a ride
        // heading to the client starts nothing here.
        ArrayList<ContentValues> carreras = carrerasModel.getCarreras();
        // getAsInteger returns an Integer, and a missing estado_carrera or medicion_carrera key
        // makes the switch unbox null. The resulting NullPointerException is caught and printed,
        // and no screen opens.
        try{
            if(carreras.size() > 0){
                ContentValues carrera = carreras.get(0);
                switch (carrera.getAsInteger("estado_carrera")){
                    case ESTADO_CARRERA_INACTIVO:
                        // An inactive ride is promoted to heading to the client, both in its row
                        // and in the driver state, before CarrerasActivity opens. Unlike the
                        // intents in the incoming and cancel flows, this one carries no NEW_TASK
                        // flag.
                        ContentValues datasend = new ContentValues();
                        datasend.put("estado_carrera", ESTADO_CARRERA_CURSO_CLIENTE);
                        carrerasModel.actualizarDatosDeCarrera(carrera.getAsInteger("id_carrera"), datasend);
                        userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE);
                        Intent intent_carreras = new Intent(context, CarrerasActivity.class);
                        context.startActivity(intent_carreras);
                        break;
                    case ESTADO_CARRERA_ESPERA:
                        verificarCarreraEnEspera();
                        break;
                    case ESTADO_CARRERA_CURSO_DESTINO:
                        Intent intent = null;
                        // Only the GPS and agreed-price modes map to a screen here. For any other
                        // mode the intent stays null and the if below skips the start.
                        switch (carrera.getAsInteger("medicion_carrera")){
                            case MEDICION_CARRERA_GPS:
                                intent = new Intent(this.context, TaximetroActivity.class);
                                break;
                            case MEDICION_CARRERA_PACTADA:
                                intent = new Intent(context, CarrerapactadaActivity.class);
                                break;
                        }
                        if(intent != null) context.startActivity(intent);
                        break;
                    case ESTADO_CARRERA_COBRAR:
                        Intent intent_cobro = new Intent(context, CobrosActivity.class);
                        context.startActivity(intent_cobro);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Cancela una carrera elimiandola de la base de datos
    //si estan abiertas las pantallas de carreras o del taximetro se finalizan
    //Se notifica al conductor del cancelamiento de la carrera con un mensaje especificado
    public void cancelarCarrera(ContentValues data){
        // Closes the ride list and taximeter screens through their static ActivityThis references
        // first, so neither keeps showing a ride whose row is deleted below.
        if (CarrerasActivity.activityIsOpen()){
            CarrerasActivity.ActivityThis.finish();
        }
        if(TaximetroActivity.activityIsOpen()){
            TaximetroActivity.ActivityThis.finish();
        }

        try{
            // A ride already heading to the destination has its taximeter stopped by binding to
            // TaximetroService; the stop message is sent later, in
            // serviceTaximetroConn.onServiceConnected. Any exception in this lookup, such as a
            // missing row or estado_carrera, is caught, so the deletion and the cancel notice
            // below still happen.
            ContentValues dataCarrera = this.carrerasModel.getCarreraById(data.getAsInteger("id_carrera"));
            if(dataCarrera.getAsInteger("estado_carrera") == CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO){
                // bindService returns before the connection exists. The stop message therefore
                // arrives after the row has already been deleted by the code below.
                if(!this.mBound){
                    Intent intent = new Intent(this.context, TaximetroService.class);
                    this.context.bindService(intent, serviceTaximetroConn, Context.BIND_AUTO_CREATE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The driver goes back to available only when no stored rides remain. If other rides are
        // still saved, the driver state is left as it was.
        this.carrerasModel.eliminarCarrera(data.getAsInteger("id_carrera"));
        if(this.carrerasModel.getCarreras().size() <= 0){
            this.userModel.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE);
        }
        // The cancel screen receives the message and the ride id from the incoming data as
        // strings. NEW_TASK is required because the caller may be a service.
        Intent intent_cancelar_carrera = new Intent(this.context, CancelarcarreraActivity.class);
        intent_cancelar_carrera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_cancelar_carrera.putExtra("message", data.getAsString("mensaje"));
        intent_cancelar_carrera.putExtra("id", data.getAsString("id_carrera"));
        this.context.startActivity(intent_cancelar_carrera);
    }

    //Recibe una peticion de finalizar la carrera
    //finaliza la carrera en la base de datos
    //verifica si ya no existen otras carreras guardadas y actualiza
    //el estado del conductor
    public boolean finalizarCarrera(ContentValues data){
        //buscar la carrera y eliminarla
        if(carrerasModel.eliminarCarrera(data.getAsInteger("id_carrera"))){
            //procesar las siguientes carreras
            ArrayList<ContentValues> carreras = carrerasModel.getCarreras();
            // This runs only after a successful deletion; if the deletion fails, false is returned
            // and the driver state is untouched. If rides remain, the driver moves to heading to
            // the client for the next ride; otherwise the driver becomes available. A failed state
            // change is retried exactly once. The method returns true once the row is deleted,
            // whatever the state update did.
            try{
                if(carreras.size() > 0){
                    //cambiar a estado "en curso al cliente"
                    Log.e(TAG, "Estado a en curso al cliente");
                    if (!userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE)) {
                        Log.e(TAG, "Error cambiando el estado a en curso al cliente al finalizar carrera");
                        Log.e(TAG, "Reintentando....");
                        userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE);
                    }
                }else{
                    //cambiar a en disponible
                    Log.e(TAG, "Estado a disponible");
                    if (!userModel.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE)) {
                        Log.e(TAG, "Error cambiando el estado a disponible al finalizar carrera");
                        Log.e(TAG, "Reintentando....");
                        userModel.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            Log.i(TAG, "Carrera finalizada con exito");
            return true;
        }else{
            Log.e(TAG, "Error finalizando carrera");
            return false;
        }
    }

    /**
     * The driver state follows the ride row: it changes only when setEstadoCarrera succeeds, and
     * the method returns that same result.
     */
    public boolean setEnCursoCliente(int idCarrera){

        if(carrerasModel.setEstadoCarrera(idCarrera,ESTADO_CARRERA_CURSO_CLIENTE)){
            userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE);
            return true;
        }
        return false;
    }

    /**
     * Takes one of two paths. Data carrying id_carrera marks a stored ride as heading to the
     * destination and returns true when the row update succeeds. Data without an id is a street
     * ride: it goes to the client-number dialog or straight to the server request, and this method
     * returns false even though that flow continues asynchronously.
     */
    public boolean setCursoDestino(ContentValues data){
        if(data != null){
            if(data.containsKey("id_carrera")){
                //crear datos para enviar
                ContentValues datasend = new ContentValues();
                // The measurement mode is copied into the row so procesarCarreras can reopen the
                // matching screen after a restart.
                datasend.put("estado_carrera",ESTADO_CARRERA_CURSO_DESTINO);
                datasend.put("medicion_carrera", data.getAsInteger("medicion_carrera"));

                //guardar datos en la base de datos interna
                this.carrerasModel.setFechaInicio(data.getAsInteger("id_carrera"), this.helper.getCurrentDate(Config.DATETIME_FORMAT));

                // Destination columns are added only when destinoModel holds an address. Otherwise
                // those columns are left out of the update.
                if(this.destinoModel != null && this.destinoModel.getDireccion() != null){
                    datasend.put("destino", this.destinoModel.getUbicacionStr());
                    datasend.put("direccion_destino", this.destinoModel.getDireccion());
                    datasend.put("costo_tmp", this.destinoModel.getCosto());
                }
                // The local row is written first. The driver state, the server notice and the
                // screen switch follow only if that write succeeds. THREAD_POOL_EXECUTOR keeps the
                // notice, with its retries and sleeps, from holding up other AsyncTasks queued on
                // the default serial executor.
                if(this.carrerasModel.actualizarDatosDeCarrera(data.getAsInteger("id_carrera"), datasend)){
                    userModel.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_DESTINO);
                    new AsyncSetEnCursoDestino().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

                    showMedicionCarrera(data);

                    return true;
                }
            }else{
                // Config.USER_NUMBER_RECOGNITION decides whether the driver is first asked for the
                // client's phone number or the server request goes out directly.
                if(Config.USER_NUMBER_RECOGNITION){
                    dialogNumeroCliente(data);
                }else {
                    //ir a obtener el id para luego continuar con el proceso
                    new AsyncGetCarreraCalle().execute(data);
                }
            }
        }
        return false;
    }

    public void dialogNumeroCliente(ContentValues data){
        this.dialogNumeroCliente(data, "");
    }

    /**
     * Overload used to reopen the dialog. num pre-fills the field after a rejected length or a
     * number the server did not find. Verificar checks the input, Omitir requests the street ride
     * without a client, and Cancelar only dismisses, so no request is sent and the ride does not
     * start. Because the dialog is not cancelable, only these buttons close it.
     */
    public void dialogNumeroCliente(final ContentValues datasend, String num){

        // Empties the shared client singleton before a new lookup can fill it, so
        // showDialodInfoCliente does not start from data left by an earlier ride.
        ClienteModel.getInstance().clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final EditText input_numero = new EditText(this.context);
        input_numero.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        input_numero.setHint("Ingrese número del cliente");
        if(num.length() > 0){
            input_numero.setText(num);
        }
        input_numero.setLayoutParams(lp);
        input_numero.setGravity(Gravity.CENTER_HORIZONTAL);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.context.getResources().getString(R.string.dialog_title_taximetro_gps));
        builder.setMessage(context.getResources().getString(R.string.dialog_carrera_numero_cliente));
        builder.setView(input_numero);
        builder.setCancelable(false);
        builder.setPositiveButton("Verificar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                verificarNumero(datasend, input_numero.getText().toString());
            }
        });
        builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncGetCarreraCalle().execute(datasend);
            }
        });
        builder.show();
    }

    /**
     * Only the length is checked. For example, "0123456789" (10 characters) is stored under numero
     * and the lookup runs, while "012345" shows a toast and reopens the dialog pre-filled with
     * "012345".
     */
    public void verificarNumero(ContentValues data, String numero){
        if(numero.length() == 10){
            data.put("numero",numero);
            LogHelper.i(this.TAG, ">>> "+data.toString());
            new asyncGetClienteInfo().execute(data);
        }else{
            Toast.makeText(this.context, "Ingrese un numero valido", Toast.LENGTH_LONG).show();
            dialogNumeroCliente(data, numero);
        }
    }

    /**
     * Shows the client name held in the shared ClienteModel. Continuar sends the same data, now
     * carrying numero, to the street-ride request, and Cancelar clears the client without sending
     * anything.
     */
    public void showDialodInfoCliente(final ContentValues data){
        ContentValues clienteData = ClienteModel.getInstance().get();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        String msg = "Cliente: "+clienteData.getAsString(ClienteModel.NOMBRES);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView nombres = new TextView(this.context);
        nombres.setText(msg);
        nombres.setLayoutParams(lp);
        nombres.setGravity(Gravity.CENTER_HORIZONTAL);
        nombres.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(this.context.getResources().getString(R.string.dialog_title_cliente));
        builder.setMessage(this.context.getResources().getString(R.string.dialog_carrera_cliente_encontrado));
        builder.setView(nombres);
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncGetCarreraCalle().execute(data);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClienteModel.getInstance().clear();
            }
        });
        builder.show();
    }

    /**
     * Maps medicion_carrera to its screen; unlike procesarCarreras, this also handles the
     * route-cost mode. CarrerasActivity is closed only when a screen is about to open, so an
     * unknown mode leaves the driver on the current screen. A missing medicion_carrera key throws
     * on unboxing, and the catch below handles it.
     */
    public void showMedicionCarrera(ContentValues data){
        Intent intent = null;
        try{
            switch (data.getAsInteger("medicion_carrera")){
                case MEDICION_CARRERA_GPS:
                    intent = new Intent(this.context, TaximetroActivity.class);
                    break;
                case MEDICION_CARRERA_PACTADA:
                    intent = new Intent(this.context, CarrerapactadaActivity.class);
                    break;
                case MEDICION_CARRERA_RUTA:
                    intent = new Intent(this.context, CostorutaActivity.class);
                    break;
            }
            if(intent != null){
                if(CarrerasActivity.activityIsOpen()){
                    CarrerasActivity.ActivityThis.finish();
                }
                this.context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Clase para obtner informacion de la carrera de la calle
    public class  AsyncGetCarreraCalle extends AsyncTask<ContentValues, Integer, Void>{

        /**
         * Asks the server for a street ride, using a progress notification that opens before the
         * request and closes after it. data is kept so onPostExecute can open the measurement
         * screen or reopen the number dialog with that data.
         */
        private ContentValues data;
        private ContentValues data_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(context, context.getResources().getString(R.string.dialog_label_solicitando_autorizacion));
        }

        @Override
        protected Void doInBackground(ContentValues... dataValues) {
            data = dataValues[0];
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

            try{
                // Any exception from the request is turned into an ERROR_CONNECT status, so a
                // failed connection still produces a status for onPostExecute to switch on.
                data_result = httpRequestHelper.getCarreraCalle(data);
            }catch (Exception e){
                e.printStackTrace();
                data_result = new ContentValues();
                data_result.put("status", HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogHelper.getInstance().closeNotification();
            //codigo de estado devuelto por el servidor
            switch (data_result.getAsInteger("status")){
                case HttpRequestHelper.HTTP_RESULT_OK:
                    showMedicionCarrera(data);
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_db_process));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_MISSING_DATA:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_faltandatos));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_TOKEN:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_token));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_LOGIN_FAILED:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_loginfailed));
                    break;
                case HttpRequestHelper.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_no_found_record));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_NUMERO_NOENCONTRADO:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage(context.getResources().getString(R.string.error_numero_no_encontrado))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(context.getResources().getText(R.string.btn_label_entendido), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    dialogNumeroCliente(data, data.getAsString("numero"));
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                default:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_desconocido));
                    break;
            }
        }
    }

    /**
     * Builds the SMS payload from the driver and cooperative details plus the ride's id and movil
     * values. For a type other than the two SMS constants, no message is set and update keeps its
     * default in SmsData.
     */
    public SmsData getSMSData(ContentValues dataCarrera, int type){
        SmsData smsData = new SmsData();
        smsData.setCooperativa(this.userModel.getNombreCooperativa());
        smsData.setPbx(this.userModel.getCooperativaPBX());
        smsData.setUnidad(this.userModel.getUnidadModelo());
        smsData.setConductor(this.userModel.getUsuarioNombre());
        smsData.setAutorizacion(dataCarrera.getAsString("id_carrera"));
        smsData.setMovil(dataCarrera.getAsString("movil"));
        switch (type){
            case SMS_TYPE_UNIDAD_EN_CAMINO:
                smsData.setMensaje(this.userModel.getSMSUnidadEnCamino());
                smsData.setUpdate(true);
                break;
            case SMS_TYPE_UNIDAD_EN_SITIO:
                smsData.setMensaje(this.userModel.getSMSUnidadEnSitio());
                smsData.setUpdate(false);
                break;
        }
        return smsData;
    }

    //Clase para enviar los datos para notificar al servidor
    //que la carrera ya se encuentra en curso hacia el destino
    public class AsyncSetEnCursoDestino  extends AsyncTask<ContentValues, Integer, Void> {
        /**
         * Reports to the server that the ride is heading to the destination. Its result is never
         * passed back to the UI. An exception, including an InterruptedException from the sleep,
         * ends every remaining attempt.
         */
        private boolean isSendSuccess = false;

        @Override
        protected Void doInBackground(ContentValues... datavalues) {
            try{
                ContentValues datasend = datavalues[0];
                HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
                // Tries up to Config.SEND_TO_SERVER_TRY times, pausing 5000 ms after each failure.
                // For example, with 3 tries, failing twice and then getting OK costs two pauses
                // before the loop ends.
                for(int i =0 ; i< Config.SEND_TO_SERVER_TRY; i++){
                    switch (httpRequestHelper.setEnCursoDestino(datasend)){
                        case HttpRequestHelper.HTTP_RESULT_OK:
                            LogHelper.i(TAG, "Envio de datos curso_destino OK "+i);
                            // Here break only leaves the switch, so setting i to 100 is what ends
                            // the for loop. This works as long as SEND_TO_SERVER_TRY is at most
                            // 101.
                            i=100;
                            break;
                        default:
                            LogHelper.e(TAG, "Envio de datos curso_destino fallido, reintentando "+i);
                            Thread.sleep(5000);
                            break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    //Conexion con el servicio del taximetro GPS
    private ServiceConnection serviceTaximetroConn = new ServiceConnection() {
        // The binding exists only to deliver one stop command. The binder is wrapped in a
        // Messenger, ACTION_DETENER_TAXIMETRO is sent with an empty Bundle, and the service is
        // unbound right after the send.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogHelper.i(TAG, "Conexión con el servicio establecida");
            messenger = new Messenger(service);
            mBound = true;
            Message msg = Message.obtain();
            msg.what = TaximetroService.ACTION_DETENER_TAXIMETRO;
            try {

                Bundle data = new Bundle();
                msg.setData(data);
                messenger.send(msg);
                context.unbindService(serviceTaximetroConn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.i(TAG, "Conexión con el servicio perdida");
            messenger = null;
            mBound = false;
        }
    };

    //Clase para obterner informacion del cliente
    public class  asyncGetClienteInfo extends AsyncTask<ContentValues, Integer, Void>{

        /**
         * Looks up a client by the numero that verificarNumero added to data, using the same
         * progress notification and status handling as AsyncGetCarreraCalle. A thrown exception is
         * turned into ERROR_CONNECT.
         */
        private ContentValues data;
        private ContentValues data_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(context, context.getResources().getString(R.string.dialog_label_verificando_numero));
        }

        @Override
        protected Void doInBackground(ContentValues... dataValues) {
            data = dataValues[0];
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

            try{
                data_result = httpRequestHelper.getClienteInfo(data);
            }catch (Exception e){
                e.printStackTrace();
                data_result = new ContentValues();
                data_result.put("status", HttpRequestHelper.HTTP_RESULT_ERROR_CONNECT);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogHelper.getInstance().closeNotification();
            //codigo de estado devuelto por el servidor
            switch (data_result.getAsInteger("status")){
                // The lookup result is only logged here; the confirmation dialog reads the name
                // from ClienteModel and receives the original data, so Continuar can send it,
                // numero included, to the street-ride request.
                case HttpRequestHelper.HTTP_RESULT_OK:
                    LogHelper.i(TAG, "Recibido: "+data_result.toString());
                    showDialodInfoCliente(data);

                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_db_process));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_MISSING_DATA:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_faltandatos));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_TOKEN:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_token));
                    break;
                case HttpRequestHelper.HTTP_RESULT_ERROR_LOGIN_FAILED:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_loginfailed));
                    break;
                case HttpRequestHelper.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_no_found_record));
                    break;
                // An unknown number leads back to the number dialog, pre-filled so the driver can
                // correct it or skip the lookup.
                case HttpRequestHelper.HTTP_RESULT_ERROR_NUMERO_NOENCONTRADO:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage(context.getResources().getString(R.string.error_numero_no_encontrado))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(context.getResources().getText(R.string.btn_label_entendido), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    dialogNumeroCliente(data, data.getAsString("numero"));
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                default:
                    DialogHelper.getInstance().alertDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.error_desconocido));
                    break;
            }
        }
    }
}
