/*
 * Wraps every request the app sends to its server: each public method builds a form holding imei,
 * the current datetime and a token derived from the two by MCryptUtil, adds its own fields, and
 * posts it through getJSONObjectRequest, which returns the first object of the JSON array the
 * server answers with. Most methods return that object's integer "status", which is matched
 * against the HTTP_RESULT_ constants, and fall back to HTTP_RESULT_ERROR_CONNECT when no object
 * comes back or its status cannot be read. Some calls also apply the answer locally:
 * updateLocationAndStatus and manageTurno pass zone, ride, offer and message data to the private
 * procesar methods, getCarreraCalle stores a street ride and changes the user state, and
 * finalizarCarrera resets the state before reporting it again. OkHttp's execute() is synchronous,
 * so each call blocks its thread until the server answers or the request fails.
 */
package com.belrolix.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.belrolix.core.config.Config;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.ClienteModel;
import com.belrolix.models.DestinoModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.UserModel;
import com.belrolix.models.ZonaAsignada;
import com.belrolix.models.ZonaAsignadaModel;
import com.belrolix.models.historial.HistorialModel;
import com.belrolix.util.MCryptUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no connection state between calls: each method builds its own token, form and
 * OkHttpClient, so calls do not depend on each other except through the local models they read and
 * write.
 */
public class HttpRequestHelper {
    /**
     * Result codes compared with the "status" integer the server returns; methods return the
     * server value unchanged, so callers may also see codes not listed here.
     */
    public static final int HTTP_RESULT_OK = 1;
    /**
     * Also produced locally, without any server answer, whenever getJSONObjectRequest returns null
     * or the status field cannot be read.
     */
    public static final int HTTP_RESULT_ERROR_CONNECT = 0;
    public static final int HTTP_RESULT_ERROR_TOKEN = 2;
    public static final int HTTP_RESULT_ERROR_MISSING_DATA = 3;
    public static final int HTTP_RESULT_ERROR_ALREADY_FOUND_DATA = 4;
    public static final int HTTP_RESULT_ERROR_DB_PROCESS = 5;
    public static final int HTTP_RESULT_ERROR_UNKNOWN = 6;
    public static final int HTTP_RESULT_ERROR_LOGIN_FAILED = 7;
    public static final int HTTP_RESULT_NO_FOUNT_RECORD = 8;
    public static final int HTTP_RESULT_ERROR_BASH_PROCESSING = 9;
    public static final int HTTP_RESULT_ERROR_NO_FILE_FOUND = 10;
    public static final int HTTP_RESULT_ERROR_DISPOSITIVO_AMONESTADO = 11;
    public static final int HTTP_RESULT_ERROR_DISPOSITIVO_FUERA_HORARIO = 12;
    public static final int HTTP_RESULT_ERROR_DB_FAIL_COMPRESS = 13;
    public static final int HTTP_RESULT_ERROR_CARRERA_ASIGNADA_A_OTRO = 14;
    public static final int HTTP_RESULT_ERROR_CARRERA_TIEMPO_EXPIRADO = 15;
    public static final int HTTP_RESULT_ERROR_CARRERA_YA_ACEPTADA_POR_USTED = 16;
    public static final int HTTP_RESULT_ERROR_CARRERA_ELIMINADA = 17;
    public static final int HTTP_RESULT_ERROR_SIN_SALDO = 18;
    public static final int HTTP_RESULT_ERROR_NUMERO_NOENCONTRADO = 19;
    /**
     * Log tag for every message in this class; in getPostParamsFormat the token value is masked
     * before logging.
     */
    private String TAG = "HTTP_REQUEST_HELPER";
    /**
     * Context passed to every model, helper and broadcast created here, and the source of device
     * data such as the IMEI.
     */
    private Context context;
    /**
     * Shared helper, read only by procesarCarreraEntrante for its reception date; the public
     * methods create a local CommonHelper that hides this field.
     */
    private CommonHelper helper=null;
    /**
     * Set while verificarPermisoDatos or updateGCMID is running and cleared on each of their
     * return paths.
     */
    private boolean isRun=false;

    /**
     * Keeps the context and builds the shared CommonHelper from it; no request is sent here.
     */
    public HttpRequestHelper(Context context) {
        this.context = context;
        helper = new CommonHelper(context);
    }

