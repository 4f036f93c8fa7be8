/*
 * Runs as a sticky foreground service that receives fused-location fixes, stores the latest one
 * through LocationHelper and in Config, broadcasts it and shows it in the ongoing notification.
 * Sending to the server is gated by SAVE_LOCATION: a fix calls saveLocationData only while the
 * flag is true. That path clears the flag, then either starts UpdateLocationAsync or, on any
 * failure, sets the flag again and restarts both timers. The location timer re-arms the flag and
 * the inactive timer forces a save. On destroy the service stops updates and timers and signals
 * ServicesRestarterReceiver to start it again.
 */
package com.belrolix.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.belrolix.asyncs.UpdateLocationAsync;
import com.belrolix.asyncs.UpdateLocationAsyncInterface;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LocationHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.NotificationHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LocationUpdatesService extends Service implements UpdateLocationAsyncInterface{

    public static String PATH = "com.belrolix.adecco.services.LocationUpdatesService";

    private final String TAG = LocationUpdatesService.class.getSimpleName();
    /**
     * The same id is passed to startForeground, every message update and closeNotification, so all
     * three act on one notification.
     */
    private int ID_NOTIFICATION = 9999; //Identificador unico para la notificacion

    private Context context;

    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    private CommonHelper helper = null;
    private UserModel userModel =  null;

    /**
     * Gate for server saves: while it is true the next fix runs saveLocationData. Only the failure
     * paths and the location timer set it back to true.
     */
    private boolean SAVE_LOCATION = true;

    /**
     * Volatile so timer threads see shutdown; once it is true, neither timer setter creates a new
     * Timer.
     */
    private volatile boolean destroyed = false;

    /**
     * Null whenever no inactive timer is scheduled; only setInactiveLocationInterval creates it
     * and only clearInactiveLocationInterval nulls it.
     */
    private Timer inactiveInterval = null;

    private Location mLocation;

    public static final String BROATCAST_ACTION = "com.belrolix.adecco.broadcast";
    public static final String EXTRA_LOCATION = "location";
    private Timer locationInterval = null;

    private NotificationHelper notificationHelper = null;

    private static final String PACKAGE_NAME = "com.belrolix.adecco";

    public LocationUpdatesService() {

    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // unused because all setup happens in onCreate.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("Servicio Creado");

        context = this.getBaseContext();
        helper = new CommonHelper(context);
        notificationHelper = new NotificationHelper(context);
        userModel = new UserModel(context);
        userModel.setData();
        //Iniciando la notificación dentro del servicio
        startForeground(ID_NOTIFICATION,
                notificationHelper.getNotification(ID_NOTIFICATION,
                        context.getApplicationContext().getResources().getString(R.string.label_icon_status_bar_servicelocation)));

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each batch is reduced to its last location, so earlier fixes in the same batch are not
        // handled.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Timber.i("LocationCallback onLocationResult");
                onNewLocation(locationResult.getLastLocation());
            }
        };

        // The request must exist before requestLocationUpdates uses it. getLastLocation only
        // starts an asynchronous lookup, so its result may arrive before or after the first
        // periodic fix.
        createLocationRequest();
        getLastLocation();


        requestLocationUpdates();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the timers are cleared, so a timer task still running cannot start a new
        // timer afterwards.
        destroyed = true;
        removeLocationUpdates();
        clearLocationInterval();
        clearInactiveLocationInterval();
        if (mFusedLocationClient != null) {
            removeLocationUpdates();
        }
        notificationHelper.closeNotification(ID_NOTIFICATION);
        Timber.e("onDestroy, se lanza broadcast para reinicio");
        // This explicit broadcast is what brings the service back, since ServicesRestarterReceiver
        // starts whichever of its services is not running.
        Intent broadcastIntent = new Intent(this, ServicesRestarterReceiver.class);
        sendBroadcast(broadcastIntent);
    }

    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(Config.GPS_UPDATE_INTERVAL);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(Config.GPS_FASTER_INTERVAL);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates also wait for the device to move at least GPS_DISPLACEMENT, so a stationary
        // device gets few fixes and the inactive timer drives its saves.
        mLocationRequest.setSmallestDisplacement(Config.GPS_DISPLACEMENT);
    }

    /**
     * On failure or a null last fix this only reports it. The fixes then come from
     * requestLocationUpdates.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        Timber.e("OnComplete");
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                            onNewLocation(mLocation);
                        } else {
                            Timber.e("Failed to get location.");
                            Toast.makeText(context, "Failed to get location", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (SecurityException unlikely) {
            String msg = "Lost location permission. " + unlikely;
            Timber.e(msg);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void requestLocationUpdates() {
        try {
            // Looper.myLooper is the calling thread's looper; called from onCreate that is the
            // main thread, so the callback and onNewLocation run there.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            String msg = "Lost location permission. Could not request updates. " + unlikely;
            Timber.e(msg);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void removeLocationUpdates() {
        Timber.i("Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (SecurityException unlikely) {
            Timber.e("Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Handles a new location update
     * @param location
     */
    private void onNewLocation(Location location) {
        Timber.e("New location: " + LocationHelper.getLocationText(location));
        // A null location is only logged: nothing is stored, broadcast or sent.
        if (location != null) {
            mLocation = location;
            LocationHelper.saveLocation(context, mLocation); //Guardamos el objeto en caso de reinicio
            Config.getInstance().setLocation(mLocation);
            try {
                Intent intent = new Intent(BROATCAST_ACTION);
                // The location is sent as a "lat,lon" string, for example latitude -0.18 and
                // longitude -78.47 give "-0.18,-78.47".
                intent.putExtra(EXTRA_LOCATION, location.getLatitude() + "," + location.getLongitude());
                // A failed broadcast is printed and swallowed so the notification update and save
                // still run.
                getApplicationContext().sendBroadcast(intent);
            } catch(Exception e) { e.printStackTrace(); }
            // The appended time in Config.TIME_FORMAT shows when the last fix arrived.
            notificationHelper.updateNotificationMessage( ID_NOTIFICATION ,
                    location.getLatitude() +
                            ", " +
                            location.getLongitude()
                            + " ["
                            + helper.getCurrentDate(Config.TIME_FORMAT)
                            + "]");
            if(SAVE_LOCATION) {
                Timber.i("Saving geo by new location: " + location.toString());
                //Evitar el rebote por cambios leves en la Geolocalización
                SAVE_LOCATION = false;
                saveLocationData();
            }
        }
    }

    /**
     * Synchronized because it runs from the location callback and from the inactive timer's
     * thread. It cancels both timers first. Every path except starting UpdateLocationAsync sets
     * SAVE_LOCATION back to true and restarts both timers. A started request leaves both timers
     * stopped until onRequestSuccess.
     */
    private synchronized void saveLocationData() {
        clearLocationInterval();
        clearInactiveLocationInterval();
        if (mLocation != null) {
            String ubicacion = mLocation.getLatitude() + "," + mLocation.getLongitude();
            try {
                //Almacenamos en variables globales de configuraciones para una reconstrucción rapida
                Config.getInstance().setLocationStr(ubicacion);
                //Se actualiza el dato en el almacenamiento local.
                if (userModel.setUbicacion(ubicacion)) {
                    Timber.i("Location update in local db");
                }
            } catch (Exception e) { e.printStackTrace(); }
            // Connectivity is checked before the user, so without a network even an identified
            // user's fix waits for the restarted timers.
            if(helper.isInternetConnected()) {
                try {
                    // A vehicle id of zero or less counts as no identified user; the fix stays
                    // stored locally but is not sent.
                    if (userModel != null && userModel.getIdVehiculo() > 0) {
                        new UpdateLocationAsync(context, this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Timber.e("Usuario no identificado, no se envian datos");
                        SAVE_LOCATION = true;
                        rebootLocationInterval();
                        rebootInactiveLocationInterval();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    SAVE_LOCATION = true;
                    rebootLocationInterval();
                    rebootInactiveLocationInterval();
                }
            } else {
                Timber.e("No internet connection");
                SAVE_LOCATION = true;
                rebootLocationInterval();
                rebootInactiveLocationInterval();
            }
        } else {
            Timber.e("Location object null");
            SAVE_LOCATION = true;
            rebootLocationInterval();
            rebootInactiveLocationInterval();
        }
        //Actualizamos el estado de cache de los sensores de red y GPS
        try {
            LogHelper.e(TAG, "Update Sensor Helper");
            // Runs on every path, whether the timers were restarted or left stopped for a pending
            // request.
            new SensorsHelper(context).onResumeAction();
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public synchronized void onRequestSuccess() {
        LogHelper.e(TAG, "Se termino de enviar los datos al servidor");
        rebootLocationInterval();
        rebootInactiveLocationInterval();
    }

    /****************************************************
     **************** Location Interval *****************
     ****************************************************/

    private synchronized void setLocationInterval(){
        // The null check keeps this from stacking a second timer, and none starts once the
        // service is destroyed. Callers use rebootLocationInterval to restart the countdown from
        // zero.
        if(locationInterval == null && !destroyed) {
            locationInterval = new Timer();
            locationInterval.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Only re-arms the flag; the save itself waits for the next fix to reach
                    // onNewLocation. The first run comes one full interval after scheduling, then
                    // one each interval.
                    SAVE_LOCATION = true;
                }
            },Config.LOCATION_INTERVAL,Config.LOCATION_INTERVAL);
        }
    }

    /**
     * Cancel then create restarts the countdown from zero; each step is synchronized on its own.
     */
    private void rebootLocationInterval(){
        clearLocationInterval();
        setLocationInterval();
    }

    private synchronized void clearLocationInterval(){
        if (locationInterval!=null) {
            // cancel discards the scheduled runs; nulling the field lets the setter create a fresh
            // Timer.
            locationInterval.cancel();
            locationInterval = null;
        }
    }

    /****************************************************
     ************* Inactive Location Interval ***********
     ****************************************************/

    private synchronized void setInactiveLocationInterval(){
        // Same guard as setLocationInterval: at most one timer, and none after destroy.
        if(inactiveInterval == null && !destroyed) {
            inactiveInterval = new Timer();
            inactiveInterval.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    LogHelper.i(TAG, "Grabado de  GEO activado por Inactive Timer");
                    // Calls saveLocationData without checking or clearing SAVE_LOCATION, so it
                    // resends the last known mLocation even when no new fix came. Cancelling this
                    // timer from inside its own task lets the current run finish, and no later run
                    // happens.
                    saveLocationData();
                }
            },Config.INACTIVE_LOCATION_INTERVAL,Config.INACTIVE_LOCATION_INTERVAL);
        }
    }

    private void rebootInactiveLocationInterval(){
        clearInactiveLocationInterval();
        setInactiveLocationInterval();
    }

    private synchronized void clearInactiveLocationInterval(){
        if (inactiveInterval!=null) {
            inactiveInterval.cancel();
            inactiveInterval = null;
        }
    }
}
