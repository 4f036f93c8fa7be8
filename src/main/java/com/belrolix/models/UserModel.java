package com.belrolix.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;
import com.belrolix.helpers.LogHelper;

import java.util.Locale;

/**
 * Driver record from the conductor table. The fields below are a cache filled by setData. Getters
 * that do not call setData return whatever was last loaded, or the defaults (0 or null) if nothing
 * was loaded.
 */
public class UserModel extends DataBaseHelper {

    public static String TABLE_NAME = "conductor";
    private static String TAG = UserModel.class.getSimpleName();
    public static String[] CAMPOS = {
            "id_cooperativa int(11)",
            "id_conductor int(11)",
            "id_vehiculo int(11)",
            "id_estado int(11)",
            "cooperativa_nombre varchar(45)",
            "cooperativa_pbx varchar(45)",
            "nombre varchar(100)",
            "identificacion varchar(30)",
            "imei varchar(255)",
            "gcmcode varchar(255)",
            "turnos_dias varchar(20)",
            "amonestacion varchar(50)",
            "numero_vehiculo varchar(20)",
            "modelo_vehiculo varchar(250)",
            "ubicacion varchar(20)",
            "multi_carreras int(1)",
            "mostrar_direccion int(1)",
            "carrera_pactada int(1)",
            "sms_desde_dispositivo int(1)",
            "sms_unidad_en_camino varchar(250)",
            "sms_unidad_en_sitio varchar(250)",
            "costo_transaccion decimal(12,2)",
            "costo_taximetro decimal(12,2)",
            "creditos decimal(12,2)",
            "actualizacion datetime"
    };
    private Context context = null;
    private CommonHelper helper = null;

    private int id_cooperativa = 0;
    private int id_conductor = 0;
    private int id_vehiculo = 0;
    private int id_estado = 0;
    private String cooperativa = null; // Cooperativa
    private String cooperativa_pbx = null;
    private String nombre = null;
    private String identificacion = null;
    private String imei = null;
    private String gcmcode = null;
    private String turnos_dias = null;
    private String amonestacion = null;
    private String numero_vehiculo = null;
    private String modelo_vehiculo = null;
    private String ubicacion = null;
    private int multi_carreras = 0;
    private int mostrar_direccion = 0;
    private int carrera_pactada = 0;
    private int sms_desde_dispositivo = 0;
    private String sms_unidad_en_camino = null;
    private String sms_unidad_en_sitio = null;
    private float costo_transaccion = 0;
    private float costo_taximetro = 0;
    private float creditos = 0;
    private String ultima_actualizacion = null;

    public UserModel(Context $context){
        // Uses Config.DB_NAME, not the Config.DB_LOCAL_NAME used by the offer models.
        super($context, TABLE_NAME, CAMPOS, Config.DB_NAME);
        this.context = $context;
        this.helper = new CommonHelper($context);
    }

