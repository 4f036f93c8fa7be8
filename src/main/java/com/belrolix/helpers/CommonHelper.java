package com.belrolix.helpers;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrolix.core.config.Config;
import com.belrolix.novotaxi.R;
import com.belrolix.util.NetworkUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CommonHelper {

    private static final String TAG = "CommonHelper";
    public static int UNITS_DISTANCE_KMS = 1;
    public static int UNITS_DISTANCE_MILES = 0;
    private Context context = null;
    private SharedPreferences PARAMS = null;

    public CommonHelper(Context context) {

        this.context = context;

    }

    /**
     * Verifica el estado en el que se encunetra la conexion de internet del dispositivo.
     *
     * @return true si existe conexion o false si no existe
     */
    public boolean isInternetConnected() {
        // Any failure while querying the connectivity service is logged and reported as "no
        // connection".
        try {
            ConnectivityManager conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = conectivtyManager.getActiveNetworkInfo();

            // There is no active network in airplane mode or with no network at all. A network
            // that exists but is not yet connected also counts as offline.
            if (activeNetwork != null) {

                if (activeNetwork.isConnected()) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /***
     * Verificamos que el servicio esta corriendo.
     * Si el servicio se encuentra como running en el perfil del dispositivo se devuelve true de lo contrario false
     *
     * @param applicationContext
     * @param serviceClassname
     * @return
     */
    public boolean isServiceRunning(Context applicationContext, String serviceClassname) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8.0 this list holds only the caller's own services, so the check is
        // reliable only for services of this app.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // The match is on the fully qualified class name, so serviceClassname must include the
            // package.
            if (serviceClassname.equals(runningServiceInfo.service.getClassName())) {

                serviceRunning = true;

            }
        }
        return serviceRunning;

    }

    public String getImei() {
        try {
            String imei = null;

            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogHelper.e("Mensaje", "No se tiene permiso.");
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }

            // The serial is used both when the permission is missing and when the device id is
            // null. Null is returned only when an exception was thrown.
            if (null != imei) {
                return imei;
            } else {
                return Build.SERIAL;
            }
        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Obtenemos la hora actual en segundos para ser usada en cualquier parte
     * de la aplicación
     *
     * @return
     */
    public long getTimeInSeconds() {
        // This is seconds since the epoch, not milliseconds; e.g. 1500000000123 ms gives
        // 1500000000.
        return Math.abs((Calendar.getInstance().getTimeInMillis() / 1000));
    }

    /**
     * Método para calcular los segundos de diferencia entre dos fechas.
     * Si end es null se usa la fecha actual.
     *
     * @param start
     * @param end
     * @return Segundos de diferencia, o -1 si alguna fecha no se pudo leer
     */
    public long calcularSegundosDeDiferencia(String start, String end) {

        Calendar c1;
        Calendar c2;

        //Obtenemos los datos del formato de la fecha
        String time = Config.DATETIME_FORMAT;

        long sec = -1;

        SimpleDateFormat sdf = new SimpleDateFormat(time);

        Date fecha_ini = null;
        Date fecha_fin = null;

        if (end == null)
            end = this.getCurrentDate(Config.DATETIME_FORMAT);

        try {

            // If start fails to parse, end is never parsed. Both dates stay null and -1 is
            // returned.
            fecha_ini = sdf.parse(start);
            fecha_fin = sdf.parse(end);

        } catch (Exception e) {
            LogHelper.e(TAG, "Error: " + e.toString());
        }

        if (fecha_ini != null && fecha_fin != null) {

            c1 = Calendar.getInstance();
            c1.setTime(fecha_ini);

            c2 = Calendar.getInstance();
            c2.setTime(fecha_fin);

            long ini = c1.getTimeInMillis();
            long fin = c2.getTimeInMillis();

            // Absolute value, so the argument order does not matter; two times two minutes apart
            // give 120 either way.
            sec = Math.abs((fin - ini) / 1000);

        }

        return sec;

    }

    /***
     *  Metodo utilizado para rellenar a la izquierda con un caracter hasta que
     *  un string tenga el tamaño indicado en length
     *
     * @param input Contiene el string a rellenar
     * @param length Contiene el tamaño total que tendrá el string
     * @param key Contiene el caracter o el digito que se necesita para rellenar el string
     * @return String
     */
    public static String str_pad(String input, int length, String key) {
        // The format width pads with spaces, and then every space, including any already in input,
        // becomes key. For example, str_pad("7", 3) gives "007". Input longer than length is not
        // cut.
        return String.format("%1$" + length + "s", input).replace(" ", key);
    }

    /**
     * Variación del método str_pad(String input, int length, String key)
     * ya que se configura por defecto el caracter 0 para llenar el string
     *
     * @param input
     * @param length
     * @return
     */
    public static String str_pad(String input, int length) {

        return str_pad(input, length, "0");

    }

    /**
     * Función equivalente a implode de php.
     * Utilizado para convertir un arreglo de strings a un solo string separando
     * un separador indicado por parametros
     *
     * @param arr
     * @param delimiter
     * @return
     */
    public static String implode(String[] arr, String delimiter) {

        String strFields = "";

        // An empty array gives "". For example, {"a", "b"} with ", " gives "a, b".
        if (arr.length > 0) {

            int i;

            StringBuilder sb = new StringBuilder();
            sb.append(arr[0]);
            for (i = 1; i < arr.length; i++) {
                sb.append(delimiter);
                sb.append(arr[i]);
            }

            strFields = sb.toString();

        }

        return strFields;

    }

    /**
     * Obtiene la fecha y hora actual como año-mes-día hora:minuto:segundo,
     * sin relleno de ceros, con el mes desde 0 y la hora en formato de 12 horas
     *
     * @return String
     */
    public String getCurrentDateTimeString() {
        Calendar c = Calendar.getInstance();

        return Integer.toString(c.get(Calendar.YEAR)) + "-" + Integer.toString(c.get(Calendar.MONTH)) + "-" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(c.get(Calendar.HOUR)) + ":" + Integer.toString(c.get(Calendar.MINUTE)) + ":" + Integer.toString(c.get(Calendar.SECOND));
    }

    /**
     * Método para obtener la fecha acutal a partir de un formato determinado
     *
     * @param format
     * @return
     */
    public String getCurrentDate(String format) {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat date = new SimpleDateFormat(format);

        return date.format(c.getTime());

    }

    public static String getCurrentDateFormater(String format) {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat date = new SimpleDateFormat(format);

        return date.format(c.getTime());

    }

    public String subLastString(String cadena, int charts) {

        // charts must be between 0 and the string length, otherwise substring throws. For example,
        // ("abcde", 2) gives "abc".
        return cadena.substring(0, (cadena.length() - charts));

    }

    /**
     * Distancia en metros entre dos ubicaciones usando la fórmula de haversine
     *
     * @param locA
     * @param locB
     * @return
     */
    public double getLinealDistance(Location locA, Location locB) {

        double lat1 = locA.getLatitude();
        double lon1 = locA.getLongitude();
        double lat2 = locB.getLatitude();
        double lon2 = locB.getLongitude();

        // Identical points return 0 directly without evaluating the trigonometry.
        if (lat1 == lat2 && lon1 == lon2)
            return 0.0;

        // Earth's radius (in meters)
        double earthRadius = 6371000;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin
                (dLng / 2) * Math.sin(dLng / 2);
        // The central angle in radians; multiplied by the mean Earth radius it gives meters. One
        // degree of latitude gives about 111195 m.
        double c = 2 * Math.asin(Math.sqrt(a));
        double distance = earthRadius * c;

        return distance;

    }

    public double getDistance(Location locA, Location locB) {

        // Uses the platform's own distance in meters; the float result is widened to double.
        return locA.distanceTo(locB);

    }

    /**
     * Método para comprobar si existe una sdcard válida para escribir en ella.
     *
     * @return
     */
    public boolean isSDCardAvailable() {

        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

        if (isSDPresent) {

            return true;

        }

        return false;

    }

    /**
     * Método para obtener en cual posición de la lista el valor de la clave (key) es igual a (value)
     *
     * @param map
     * @param value
     * @param key
     * @return
     */
    public int indexOf(List<Map<String, String>> map, String value, String key) {

        for (int i = 0; i < map.size(); i++) {
            // Every map in the list must hold key; a missing key gives null and throws
            // NullPointerException. Only the first match is returned.
            if (map.get(i).get(key).equals(value))
                return i;
        }

        return -1;

    }

    /**
     * Método para obtener el valor en dada posición
     *
     * @param map
     * @param value
     * @param key
     * @param posicion
     * @return
     */
    public String valueOfIndex(List<Map<String, String>> map, String value, String key, String posicion) {

        for (int i = 0; i < map.size(); i++) {
            // Same lookup rule as indexOf: the first map whose key equals value wins, and a
            // missing key throws.
            if (map.get(i).get(key).equals(value))
                return map.get(i).get(posicion);
        }

        return null;

    }

    public boolean getGPSStatus() {

        boolean enabled = false;

        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location alone counts as disabled.
        enabled |= service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return enabled;

    }

    public float getBatteryLevel() {

        // A null receiver returns the last sticky battery intent without registering anything, so
        // nothing needs unregistering.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level is scaled to a percentage; for example, level 45 of scale 100 gives 45.0.
        return ((float) level / (float) scale) * 100.0f;

    }

    public void updateGPSStatusBroadcast() {

        boolean enabled = false;

        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        enabled |= service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (enabled) {

            // Listeners tell states apart by the "sensor" extra on this shared action: 3 means GPS
            // on, 4 means GPS off.
            Intent broadcast = new Intent("com.belrolix.logdis.sensors");

            broadcast.putExtra("sensor", 3);

            context.sendBroadcast(broadcast);

        } else {

            Intent broadcast = new Intent("com.belrolix.logdis.sensors");

            broadcast.putExtra("sensor", 4);

            context.sendBroadcast(broadcast);

            // The alert is shown only when GPS is off, after the broadcast has been sent.
            DialogHelper.getInstance().alertDialog(context, "Importante", "Active el GPS para el correccto funcionamiento de la app");

        }

    }

    public void updateNetworkStatusBroadcast() {

        if (NetworkUtil.getConnectivityStatus(context) > 0) {

            // On the same action, 1 means network available and 2 means no network.
            Intent broadcast = new Intent("com.belrolix.logdis.sensors");

            broadcast.putExtra("sensor", 1);

            context.sendBroadcast(broadcast);

        } else {

            Intent broadcast = new Intent("com.belrolix.logdis.sensors");

            broadcast.putExtra("sensor", 2);

            context.sendBroadcast(broadcast);

        }

    }

    public void notificationIntent(Integer id, String title, String body, Class<?> intentClass, int NotificationIcon) {

        NotificationHelper notHelper = new NotificationHelper(context);
        notHelper.showNotificationIntent(id, title, body, intentClass, NotificationIcon);

    }

    public void notificactionServiceStatus(Integer id, String title, String body, boolean status) {

        if (status) {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "not_chann_novo");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(body);
            mBuilder.setAutoCancel(false);
            // Ongoing with no auto-cancel, so the user cannot dismiss it. Only a later call with
            // status false and the same id removes it.
            mBuilder.setOngoing(true);
            mBuilder.setSound(null);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8.0 a notification posted to an unregistered channel is not shown, so
            // the channel must exist before notify. Creating an existing channel again does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String nameNotChannel = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("not_chann_novo", nameNotChannel, importance);

                notificationManager.createNotificationChannel(mChannel);

            }

            notificationManager.notify(id, mBuilder.build());

        } else {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String nameNotChannel = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("not_chann_novo", nameNotChannel, importance);

                notificationManager.createNotificationChannel(mChannel);

            }

            // The id must be the one used when the notification was shown.
            notificationManager.cancel(id);

        }

    }

    public void deleteNotification(int id) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(id);

    }


    /**
     * Método para obtener la diferencia de tiempo entre dos fechas.
     * Si fecha_fin es null se usa la fecha actual.
     *
     * @param fecha_ini
     * @param fecha_fin
     */
    public ContentValues getTimeDiferent(String fecha_ini, String fecha_fin) {

        SimpleDateFormat mFormat = new SimpleDateFormat(Config.DATETIME_FORMAT);

        try {
            Date fecha_actual = mFormat.parse(fecha_ini);//fecha 1

            // A null fecha_fin means now; fecha_ini must not be null and must match
            // Config.DATETIME_FORMAT.
            java.util.Date fecha2 = fecha_fin != null ? mFormat.parse(fecha_fin) : new Date();//fecha 2

            //Creamos objetos tipo fecha gregoriana
            GregorianCalendar fechaInicio = new GregorianCalendar();
            GregorianCalendar fechaInicio2 = new GregorianCalendar();
            fechaInicio.setTime(fecha_actual);
            fechaInicio2.setTime(fecha2);

            Date date1;
            Date date2;

            date1 = fechaInicio.getTime();
            date2 = fechaInicio2.getTime();

            //Fecha 2 - Fecha 1 = Milisegundos
            long restaFechas = date2.getTime() - date1.getTime();

            // Each field is the remainder within its unit; for example, 90061000 ms gives 1 day,
            // 01:01:01. If fecha_fin is before fecha_ini, all parts come out negative.
            long diffSegundos = (restaFechas / 1000 % 60);
            long diffMinutos = (restaFechas / (60 * 1000) % 60);
            long diffHoras = (restaFechas / (60 * 60 * 1000) % 24);
            long diffDias = (restaFechas / (24 * 60 * 60 * 1000));

            String[] diasPorMes = new String[12];
            diasPorMes[0] = "31";

            if (fechaInicio.isLeapYear(1))
                diasPorMes[1] = "29";
            else
                diasPorMes[1] = "28";

            diasPorMes[2] = "31";
            diasPorMes[3] = "30";
            diasPorMes[4] = "31";
            diasPorMes[5] = "30";
            diasPorMes[6] = "31";
            diasPorMes[7] = "31";
            diasPorMes[8] = "30";
            diasPorMes[9] = "31";
            diasPorMes[10] = "30";
            diasPorMes[11] = "31";

            int meses = 0;
            int i2 = 2;
            // Whole days are turned into months by subtracting month lengths starting from index
            // 2. For example, 40 days minus 31 gives 1 month and 9 days.
            int residuos = (int) diffDias;

            // Descontamos meses completos de los días transcurridos
            for (int i = 0; i <= 11; i++) {
                if ((i2 + 1) >= 12) {
                    i2 = i;
                }

                if ((residuos - Integer.parseInt(diasPorMes[i2])) >= 0) {
                    meses++;
                    residuos = residuos - Integer.parseInt(diasPorMes[i2]);
                    i2++;
                } else {
                    break;
                }
            }

            ContentValues diferentTimePart = new ContentValues();
            // The "meses" and "dias" keys are present only when their value is above zero. Hours,
            // minutes and seconds are always present, zero-padded to two digits.
            if (meses > 0) {
                if (meses > 1)
                    diferentTimePart.put("meses", String.valueOf(meses) + " Meses");
                else
                    diferentTimePart.put("meses", String.valueOf(meses) + " Mes");
            }

            if (residuos > 0) {
                if (residuos > 1)
                    diferentTimePart.put("dias", String.valueOf(residuos) + " Dias");
                else
                    diferentTimePart.put("dias", String.valueOf(residuos) + " Dia");
            }

            diferentTimePart.put("horas", String.format("%02d", diffHoras));
            diferentTimePart.put("minutos", String.format("%02d", diffMinutos));
            diferentTimePart.put("segundos", String.format("%02d", diffSegundos));

            return diferentTimePart;

        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any parse failure.
            return null;
        }
    }

    public JSONObject decodeJSON(String json) {

        JSONObject object = null;
        // Line breaks are stripped before parsing, which also removes them from inside string
        // values. json must not be null, since this runs outside the try.
        json = json.replace("\n", "");
        json = json.replace("\r", "");

        try {

            object = new JSONObject(json);

        } catch (Throwable t) {

            LogHelper.e(TAG, "JSON format Error");

        }

        // Null on any parse failure.
        return object;

    }

    /**
     * Verificamos que el dispositivo soporte play services
     *
     * @return
     */
    public boolean checkPlayServices() {

        LogHelper.i(TAG, "Verificando Play Service");

        // Verificamos que el dispositivo del usuario soporte play services
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(context);

        if (result != ConnectionResult.SUCCESS) {

            // A resolvable error shows only its numeric code. Any other error is treated as the
            // device lacking location support.
            if (googleAPI.isUserResolvableError(result))
                Toast.makeText(context, "Error: " + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "Este dispositivo no soporta geolocalización.", Toast.LENGTH_LONG).show();

            return false;
        } else
            LogHelper.i(TAG, "Play Service OK");

        return true;

    }

    /**
     * Método para redondear un valor a la cantidad de decimales indicada
     *
     * @param unRoundedValue
     * @param roundedResolution
     * @return type
     */
    public BigDecimal round(float unRoundedValue, int roundedResolution) {

        // Going through Float.toString rounds the printed decimal rather than the binary value;
        // for example, 2.675f with 2 decimals gives 2.68.
        BigDecimal bd = new BigDecimal(Float.toString(unRoundedValue));

        bd = bd.setScale(roundedResolution, BigDecimal.ROUND_HALF_UP);

        return bd;

    }

    /**
     * Método usado para convertir un formato de fecha a otro
     *
     * @param date
     * @param fromFormat
     * @param toFormat
     * @return
     */
    public static String formatStringDate(String date, String fromFormat, String toFormat) {

        String newDate = "";

        try {

            SimpleDateFormat sdfInput = new SimpleDateFormat(fromFormat);

            Date d = sdfInput.parse(date);

            // The result is "" when date does not match fromFormat.
            newDate = new SimpleDateFormat(toFormat, Locale.getDefault()).format(d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Diferencia entre dos fechas; actualmente siempre devuelve 0
     *
     * @param start
     * @param end
     * @return
     */
    public float getSecondDiff(String start, String end) {
        return 0f;
    }
}