    /**
     * Sends only the credential fields to the start URL and returns the server status, for example
     * 1 (HTTP_RESULT_OK) or 7 (HTTP_RESULT_ERROR_LOGIN_FAILED).
     */
    public int verificarPermisoDatos(){
        isRun=true;

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        // The token is derived from the IMEI followed by the same datetime string that is sent in
        // the form, so both values must come from this single getCurrentDate call.
        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        // If token generation throws, the request still goes out with a null token, which
        // getPostParamsFormat turns into an empty form value.
        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);

        JSONObject response = getJSONObjectRequest(Config.URL_INICIO, postParams);

        // A response object that lacks a numeric status throws JSONException here; the catch falls
        // through to the reset below, so the result is HTTP_RESULT_ERROR_CONNECT.
        if(response!= null) {
            try {
                isRun = false;
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isRun=false;
        return  HTTP_RESULT_ERROR_CONNECT;
    }

    public int changeStatus(){
        return  0;
    }

    /**
     * Sends the new push registration token as "gcmtoken" together with the credential fields and
     * returns the server status.
     */
    public int updateGCMID(String newGCMToken){
        isRun=true;
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("gcmtoken", newGCMToken);

        JSONObject response = getJSONObjectRequest(Config.URL_ACTUALIZAR_GCMTOKEN, postParams);

        if(response!= null) {
            try {
                isRun = false;
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isRun=false;
        return  HTTP_RESULT_ERROR_CONNECT;
    }
    /**
     * Reports position, GPS state, battery level and the stored user state, then applies whatever
     * the server sends back; returns the server status, or HTTP_RESULT_ERROR_CONNECT on failure.
     */
    public int updateLocationAndStatus() {
        UserModel user = new UserModel(context);
        // setData loads the stored user before getIdEstado and getUbicacion are read;
        // finalizarCarrera relies on this reading the state it has just written.
        user.setData();
        int estado = user.getIdEstado();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The in-memory location is preferred; it is replaced by the stored user location when it
        // is null, empty or exactly "0,0", e.g. "0,0" sends user.getUbicacion() instead.
        String currentLocation = Config.getInstance().getLocationStr();
        String ubicacion = "";
        if(currentLocation!=null){
            if(currentLocation.length()>0 && !currentLocation.equals("0,0")){
                ubicacion = currentLocation;
                LogHelper.i(TAG, "La ubicacion en memeria se considera: " + ubicacion);
            } else {
                ubicacion = user.getUbicacion();
            }
        } else {
            ubicacion = user.getUbicacion();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("ubicacion", ubicacion);
        // GPS state goes out as "1" when enabled and "0" otherwise.
        postParams.put("gps_status", (helper.getGPSStatus() ? "1" : "0"));
        // The battery level is sent as Float.toString text, so 57.0f becomes "57.0".
        postParams.put("nivel_bateria", Float.toString(helper.getBatteryLevel()));
        postParams.put("estado", Integer.toString(estado));
        JSONObject  response = getJSONObjectRequest(Config.URL_ACTUALIZARUBICACION, postParams);
        if(response != null) {
            try {
                int status = response.getInt("status");
                // Response data is applied only on HTTP_RESULT_OK with a "data" object; any other
                // status is returned without local changes.
                if(status==HTTP_RESULT_OK && response.has("data")){
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("zona")){
                        procesarZona(data);
                    }
                    if(data.has("carrera")){
                        procesarCarreraEntrante(data);
                    }
                    // Called even without an "ofertas" key, in which case OfertasHelper receives
                    // an empty list; each procesar method catches its own errors, so a bad ride
                    // does not stop offers or messages from being processed.
                    procesarOfertas(data);
                    if(data.has("mensajes")){
                        procesarMensajes(data);
                    }
                }
                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Stores the assigned zone and turn from the response, or clears them when "zona" is null,
     * then broadcasts an update so listening screens reload; a JSONException while reading the
     * zone skips the broadcast.
     */
    private void procesarZona(JSONObject json){
        try{
            ZonaAsignadaModel zModel = new ZonaAsignadaModel(context);

            if(!json.isNull("zona")){
                JSONObject zona = json.getJSONObject("zona");
                int turno = 0;
                // A missing or null turn is stored as 0, e.g. {"zona":"N1","turno":null} stores
                // turn 0 with zone "N1".
                if(!zona.isNull("turno")){
                    turno = zona.getInt("turno");
                }
                ZonaAsignada zonaAsignada = new ZonaAsignada(turno, zona.getString("zona"));
                zModel.setData(zonaAsignada);
            }else{
                // A null zone is stored as turn 0 with no zone name.
                ZonaAsignada zonaAsignada = new ZonaAsignada(0, null);
                zModel.setData(zonaAsignada);
            }
            Intent intent = new Intent("com.belrolix.logdis.general.info");
            intent.putExtra("update", true);
            context.sendBroadcast(intent);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts an incoming ride from the server into a local record and hands it to CarrerasHelper
     * as a normal incoming ride.
     */
    private void procesarCarreraEntrante(JSONObject json){
        try{
            JSONObject data = json.getJSONObject("carrera");
            LogHelper.i(TAG, data.toString());
            CarrerasHelper cHelper = new CarrerasHelper(context);
            ContentValues carrera = new ContentValues();
            // Every field read here is required: one missing key throws JSONException, and the
            // whole ride is dropped without being passed on.
            carrera.put("id_carrera",       data.getString("id_carrera"));
            carrera.put("cliente",          data.getString("cliente"));
            carrera.put("direccion",        data.getString("direccion"));
            carrera.put("ubicacion",        data.getString("ubicacion"));
            carrera.put("movil",            data.getString("movil"));
            // The server's "costo" field is stored under the local key "costo_tmp".
            carrera.put("costo_tmp",        data.getString("costo"));
            carrera.put("observacion",      data.getString("observacion"));
            // Incoming rides start in the waiting state and are typed as dispatched by the
            // operator.
            carrera.put("estado_carrera",   CarrerasHelper.ESTADO_CARRERA_ESPERA);
            carrera.put("tipo_carrera",     CarrerasHelper.TIPO_CARRERA_OPERADORA);
            // Reception time is the device clock at processing time, not a time sent by the
            // server.
            carrera.put("fecha_recepcion",  this.helper.getCurrentDate(Config.DATETIME_FORMAT));
            LogHelper.i(TAG, carrera.toString());
            cHelper.procesarCarreraEntrante(carrera, CarrerasHelper.TIPO_CARRERA_ENTRANTE_NORMAL);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects the "ofertas" array into ContentValues entries with id_carrera, zona and fecha and
     * passes the list to OfertasHelper.
     */
    private void procesarOfertas(JSONObject json){
        LogHelper.i(TAG, "Procesando ofertas entrantes");
        try{
            ArrayList<ContentValues> ofertas = new ArrayList<ContentValues>();
            if(json.has("ofertas")){
                JSONArray OfertasJson = json.getJSONArray("ofertas");
                if(OfertasJson.length()>0){
                    for(int i=0;i<OfertasJson.length();i++){
                        // If any entry lacks a field, the exception leaves the loop and
                        // OfertasHelper is not called for any entry of this batch.
                        JSONObject oferta = OfertasJson.getJSONObject(i);
                        ContentValues Oferta = new ContentValues();
                        Oferta.put("id_carrera", oferta.getString("id_carrera"));
                        Oferta.put("zona", oferta.getString("zona"));
                        Oferta.put("fecha", oferta.getString("fecha"));
                        ofertas.add(Oferta);
                    }
                }
            }
            // Reached with an empty list when there is no "ofertas" key or the array is empty, so
            // the helper is called on each successful poll with data.
            OfertasHelper oHelper = new OfertasHelper(context);
            oHelper.procesarOfertasEntrantes(ofertas);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies each incoming message with seven string fields and passes them to MensajesHelper in
     * one list; a missing field in any entry aborts the whole batch.
     */
    private void procesarMensajes(JSONObject json){
        try{
            ArrayList<ContentValues> mensajes = new ArrayList<ContentValues>();
            JSONArray MensajesJson = json.getJSONArray("mensajes");
            if(MensajesJson.length()>0){
                for(int i=0; i<MensajesJson.length();i++) {
                    JSONObject mensaje = MensajesJson.getJSONObject(i);
                    // All fields, including leido and global, are stored as strings exactly as the
                    // server sent them.
                    ContentValues Mensaje = new ContentValues();
                    Mensaje.put("id_mensaje", mensaje.getString("id_mensaje"));
                    Mensaje.put("owner", mensaje.getString("owner"));
                    Mensaje.put("leido", mensaje.getString("leido"));
                    Mensaje.put("usuario", mensaje.getString("usuario"));
                    Mensaje.put("global", mensaje.getString("global"));
                    Mensaje.put("mensaje", mensaje.getString("mensaje"));
                    Mensaje.put("fecha", mensaje.getString("fecha"));
                    mensajes.add(Mensaje);
                }
            }
            MensajesHelper mHelper = new MensajesHelper(context);
            mHelper.procesarMensajesEntrantes(mensajes);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the driver's answer ("respuesta") for the ride given in params together with the
     * stored location, and on success updates the ride's phone number from the client data
     * returned.
     */
    public int aceptarCarrera(ContentValues params) {
        UserModel user = new UserModel(context);
        user.setData();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("id_carrera", params.getAsString("id_carrera"));
        postParams.put("respuesta", params.getAsString("respuesta"));
        postParams.put("ubicacion", user.getUbicacion());

        JSONObject response = getJSONObjectRequest(Config.URL_ACEPTAR_CARRERA, postParams);
        if(response != null) {
            try {
                // A response without "status" returns HTTP_RESULT_ERROR_CONNECT instead of a
                // server code.
                if(response.has("status")){
                    int status = response.getInt("status");
                    if(status == HTTP_RESULT_OK){
                        // Client data is parsed in its own try, so a malformed "cliente" object is
                        // logged and the method still returns HTTP_RESULT_OK.
                        try{
                            LogHelper.e(TAG, "Datos del cliente recibidos");
                            if(response.has("cliente")){
                                JSONObject cliente = response.getJSONObject("cliente");
                                // id_cliente is read only to require it: if it is missing the
                                // exception skips the phone update, but the status is still
                                // returned.
                                cliente.getString("id_cliente");
                                String movil = cliente.getString("movil");
                                // Only numbers of at least 10 characters replace the stored phone,
                                // e.g. "5551234567" is saved while "555123" is ignored.
                                if(!movil.isEmpty() && movil.length()>=10){
                                    LogHelper.i(TAG, "Actualizando movil");
                                    ContentValues clientData = new ContentValues();
                                    clientData.put("movil", movil);
                                    CarrerasModel carrerasModel = new CarrerasModel(context);
                                    // The ride is looked up by params' id_carrera read as an
                                    // Integer.
                                    carrerasModel.actualizarDatosDeCarrera(params.getAsInteger("id_carrera"), clientData);
                                }
                                LogHelper.e(TAG, cliente.getString("movil"));
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                    return status;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Tells the server the SMS for the given ride was handled and returns its status.
     */
    public int actualizarEstadoEnvioSMS(String id_carrera){
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("id_carrera", id_carrera);

        JSONObject response = getJSONObjectRequest(Config.URL_ACTUALIZAR_SMS_ESTADO, postParams);
        if(response != null) {
            try {
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Looks up a client by phone number and caches the result in the ClienteModel singleton; the
     * returned ContentValues carry only a "status" entry.
     */
    public ContentValues getClienteInfo(ContentValues param){
        UserModel user = new UserModel(context);
        user.setData();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ubicacion = user.getUbicacion();
        String numero = "";
        // A null param throws here and is caught, so the lookup is sent with an empty number.
        try{
            numero  = param.getAsString("numero");
        }catch(Exception e){
            e.printStackTrace();
        }
        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("ubicacion", ubicacion);
        postParams.put("numero", numero);

        ContentValues cv = new ContentValues();
        JSONObject response = getJSONObjectRequest(Config.URL_GET_CLIENTE, postParams);
        if(response != null) {
            try {
                int status = response.getInt("status");
                if(status==HTTP_RESULT_OK){
                    if(response.has("data")){
                        JSONObject cliente = response.getJSONObject("data");
                        ContentValues cliValues = new ContentValues();
                        // Success requires an id_cliente in data; an OK answer without it returns
                        // HTTP_RESULT_ERROR_MISSING_DATA.
                        if(cliente.has("id_cliente")){
                            cliValues.put(ClienteModel.ID, cliente.getInt("id_cliente"));
                            cliValues.put(ClienteModel.NOMBRES, cliente.getString("cliente"));
                            cliValues.put(ClienteModel.MOVIL, cliente.getString("movil"));
                            // getCarreraCalle later reads this cached id, so calling this lookup
                            // first attaches the client to a street ride.
                            ClienteModel.getInstance().save(cliValues);
                            cv.put("status", HTTP_RESULT_OK);
                            return cv;
                        }
                    }
                    cv.put("status", HTTP_RESULT_ERROR_MISSING_DATA);
                    return cv;
                }
                // Any non-OK server status is copied into the result unchanged.
                cv.put("status", status);
                return cv;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.put("status", HTTP_RESULT_ERROR_CONNECT);
        return cv;
    }

    /**
     * Registers a street ride that starts at the stored location, stores it locally in the
     * "heading to destination" state and returns its id, the caller's medicion_carrera and a
     * status.
     */
    public  ContentValues getCarreraCalle(ContentValues params){
        UserModel user = new UserModel(context);
        user.setData();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ubicacion =  user.getUbicacion();

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("ubicacion", ubicacion);

        DestinoModel destinoModel = new DestinoModel(context);
        try{
            // Destination fields are sent only when a destination address is stored; errors
            // reading DestinoModel are caught and the ride is requested without destination.
            if(destinoModel.getDireccion()!=null){
                postParams.put("destino", destinoModel.getUbicacionStr());
                postParams.put("direccion_destino", destinoModel.getDireccion());
                postParams.put("costo_tmp",         destinoModel.getCosto());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Adds the client cached by getClienteInfo when its id is non-empty; otherwise the
            // ride is sent without a client.
            String idCliente = ClienteModel.getInstance().get(ClienteModel.ID);
            if(idCliente != null && !idCliente.isEmpty()){
                postParams.put("id_cliente", idCliente);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues cv = new ContentValues();
        JSONObject        response = getJSONObjectRequest(Config.URL_CARRERA_CALLE, postParams);
        if(response != null) {
            try {
                int status = response.getInt("status");
                if(status==HTTP_RESULT_OK){
                    if(response.has("data")){
                        JSONObject data = response.getJSONObject("data");

                        ContentValues carrera = new ContentValues();
                        carrera.put("id_carrera", data.getInt("id_carrera"));
                        // Without a client the ride stores "No Cliente" and an empty phone.
                        if(data.has("id_cliente")){
                            carrera.put("id_cliente", data.getInt("id_cliente"));
                            carrera.put("cliente", data.getString("cliente"));
                            carrera.put("movil", data.getString("movil"));
                        }else{
                            carrera.put("cliente", "No Cliente");
                            carrera.put("movil", "");
                        }
                        // Destination fields are stored only when the server echoes
                        // "ubicacion_destino", and then direccion_destino and costo_tmp must also
                        // be present or the JSONException yields HTTP_RESULT_ERROR_CONNECT.
                        if(data.has("ubicacion_destino")){
                            carrera.put("destino",     data.getString("ubicacion_destino"));
                            carrera.put("direccion_destino",    data.getString("direccion_destino"));
                            carrera.put("costo_tmp",data.getString("costo_tmp"));
                        }
                        carrera.put("direccion", "No Direccion");
                        carrera.put("ubicacion", ubicacion);
                        carrera.put("observacion", "");
                        // Street rides start already heading to the destination, so reception and
                        // start times are both set to now.
                        carrera.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO);
                        carrera.put("medicion_carrera", params.getAsInteger("medicion_carrera"));
                        carrera.put("tipo_carrera", CarrerasHelper.TIPO_CARRERA_CALLE);
                        carrera.put("fecha_recepcion", helper.getCurrentDate(Config.DATETIME_FORMAT));
                        carrera.put("fecha_inicio", helper.getCurrentDate(Config.DATETIME_FORMAT));

                        CarrerasModel carrerasModel = new CarrerasModel(context);
                        boolean cresult = carrerasModel.guardarCarrera(carrera);
                        // The user state changes only after the local save succeeds; a failed save
                        // returns HTTP_RESULT_ERROR_DB_PROCESS although the server has already
                        // registered the ride.
                        if(cresult){
                            user.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_DESTINO);
                            cv.put("id_carrera",        data.getInt("id_carrera"));
                            cv.put("medicion_carrera",  params.getAsInteger("medicion_carrera"));
                            cv.put("status", HTTP_RESULT_OK);
                            return cv;
                        }
                        cv.put("status", HTTP_RESULT_ERROR_DB_PROCESS);
                        return cv;
                    }
                    cv.put("status",HTTP_RESULT_ERROR_MISSING_DATA);
                    return cv;
                }
                cv.put("status", status);
                return cv;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.put("status", HTTP_RESULT_ERROR_CONNECT);
        return cv;
    }

    /**
     * Moves the ride in params to the "heading to destination" state on the server, sending the
     * stored destination when one exists, and returns the server status.
     */
    public int setEnCursoDestino(ContentValues params){
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("id_carrera", params.getAsString("id_carrera"));

        DestinoModel destinoModel = new DestinoModel(context);
        // Unlike getCarreraCalle, this DestinoModel access is not wrapped in a try, so its
        // exceptions reach the caller.
        if(destinoModel.getDireccion()!=null){
            postParams.put("destino", destinoModel.getUbicacionStr());
            postParams.put("direccion_destino", destinoModel.getDireccion());
            postParams.put("costo_tmp",         destinoModel.getCosto());
        }

        JSONObject        response = getJSONObjectRequest(Config.URL_CARRERA_CURSO_DESTINO, postParams);
        if(response != null) {
            try {
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Closes the ride on the server with cost, payment type, distance and optional voucher, then
     * sets the local user state and reports it with a new location update.
     */
    public int finalizarCarrera(ContentValues params) {
        UserModel user = new UserModel(context);
        user.setData();

        CarrerasModel carrerasModel = new CarrerasModel(context);
        // Ensures the local rides table exists before getCarreras reads it below.
        carrerasModel.createTable();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("id_carrera", params.getAsString("id_carrera"));
        postParams.put("costo", params.getAsString("costo"));
        postParams.put("tipo_cobro", params.getAsString("tipo_cobro"));
        postParams.put("kms", params.getAsString("kms"));
        // The voucher is sent only when the key exists and holds a non-null value.
        if (params.containsKey("voucher")) {
            if (params.getAsString("voucher") != null) {
                postParams.put("voucher", params.getAsString("voucher"));
            }
        }
        postParams.put("ubicacion", user.getUbicacion());

        JSONObject        response = getJSONObjectRequest(Config.URL_CARRERA_FINALIZAR, postParams);
        if(response != null) {
            try {
                int status = response.getInt("status");
                if(status == HTTP_RESULT_OK){
                    // The next state depends on the rides still in the local table: any remaining
                    // ride gives ENCURSO_CLIENTE, none gives DISPONIBLE.
                    if(carrerasModel.getCarreras().size()>0){
                        user.setIdEstado(EstadosModel.ESTADO_ID_ENCURSO_CLIENTE);
                    }else{
                        user.setIdEstado(EstadosModel.ESTADO_ID_DISPONIBLE);
                    }
                    // Must follow setIdEstado, since updateLocationAndStatus reloads the user and
                    // sends the state it finds; its own result is ignored and the finish status is
                    // returned.
                    updateLocationAndStatus();
                }
                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Applies for the offered ride given in params, sending the stored location, and returns the
     * server status.
     */
    public int aplicarOferta(ContentValues params) {
        UserModel user = new UserModel(context);
        user.setData();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("id_carrera", params.getAsString("id_carrera"));
        postParams.put("ubicacion", user.getUbicacion());

        JSONObject        response = getJSONObjectRequest(Config.URL_APLICAR_OFERTA, postParams);
        if(response != null) {
            try {
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Requests the ride history for the given date and stores the returned rides in
     * HistorialModel; returns the server status.
     */
    public int getHistoric(String fecha){
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("fecha", fecha);


        JSONObject        response = getJSONObjectRequest(Config.URL_HISTORIC, postParams);
        if(response != null) {
            try {
                int status = response.getInt("status");
                if(status == HTTP_RESULT_OK){
                    // isNull is also true for a missing key, so an OK answer without "carreras"
                    // stores nothing and keeps the previous history.
                    if(!response.isNull("carreras")){
                        JSONArray Carreras = response.getJSONArray("carreras");
                        HistorialModel.getInstance().save(Carreras);
                    }
                }
                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Sends a text message with the stored location and returns the server status.
     */
    public int enviarMensaje(ContentValues params){
        UserModel user = new UserModel(context);
        user.setData();

        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);
        postParams.put("mensaje", params.getAsString("mensaje"));
        postParams.put("ubicacion", user.getUbicacion());

        JSONObject        response = getJSONObjectRequest(Config.URL_ENVIAR_MENSAJE, postParams);
        if(response != null) {
            try {
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Sends a panic alert carrying only the credential fields and returns the server status.
     */
    public int setPanic(){
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        postParams.put("token", token);

        JSONObject response = getJSONObjectRequest(Config.URL_PANIC, postParams);
        if(response != null) {
            try {
                return response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Sends iscancel to the server, which answers with the possibly updated zone; the zone is
     * applied as in updateLocationAndStatus.
     */
    public int manageTurno(int iscancel){
        CommonHelper helper = new CommonHelper(context);

        String IMEI = helper.getImei();
        String DATETIME = helper.getCurrentDate(Config.DATETIME_FORMAT);

        String vector = IMEI + DATETIME;
        String token = null;
        MCryptUtil mcrypt = new MCryptUtil();

        try {
            token = mcrypt.getToken(vector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues postParams = new ContentValues();
        postParams.put("imei", IMEI);
        postParams.put("datetime", DATETIME);
        // The int goes into the form as text, e.g. 1 becomes "1".
        postParams.put("iscancel", iscancel);
        postParams.put("token", token);

        JSONObject response = getJSONObjectRequest(Config.URL_MANAGE_TURNO, postParams);

        if(response != null) {
            try {
                int status = response.getInt("status");
                if(status==HTTP_RESULT_OK && response.has("data")){
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("zona")){
                        procesarZona(data);
                    }
                }

                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return HTTP_RESULT_ERROR_CONNECT;
    }

    /**
     * Posts params as a form to URL and returns the first object of the JSON array in the body;
     * returns null for network errors, non-2xx answers or bodies that are not a non-empty JSON
     * array.
     */
    public JSONObject getJSONObjectRequest(String URL, ContentValues params){
        try {
            RequestBody requestBody = getPostParamsFormat(params);
            LogHelper.i(TAG, "Enviando datos a: " + URL);
            // Only parameter names are logged so the auth token stays out of the log
            LogHelper.i(TAG, "Parametros: " + params.keySet().toString());
            // A new client is built for every call, so no connection pool is shared between
            // requests.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(URL)
                    .post(requestBody)
                    .build();

            // Blocks until the server answers or the request fails; IOException from here is
            // caught below and gives null.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it.
                    String bodyResponse = response.body().string();
                    LogHelper.i(TAG, "Recibido:  " + bodyResponse);
                    // The server must wrap its answer in an array: a plain object body or "[]"
                    // throws JSONException here and the method returns null.
                    JSONArray jsonResponse = new JSONArray(bodyResponse);
                    return jsonResponse.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.e(TAG, "Error response: " + response);
                // Closed explicitly because this branch never reads the body.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Turns every ContentValues entry into a URL-encoded form field, logging each pair with the
     * token masked; returns null if building fails.
     */
    public RequestBody getPostParamsFormat(ContentValues params) {
        try {
            // Fields are added in the iteration order of valueSet, which need not match the order
            // in which callers put them.
            Set<Map.Entry<String, Object>> valores = params.valueSet();
            Iterator<Map.Entry<String, Object>> iterator = valores.iterator();
            String key   = null;
            Object value = null;
            LogHelper.i(TAG, "ContentValue Length :: " +params.size());

            FormBody.Builder Body = new FormBody.Builder();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> me = iterator.next();
                key   = me.getKey().toString();
                value = me.getValue();

                LogHelper.i(TAG, "Key: "+key + " value: " + ("token".equals(key) ? "***" : value));
                // Each value goes out as its toString() text, so numeric values reach the server
                // as strings. A null value goes out empty, since the form builder rejects null.
                Body.add(key, (value==null) ? "" : value.toString());
            }
            return Body.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
