package com.belrolix.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.NotificationHelper;
import com.belrolix.models.taximetro.Taximetro;
import com.belrolix.models.taximetro.TaximetroModel;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Foreground service that runs the taximeter. State is saved in TaximetroModel on every tick, so a
 * recreated service can carry on from the stored values.
 */
public class TaximetroService extends Service {
    private static boolean isRunning = false;
    private static String TAG = "TaximetroService";

    private NotificationHelper notificationHelper;
    private int ID_NOTIFICATION = 100000;

    private Context context = null;
    private TaximetroModel taximetroModel = null;
    private CommonHelper helper = null;

    private Taximetro taximero_data = null;

    private boolean TAXIMETRO_ON = false;

    private Timer timerTaximetroGps = null;

    private float distancia = 0, costo_espera = 0, costo_recorrido = 0, costo_total = 0;
    private int h = 0, m = 0, s = 0;
    private boolean fit = false;
    private String latitud = null, longitud = null;

    public static final int ACTION_INICIAR_TAXIMETRO = 1;
    public static final int ACTION_DETENER_TAXIMETRO = 2;

    public static String BROADCAST_ACTION = "com.belrolix.services.taximetro"; //esto es para enviar info del taximetro a la UI

    private DecimalFormat df = new DecimalFormat("#.##########");


    public static boolean isRunning() {
        return isRunning;
    }

    //esto es para recibir mensajes de otros modulos -- Comunicacion con la actividad
    final Messenger mMessenger = new Messenger(new IncomingHandler());


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.i(TAG, "Comunicación con servicio OK.");

        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed. onCreate then
        // resumes from the saved state.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        LogHelper.i(TAG, "Servicio creado");
        //obtener el contexto
        context = getApplicationContext();

        //obtener el modelo de taximetro para utilizar los metodos de acceso a la bd
        taximetroModel = new TaximetroModel(context);

        //obtener el objeto Taximetro con las entradas de la db
        taximero_data = taximetroModel.getDataTaximetro();


        helper = new CommonHelper(context);

        notificationHelper = new NotificationHelper(context);

        checkLocationService();

        //configurar el servicio para correr en 2do plano con una notificacion permanente
        startForeground(ID_NOTIFICATION, notificationHelper.getNotification(ID_NOTIFICATION,
                "Servicio de medición activo"));

