package com.belrolix.core.config;

import android.location.Location;

import com.belrolix.restapi.RestApiConstant;

/**
 * Settings of the app: server addresses, database files, date formats and intervals. The single
 * instance also keeps the last known location in memory.
 */
public class Config {

    /**
     * Root of every server address, with a trailing "/". The system property novotaxi.server
     * (for example "http://127.0.0.1:8080/") replaces the default.
     */
    public static final String SERVER = System.getProperty("novotaxi.server", RestApiConstant.ROOT);

    public static final String URL_INICIO = SERVER + "inicio";
    public static final String URL_DESCARGAR_DB = SERVER + "descargar_db";
    public static final String URL_ACTUALIZAR_GCMTOKEN = SERVER + "actualizar_gcmtoken";
    public static final String URL_ACTUALIZARUBICACION = SERVER + "actualizar_ubicacion";
    public static final String URL_ACEPTAR_CARRERA = SERVER + "aceptar_carrera";
    public static final String URL_ACTUALIZAR_SMS_ESTADO = SERVER + "actualizar_sms_estado";
    public static final String URL_GET_CLIENTE = SERVER + "get_cliente";
    public static final String URL_CARRERA_CALLE = SERVER + "carrera_calle";
    public static final String URL_CARRERA_CURSO_DESTINO = SERVER + "carrera_curso_destino";
    public static final String URL_CARRERA_FINALIZAR = SERVER + "carrera_finalizar";
    public static final String URL_APLICAR_OFERTA = SERVER + "aplicar_oferta";
    public static final String URL_HISTORIC = SERVER + "historial";
    public static final String URL_ENVIAR_MENSAJE = SERVER + "enviar_mensaje";
    public static final String URL_PANIC = SERVER + "panic";
    public static final String URL_MANAGE_TURNO = SERVER + "manage_turno";
    public static final String URL_DEVICE_CHECK = SERVER + "device_check";
    public static final String URL_VOUCHERS_IMAGES = SERVER + "vouchers_images";

    /**
     * Geocoding service. It is asked on the configured server only when novotaxi.server is set.
     */
    public static final String URL_GEOCODE = System.getProperty("novotaxi.server") != null
            ? SERVER + "maps/api/geocode/json"
            : "https://maps.google.com/maps/api/geocode/json";

    /**
     * Key and initial vector of the request token (MCryptUtil), 16 characters each.
     */
    public static final String MCRYPT_KEY = "nv7Tx2Qe9LmR4sWb";
    public static final String MCRYPT_IV = "h3Kd8ZpA1cYf6GuJ";

    // Server key of the directions service
    public static final String GoogleServerAPIKey = "";
    // Sufijo de ciudad que se agrega a las busquedas de direcciones
    public static final String SUF_MAP_SEARCH = ", Quito";

    /**
     * The downloaded database, its zip and the database kept only on the device.
     */
    public static final String DB_NAME = "novotaxi.db";
    public static final String DB_LOCAL_NAME = "novotaxi_local.db";
    public static final String DB_NAME_COMPRESS = "novotaxi_db.zip";

    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * Attempts of each retried request. The retry loops end early by setting their counter to
     * 100, so this must stay at most 100.
     */
    public static final int SEND_TO_SERVER_TRY = 3;
    // Segundos que una carrera nueva espera a ser aceptada; no puede ser 0
    public static final int TIEMPO_ESPERA_ACEPTAR_CARRERA = 30;

    public static final boolean USER_NUMBER_RECOGNITION = true;
    public static final boolean DEVICE_RECOGNITION = true;
    public static final boolean OVERLAY_MAP_TAXIMERO = true;
    public static final boolean DEBUG_STATUS = true;

    public static final float MAP_ZOOM = 16f;
    // Milliseconds and metres of the location requests
    public static final long GPS_UPDATE_INTERVAL = 10000L;
    public static final long GPS_FASTER_INTERVAL = 5000L;
    public static final float GPS_DISPLACEMENT = 10f;
    // Periods of the location service timers, in milliseconds
    public static final long LOCATION_INTERVAL = 10000L;
    public static final long INACTIVE_LOCATION_INTERVAL = 60000L;

    // Created eagerly, since timer threads ask for it too
    private static final Config instance = new Config();

    private volatile Location location = null;
    private volatile String locationStr = null;

    private Config() {
    }

    public static Config getInstance() {
        return instance;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Last location as "lat,lng", or null before the first one.
     */
    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }
}