    /**
     * Only the first row is read. When the table is empty, the fields keep their previous values.
     */
    public void setData(){
        if(Config.DEBUG_STATUS)
            Log.i(TAG, "setdata");
        Cursor cursor;
        this.open();
        String campo[] = {
                "id_cooperativa",
                "id_conductor",
                "id_vehiculo",
                "id_estado",
                "nombre",
                "identificacion",
                "imei",
                "gcmcode",
                "turnos_dias",
                "amonestacion",
                "numero_vehiculo",
                "ubicacion",
                "cooperativa_nombre",
                "actualizacion",
                "mostrar_direccion",
                "sms_desde_dispositivo",
                "multi_carreras",
                "sms_unidad_en_camino",
                "sms_unidad_en_sitio",
                "modelo_vehiculo",
                "cooperativa_pbx",
                "costo_transaccion",
                "creditos",
                "carrera_pactada",
                "costo_taximetro"
        };
        cursor = this.query(TABLE_NAME, campo, null, null, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()){
                // Indexes follow the order of campo, not of CAMPOS. Add or move a column in both
                // the list and these reads together.
                this.id_cooperativa = cursor.getInt(0);
                this.id_conductor = cursor.getInt(1);
                this.id_vehiculo = cursor.getInt(2);
                this.id_estado = cursor.getInt(3);
                this.nombre = cursor.getString(4);
                this.identificacion = cursor.getString(5);
                this.imei = cursor.getString(6);
                this.gcmcode = cursor.getString(7);
                this.turnos_dias = cursor.getString(8);
                this.amonestacion = cursor.getString(9);
                this.numero_vehiculo = cursor.getString(10);
                this.ubicacion = cursor.getString(11);
                this.cooperativa = cursor.getString(12);
                this.ultima_actualizacion = cursor.getString(13);
                this.mostrar_direccion = cursor.getInt(14);
                this.sms_desde_dispositivo = cursor.getInt(15);
                this.multi_carreras = cursor.getInt(16);
                this.sms_unidad_en_camino = cursor.getString(17);
                this.sms_unidad_en_sitio = cursor.getString(18);
                this.modelo_vehiculo = cursor.getString(19);
                this.cooperativa_pbx = cursor.getString(20);
                // The decimal columns are read as float, so amounts carry float rounding.
                this.costo_transaccion = cursor.getFloat(21);
                this.creditos = cursor.getFloat(22);
                this.carrera_pactada = cursor.getInt(23);
                this.costo_taximetro = cursor.getFloat(24);
            }
            cursor.close();
        }
        this.close();
    }

    /*****************************************************************************
    * FUNCIONES PARA LA OBTENCION DE DATOS DE LA BASE DE DATOS LOCAL
     ****************************************************************************/
    /**
     * Obtiene el Número de identificación al servicio del usuario
     * @return String con la identificación del conductor
     */
    public String getIdentificacionUsuario(){
        return this.identificacion;
    }

    /**
     * Obtiene el Nombre del usuario, conocido como datos de registro
     * @return String con el nombre del identificador
     */
    public String getUsuarioNombre(){
        return this.nombre;
    }

    /**
     * Obtiene el Nombre de la cooperativa al la que pertenece el usuario
     * @return String con el nombre de la cooperativa
     */
    public String getNombreCooperativa(){
        return this.cooperativa;
    }

    /**
     * Informa el valor enviado de acuerdo a las propiedades de la compañía
     * en relación a la aceptación de varias carreras en un mismo tiempo o zona
     * @return Integer 0 = deshabilitado 1 = habilitado
     */
    public int getConfigMultiCarreras() {
        return this.multi_carreras;
    }

    /**
     * Informa el valor enviado de acuerdo a las propiedades de la compañía
     * en relación a mostrar la dirección de los clientes en la APP del conductor
     * @return Integer 0 = deshabilitado 1 = habilitado
     */
    public int getConfigMostrarDireccion() {
        return this.mostrar_direccion;
    }

    /**
     * Obtiene el tipo de configuración de carrera propia de la cooperativa
     * donde se está operanto, si es Carrera Pactada = 1 o
     * si es Carrera Tasada = 0.
     * @return Integer 1 -> El cliente puede pactar el precio y ser o no negociable y 0 -> viejo taximetro. Sin negociación de carrera
     */
    public int getConfigCarreraPactada(){
        return this.carrera_pactada;
    }

    /**
     * Informa si esta habilitado o no el área de envio de SMS especiales
     * al panel de control
     * @return Integer 1 -> Esta habilitado, 0 en caso contrario
     */
    public int getConfigEnviarSMS() {
        return this.sms_desde_dispositivo;
    }

    /**
     * Obtiene el sms de unidad en camino que usa el conductor
     * @return String mensaje ya formateado para ser usado directamente
     */
    public String getSMSUnidadEnCamino(){
        return this.sms_unidad_en_camino;
    }

    /**
     * Obtiene el sms de unidad en sitio que usa el conductor
     * @return String mensaje ya formateado para ser usado directamente
     */
    public String getSMSUnidadEnSitio(){
        return this.sms_unidad_en_sitio;
    }

    /**
     * Obtiene el Número telefonico para emergencias u otro tipo de llamada
     * @return String número telefonico
     */
    public String getCooperativaPBX(){
        return this.cooperativa_pbx;
    }

    /**
     * Obtiene el modelo del vehículo actual del conductor
     * @return String del modelo del vehículo
     */
    public String getUnidadModelo(){
        return this.modelo_vehiculo;
    }

    /**
     * Obtiene el costo configurado por transacción
     * @return Costo por transacción
     */
    public float getCostoTransaccion(){
        return this.costo_transaccion;
    }

    /**
     * Obtiene el costo configurado del taxímetro
     * @return Costo del taxímetro
     */
    public float getCostoTaximetro(){
        return this.costo_taximetro;
    }

    /**
     * Obtiene el valor actualmente existente en la cuenta del conductor
     * @return Créditos del conductor
     */
    public float getCreditos(){
        return this.creditos;
    }

    /**
     * Obtiene la ubicación de la unidad.
     * @return String ubicación de la unidad
     */
    public String getUbicacion(){
        // Reads the database again before returning, unlike the plain getters above.
        this.setData();
        return this.ubicacion;
    }

    /**
     * Configura la ubicación del conductor.
     * @param ubicacion Código de ubicación
     * @return True si tiene éxito o false en caso contrario
     */
    public boolean setUbicacion(String ubicacion){
        ContentValues campo=new ContentValues();
        campo.put("ubicacion",ubicacion);
        this.open();
        boolean resultado = false;
        try {
            // No condition is given, so the update is not tied to one driver. The table is treated
            // as a single record.
            resultado = this.update(TABLE_NAME, campo, "");
            this.close();
        }catch (Exception error){
            error.printStackTrace();
            this.close();
        }
        return resultado;
    }

    /**
     * Obtiene el ID de la unidad vehicular asociada al usuario
     * @return Integer ID de la unidad vehicular
     */
    public int getIdVehiculo(){
        this.setData();
        return this.id_vehiculo;
    }

    /**
     * Obtiene el número de la unidad registrada
     * @return String con el número de la unidad vehicular
     */
    public String getNumeroUnidad(){
        return this.numero_vehiculo;
    }

    /**
     * Obtiene la última actualización de las configuraciones de la unidad
     * @return Fecha de la última actualiación
     */
    public String getActualizacion(){
        return this.ultima_actualizacion;
    }

    public long getActualizacionMillis(){
        return 0;
    }

    /*****************************************************************************
     * FUNCIONES PARA LA ESCRITURA DE DATOS DE LA BASE DE DATOS LOCAL
     ****************************************************************************/

    /**
     * Método utilizado para guardar el código GCM del dispositivo en el
     * registro del conductor
     * @param gcmcode String
     * @return True en todos los casos
     */
    public boolean setGCMCode(String gcmcode){
        ContentValues valores = new ContentValues();
        valores.put("gcmcode", gcmcode);
        this.open();
        try{
            this.update(TABLE_NAME, valores, "");
            this.close();
        }catch (Exception error){
            this.close();
            error.printStackTrace();
        }
        return true;
    }

    /**
     * Obtiene  el código de GCM registrado en la base de datos del equipo
     * @return String con el código
     */
    public String getGcmcode(){
        this.setData();
        return this.gcmcode;
    }

    /**
     * Obtiene EL estado actual del usuario en el sistema,
     * 1 = disponible
     * 3 = en curso a cliente
     * 4 = en curso al destino
     * otro valor = no disponible
     * @return Integer Estado del usuario
     */
    public int getIdEstado(){
        // Reads the stored state each time, so a change written by another instance is seen.
        this.setData();
        return this.id_estado;
    }

    /**
     * Permite configurar el estado del conductor en el sistema,
     * 1 = disponible
     * 3 = en curso a cliente
     * 4 = en curso al destino
     * otro valor = no disponible
     * @param idEstado Estado al que se desea cambiar el conductor
     * @return True en caso de cambio o False en caso de fallar
     */
    public boolean setIdEstado(int idEstado){
        LogHelper.e(TAG, "setIdEstado"+ idEstado);
        ContentValues valores = new ContentValues();
        valores.put("id_estado", idEstado);
        this.open();
        try {
            // The fields are reloaded before the broadcast because sendStatusBroadcast switches on
            // this.id_estado. Broadcasting first would announce the previous state.
            if(this.update(TABLE_NAME, valores, "")){
                this.close();
                this.setData();
                /**
                 * Enviar broadcast para informar a cada
                 * segmento del cambio de estado a nuestro
                 * usuario
                 */
                this.sendStatusBroadcast();
                return true;
            }
            this.close();
        }catch (Exception error){
            this.close();
            error.printStackTrace();
        }
        return false;
    }

    public void sendStatusBroadcast() {
        LogHelper.e(TAG, "sendStatusBroadcast");
        Intent intent = new Intent("com.belrolix.logdis.sensors");
        // Maps the driver state to a sensor code: 1 to 5, 3 to 7, 4 to 8 and anything else to 6.
        // Receivers listen for the "com.belrolix.logdis.sensors" action.
        switch (this.id_estado){
            case EstadosModel.ESTADO_ID_ENCURSO_CLIENTE: // en curso a cliente
                LogHelper.i(TAG, "ESTADO_ID_ENCURSO_CLIENTE");
                intent.putExtra("sensor", 7);
                break;
            case EstadosModel.ESTADO_ID_ENCURSO_DESTINO: // en curso al destino
                LogHelper.i(TAG, "ESTADO_ID_ENCURSO_DESTINO");
                intent.putExtra("sensor", 8);
                break;
            case EstadosModel.ESTADO_ID_DISPONIBLE: // disponible
                LogHelper.i(TAG, "ESTADO_ID_DISPONIBLE");
                intent.putExtra("sensor", 5);
                break;
            default:
                LogHelper.i(TAG, "ESTADO_ID_NODISPONIBLE");
                intent.putExtra("sensor", 6);
                break;
        }
        this.context.sendBroadcast(intent);
    }

    /**
     * Relies on the cached creditos and costo_transaccion, so setData must have run first.
     */
    public boolean debitarTransaccion() {
        // For example, 10.00 credits and a 0.25 cost store 9.75.
        float nuevoCredito = this.creditos - this.costo_transaccion;
        return this.setCredito(nuevoCredito);
    }

    public boolean debitarCostoTaximetro() {
        LogHelper.i(TAG, "Debitando costo del taximetro");
        // For example, 10.00 credits and a 1.50 taximeter cost store 8.50.
        float nuevoCredito = this.creditos - this.costo_taximetro;
        LogHelper.i(TAG, "CR: "+Float.toString(this.creditos)+" CT: "+Float.toString(this.costo_taximetro));
        return this.setCredito(nuevoCredito);
    }

    public boolean setCredito(float credito) {
        ContentValues campo=new ContentValues();
        campo.put("creditos", credito);
        this.open();
        // On success the balance is reloaded, so creditos matches what was stored.
        if(this.update(TABLE_NAME, campo, "")){
            this.close();
            this.setData();
            this.sendStatusBroadcast();
            return true;
        }
        this.close();
        return false;
    }

    public void sendCreditoBroadCast() {
        Intent intent = new Intent("com.belrolix.logdis.sensors");
        // The threshold is ten transactions' worth. With costo_transaccion at 0.50, a balance
        // below 5.00 sends sensor 10; otherwise sensor 9 is sent.
        if(this.creditos < (this.costo_transaccion*10)){
            // Saldo insuficiente
            intent.putExtra("sensor", 10);
            // Locale.US keeps a dot as the decimal separator whatever the device language, for
            // example "4.75".
            intent.putExtra("valor", String.format(Locale.US, "%.2f", this.creditos));
        }else{
            intent.putExtra("sensor", 9);
            intent.putExtra("valor", String.format(Locale.US, "%.2f",this.creditos));
        }
        this.context.sendBroadcast(intent);
    }
}