        //zona de reestablecimiento del taximetro
        TAXIMETRO_ON = taximetroModel.getEstado();
        // A taximeter that was running before recreation is resumed. Since the flag is already
        // true, startTaximetroGps only starts a timer if none exists.
        if (TAXIMETRO_ON) {
            startTaximetroGps();
        }


    }

    private void checkLocationService() {
        try {

            if (!helper.isServiceRunning(getApplicationContext(),
                    "com.belrolix.services.LocationUpdatesService")) {
                //Si no existe


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a background app must use startForegroundService. The started
                    // service must then call startForeground itself.
                    startForegroundService(new Intent(this, LocationUpdatesService.class));
                } else {
                    startService(new Intent(this, LocationUpdatesService.class));
                }
            } else {
                LogHelper.i(TAG, "El Servicio de Localizacion fue iniciado previamente");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTaximetroGps != null)
            timerTaximetroGps.cancel();

        notificationHelper.closeNotification(ID_NOTIFICATION);

        LogHelper.i(TAG, "TaximetroService destroyer");

        Timber.e("onDestroy, se lanza broadcast para reinicio");
        // Asks ServicesRestarterReceiver to bring the service back after it is destroyed.
        Intent intent = new Intent(this, ServicesRestarterReceiver.class);
        sendBroadcast(intent);

        isRunning = false;
    }

    private void startTaximetroGps() {
        if (!TAXIMETRO_ON) {
            //si el taximetro aun no se ha iniciado
            LogHelper.i(TAG, "Iniciando Taximetro");

            initTimerTaximetroGPS();
        } else {
            //si el taximetro fue iniciado previamente, pero se destruyo el servicio
            LogHelper.i(TAG, "El Taximetro fue iniciado con anterioridad");

            // Only one timer may run. A second one would charge every tick twice.
            if (timerTaximetroGps == null) {
                LogHelper.i(TAG, "El Taximetro estaba detenido, reanudando");

                initTimerTaximetroGPS();
            }
        }
    }

    /**
     * The stored values are reset even when the taximeter is not running.
     */
    private synchronized void stopTaximetroGps() {
        if (TAXIMETRO_ON) {
            if (timerTaximetroGps != null)
                timerTaximetroGps.cancel();

            //desactivar la bandera
            TAXIMETRO_ON = false;

            //anular la referencia del timer
            timerTaximetroGps = null;

            //reinicializar los valores
            distancia = 0;
            costo_espera = 0;
            costo_recorrido = 0;
            costo_total = 0;

            LogHelper.i(TAG, "Taximetro detenido");
        }

        //vaciar los valores guardados en el modelo
        taximetroModel.resetTaximetroValues();

        LogHelper.i(TAG, "Valores reseteados");
    }

    /**
     * Tariffs are read again here, so tariff edits made before starting take effect. The saved
     * h/m/s let the clock continue after a restart.
     */
    private void initTimerTaximetroGPS() {
        //actualizar el objeto Taximetro con las entradas de la db
        //esto protege el evento en que se puedan modificar las tarifas
        //antes de iniciar el taximetro
        taximero_data = taximetroModel.getDataTaximetro();

        //activar la bandera del taximetro
        TAXIMETRO_ON = true;

        //guardar el estado del taximetro en la db
        taximetroModel.setEstado(true);

        //obtener los parametros de tiempo guardados en la db
        h = taximetroModel.getHora();
        m = taximetroModel.getMinutos();
        s = taximetroModel.getSegundos();


        // The first tick runs at once, then one runs every 1000 ms on the Timer's own thread.
        timerTaximetroGps = new Timer();

        //ejecutar la tarea cada segundo
        timerTaximetroGps.schedule(new TaskTaximetroGPS(),
                0,
                1000);

        //mensaje me muestra en consola
        LogHelper.i(TAG, "Costo arranque: " + taximero_data.getCosto_arranque());
        LogHelper.i(TAG, "Costo km: " + taximero_data.getCosto_kilometro());
        LogHelper.i(TAG, "Costo espera: " + taximero_data.getMinimo_espera());
        LogHelper.i(TAG, "Tarifa minimo: " + taximero_data.getTarifa_minima());

    }

    /**
     * Each run reads the saved accumulators, adds this tick's cost and writes them back, so no
     * total lives only in memory.
     */
    public class TaskTaximetroGPS extends TimerTask {
        Location lastLocation = null;
        @Override
        public void run() {
            synchronized (TaximetroService.this) {
                // A tick already under way when the taximeter is stopped waits for the stop and
                // then writes nothing, so no stale value reaches the next trip.
                if (!TAXIMETRO_ON) {
                    return;
                }

                // The location service is checked every second, because ticks depend on Config
                // locations.
                checkLocationService();

                //obtener nuevamente la latitud y la longitud guardados en la db, con esto me evito errores si se
                // reinicia el servicio
                Location loc1 = new Location("Loc1");
                Location loc2 = new Location("Loc2");

                loc1.setLatitude(taximetroModel.getLatitud());
                loc1.setLongitude(taximetroModel.getLongitud());

                latitud = "0.00";
                longitud = "0.00";
                double velocidad = 0;

                //ultima ubicacion cargada en config
                lastLocation = Config.getInstance().getLocation();
                // Without a location the speed stays 0, so the tick is charged as waiting time.
                if (lastLocation != null) {
                    latitud = String.valueOf(lastLocation.getLatitude());
                    longitud = String.valueOf(lastLocation.getLongitude());
                    //ajuste de 4.7% y conversion de m/s a km/h
                    double correccion_velocidad = lastLocation.getSpeed() - lastLocation.getSpeed() * -0.04720908f;
                    velocidad = (float) (correccion_velocidad * 3.6);
                }

                // With no location in Config, loc2 sits at 0,0 and 0 is stored as the last longitude
                // below. The next tick's getLongitud() != 0 check then adds no distance from that
                // point.
                loc2.setLatitude(Float.parseFloat(latitud));
                loc2.setLongitude(Float.parseFloat(longitud));


                //costos acumulados guardados en el modelo
                double costoRecorrido = taximetroModel.getCostoRecorrido();
                double costoEspera = taximetroModel.getCostoEspera();

                long milisegundosDif = 0;

                //obtener ultima marca de tiempo
                Date date = new Date();
                long currentTime = date.getTime();

                try {
                    //obtener el millis de la bd
                    long lastTime = taximetroModel.getLastTime();
                    // A stored time of 0 or less means this is the first tick. The current time is
                    // used, so the gap is 0.
                    if (lastTime <= 0) {
                        //si el valor del avance no se ha iniciado, asignarle lo nuevo
                        lastTime = currentTime;

                        taximetroModel.setLastTime(lastTime);
                    }

                    // This gap is in milliseconds and feeds both the cost per second and the elapse
                    // total.
                    milisegundosDif = currentTime - lastTime;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The threshold is in km/h. Above 15 only distance is charged, otherwise only waiting
                // time.
                if (velocidad > 15) { //si la velocidad supera los 15km/h el taximetro suma distancia

                    //solo si hay una posicion previa guardada
                    if (taximetroModel.getLongitud() != 0) {
                        //corregir porcentaje de medicion de la distancia
                        double distancia_recorrida = loc1.distanceTo(loc2) - loc1.distanceTo(loc2) * -0.03942093f; //valor corregido

                        // The distance above was scaled up by about 3.94%, so 100 m counts as 103.94
                        // m. This clamp keeps the added distance from being negative.
                        if (distancia_recorrida < 0)
                            distancia_recorrida = 0;

                        LogHelper.i(TAG, "Desplazamiento > " + Double.toString(distancia_recorrida));

                        //limitar desplazamientos irreales entre lecturas cercanas en el tiempo
                        if (milisegundosDif < 2000) {
                            // Ticks less than 2000 ms apart add at most 200 m, whatever the GPS
                            // distance.
                            if (distancia_recorrida > 200) {
                                LogHelper.e(TAG, "Distancia de desplazamiento corregido por superar relacion distancia velocidad");
                                distancia_recorrida = 200;
                            }
                        }

                        LogHelper.i(TAG, "Desplazamiento >>> " + Double.toString(distancia_recorrida));

                        //obtener el valor guardado de distancia y sumarle
                        float dist = taximetroModel.getDistancia();
                        dist = dist + (float) distancia_recorrida;

                        //guardar nuevo valor
                        taximetroModel.setDistancia(dist);


                        //sumar el nuevo costo con el valor almacenado
                        costoRecorrido += ((distancia_recorrida / 1000) * taximero_data.getCosto_kilometro());

                        //guardar el nuevo valor
                        taximetroModel.setCostoRecorrido((float) costoRecorrido);


                        LogHelper.i(TAG, "Distancia GPS > " + Double.toString(loc1.distanceTo(loc2) / 1000));
                        LogHelper.i(TAG, "Costo > " + Double.toString(((distancia_recorrida / 1000)
                                * taximero_data.getCosto_kilometro())));

                        LogHelper.i(TAG, "Costo total >>> " + Double.toString(costoRecorrido));
                    }
                } else { //de lo contrario el tiempo seguira corriendo y se sumara el costo de espera

                    //en el caso que la velocidad sea igual o menor a 15km/h
                    //calcular el costo, considerando el tiempo que duro el calculo
                    //obtener el costo almacenado y sumarle el nuevo costo, para evitar perdida de info
                    //cuando se reinicie el timer

                    float costo_de_espera = 0;
                    // milisegundosDif is in milliseconds, and partial seconds count. With minimo_espera
                    // 0.60, 2500 ms counts as 2.5 s and costs 0.01 * 2.5 = 0.025. On the first tick
                    // the gap is 0, so one second's base cost is charged.
                    if (milisegundosDif > 1) {
                        //costo por segundo multiplicado por los segundos transcurridos
                        costo_de_espera = (taximero_data.getMinimo_espera() / 60f) *
                                (milisegundosDif / 1000f);
                    } else {
                        //si no hay diferencia de tiempo usar el tiempo base
                        costo_de_espera = (taximero_data.getMinimo_espera() / 60f);
                    }

                    //obtener el valor a almacenado al costos
                    costoEspera += costo_de_espera;

                    //guardar el nuevo costo almacenado en el modelo
                    taximetroModel.setCostoEspera((float) costoEspera);
                }

                //obtener el acumulado general de costo
                double acumulado_costo_actual = taximero_data.getCosto_arranque()
                        + taximetroModel.getCostoRecorrido()
                        + taximetroModel.getCostoEspera();

                //almacenar el nuevo costo
                taximetroModel.setCostoTotal((float) acumulado_costo_actual);

                //almacenar la ultima latitud y longitud localizadas
                taximetroModel.setLatitud(Float.parseFloat(latitud));
                taximetroModel.setLongitud(Float.parseFloat(longitud));


                // This clock counts ticks, not wall time. It is saved each tick and restored in
                // initTimerTaximetroGPS. Hours have no upper limit.
                s++;
                if (s == 60) { //si los segundos llegan a 60 se sumo 1 minuto
                    m++;
                    s = 0;
                }

                if (m == 60) {
                    h++;
                    m = 0;
                }

                //guardar los datos de tiempo
                taximetroModel.setHoras(h);
                taximetroModel.setMinutos(m);
                taximetroModel.setSegundos(s);

                String time = String.format("%02d", h) + ":" +
                        String.format("%02d", m) + ":" + String.format("%02d", s);

                LogHelper.e(TAG, "Tiempo transcurrido: " + time);


                //acumular el tiempo transcurrido guardado en el modelo
                try {
                    // The elapse total grows only when a stored elapse is already positive and the gap
                    // is positive.
                    if (taximetroModel.getElapse() > 0 && milisegundosDif > 0) {
                        //si el valor es mayor a 0 realizar la operacion
                        long elapse = taximetroModel.getElapse();

                        elapse = elapse + milisegundosDif;

                        taximetroModel.setElapse(elapse);
                    }

                    LogHelper.e(TAG, "Elapse: " + df.format(milisegundosDif));
                    LogHelper.e(TAG, "Elapse: " + df.format(taximetroModel.getElapse()));

                    //setLastTime sirve de referencia para obtener la diferencia en el siguiente ciclo
                    taximetroModel.setLastTime(currentTime);

                    // Milliseconds to hh:mm:ss. For example, 3,725,000 ms is 3725 s, which is 62 min,
                    // which shows as 01:02:05.
                    long seg = taximetroModel.getElapse() / 1000;
                    long minutos = seg / 60;
                    long h1 = minutos / 60;
                    long m1 = minutos % 60;

                    seg %= 60;
                    time = String.format("%02d", h1) + ":" +
                            String.format("%02d", m1) + ":" + String.format("%02d", seg);

                    // The compensation is minimo_espera/300 per whole second and applies on every
                    // tick, whatever the speed. With 1.50 and a 2000 ms gap that is 0.005 * 2 = 0.01.
                    // The total stored and broadcast above was computed before this, so it shows in
                    // the total only from the next tick.
                    if (Build.VERSION.SDK_INT > 23) {
                        //compensacion: minimo de espera dividido entre 300 segundos (5 minutos)
                        float compensacion = taximero_data.getMinimo_espera() / 300;

                        // Partial seconds count here too.
                        float compensacion_evento = (milisegundosDif / 1000f * compensacion);

                        LogHelper.e(TAG, "Minimo espera: " + Float.toString(taximero_data.getMinimo_espera()));
                        LogHelper.e(TAG, "Compensacion: " + df.format(compensacion));
                        LogHelper.e(TAG, "Compensacion elapse: " + df.format(milisegundosDif / 1000));
                        LogHelper.e(TAG, "Compensacion total: " + df.format(compensacion_evento));

                        try {
                            // In the waiting branch costoEspera already includes this tick's waiting
                            // cost. In the distance branch it is still the value read at the start of
                            // the tick.
                            double coste = costoEspera + compensacion_evento;
                            taximetroModel.setCostoEspera((float) coste);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                LogHelper.e(TAG, "Tiempo transcurrido: " + time);

                //devolver un objeto de broadcast para la ui
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra("label", taximero_data.getLabel());
                intent.putExtra("velocidad", (float) velocidad);
                intent.putExtra("tiemmpo_transcurrido", time);
                // Distance is kept in metres. For example, 1534 m is sent as "1.53", formatted with
                // the default locale.
                intent.putExtra("kilometros_recorridos", String.format("%.2f", taximetroModel.getDistancia() / 1000));
                intent.putExtra("costo_actual", (float) acumulado_costo_actual);

                context.sendBroadcast(intent);
            }
        }
    }


    /**
     * Messages with what set to 1 start the taximeter and 2 stop it. Other values are ignored.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            //aqui vamos a decodificar las instrucciones recibidas por la actividad
            // los mensajes deberan configurarse con "what" en el paquete android

            LogHelper.i(TAG, "Mensaje recibido por el servicio");

            //aqui definir las valor de entrada al servicio
            if (msg.what > 0) {
                switch (msg.what) {
                    case ACTION_INICIAR_TAXIMETRO:
                        startTaximetroGps();
                        break;
                    case ACTION_DETENER_TAXIMETRO:
                        stopTaximetroGps();
                        break;
                }
            }
        }
    }


}
