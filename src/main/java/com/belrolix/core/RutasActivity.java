package com.belrolix.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DialogHelper;
import com.belrolix.helpers.GPSHelper;
import com.belrolix.helpers.GoogleMapsHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.SensorsHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

/**
 * Shows the unit's own position and, on request, a driving route to the client of the carrera in
 * status 2. The activity is its own map callback, Play services connection listener and location
 * listener.
 */
public class RutasActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, LocationListener {

    /*
     * Variables globales
     * --------------------------------------
     * */
    final static private String TAG = RutasActivity.class.getSimpleName();
    /**
     * Intervalo de actualización del GPS
     */
    private static long UPDATE_INTERVAL = Config.GPS_UPDATE_INTERVAL;
    /**
     * Solo recibir posiciones de este rango
     */
    private static long FATEST_INTERVAL = Config.GPS_FASTER_INTERVAL;
    /**
     * Desplazamiento minimo para recibir nueva posision
     */
    private static float DISPLACEMENT = Config.GPS_DISPLACEMENT;
    /**
     * Cliente de Google API
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * @var Componentes Google Maps
     */
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment = null;//detectar el fragmnet en el layout

    /**
     * Ultima ubicación obtenida
     */
    private Location mLastLocation = null;

    /**
     * Mantener el proceso de geolocalización activo?
     */
    private boolean mRequestingLocationUpdates = true;

    /**
     * Configuracion de Geolocalización
     */
    private LocationRequest mLocationRequest = null;

    /**
     * Saber si el mapa ya está listo para pintar markers y otros contenidos
     */
    private boolean mapReady = false;

    /**
     * Funciones Generales
     */
    private CommonHelper helper = null;
    private CarrerasHelper carrerasHelper = null;
    private GPSHelper gpsHelper = null;
    private GoogleMapsHelper googleMapsHelper = null;

    /**
     * Modelo de Usuario
     */
    private UserModel userModel = null;

    /**
     * Modelo Carreras
     */
    private CarrerasModel carrerasModel = null;

    /**
     * Marker Source
     */
    private Marker iniMarkert = null;

    /**
     * Carrera actual
     */
    private ContentValues carrera_actual = null;

    /**
     * Ubicación donde se encuentra la unidad
     */
    private LatLng ubicacion_actual = null;

    /**
     * Ubicación del cliente
     */
    private LatLng ubicacion_cliente = null;

    /**
     * Init Marker
     */
    private Marker iniMarker = null;

    /**
     * Marker final
     */
    private Marker endMarker = null;

    /**
     * Ruta (Polyline)
     */
    private Polyline routePolyline = null;


    /**
     * @var Vistas y componentes TextView
     */
    TextView TxtAutorizacion = null;
    TextView TxtBtnRoute = null;
    LinearLayout LayoutBtnRoute = null;

    /**
     * Resurces
     */
    private Resources resources = null;

    /*
    * Metodos Generales
    * -----------------------------------------------
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutas);

        // Modelo Usuario
        userModel = new UserModel(this);
        userModel.setData();

        // Modelo Carreras
        carrerasModel = new CarrerasModel(this);
        carrerasModel.createTable();

        // Clases propias
        helper = new CommonHelper(this);
        gpsHelper = new GPSHelper(this);
        googleMapsHelper = new GoogleMapsHelper(this);
        carrerasHelper = new CarrerasHelper(this);

        // Get MAP layout
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Setear la acción para cuando el mapa este listo
        mapFragment.getMapAsync(this);

        // Resources
        resources = this.getResources();

        // Obtener la ubicacion usando API Play Location
        if (helper.checkPlayServices()) {

            // Crear cliente de Google API GPS
            buildGoogleApiClient();

            // Crear Location Request
            createLocationRequest();

        }

        // Hacer la llamada a la API
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            Toast.makeText(getApplicationContext(), "Error de conexión con API de Geolocalización", Toast.LENGTH_LONG).show();
            LogHelper.i(TAG, "No fue posible conectarse a la API");
        }

        setViews();

    }


    public void setViews() {
        TxtAutorizacion = (TextView) findViewById(R.id.text_autorizacion);
        TxtBtnRoute = (TextView) findViewById(R.id.text_btn_ruta);
        LayoutBtnRoute = (LinearLayout) findViewById(R.id.layout_btn_route);
    }


    //VERIFICAR CARRERA ACTIVA
    private void verificarCarrerasActivas() {

        // If carreras exist but none is in status 2, the client location is cleared too, so no
        // route is drawn to a carrera that is no longer on its way; TxtAutorizacion keeps its text.
        if (carrerasModel.getTotalCarreras() > 0) {

            // Obtener carrera que está en ruta para el cliente
            carrera_actual = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);

            if (carrera_actual != null) {

                // Solo en este caso modificar la ubicacion del cliente a la activa
                ubicacion_cliente = googleMapsHelper.getLatLngFromString(carrera_actual.getAsString("ubicacion"));

                try {
                    // getAsInteger returns null when "id_carrera" is missing or not convertible,
                    // and unboxing that null throws. The catch then leaves the previous
                    // authorization text on screen.
                    String autorizacion = Integer.toString(carrera_actual.getAsInteger("id_carrera"));
                    TxtAutorizacion.setText(autorizacion);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ubicacion_cliente = null;
            }

        } else {
            // btnRouteAction checks ubicacion_cliente to choose between requesting a route and
            // showing the no-carrera dialog.
            carrera_actual = null;
            ubicacion_cliente = null; //necesario enviarlo a NULL
            TxtAutorizacion.setText("...");
        }

    }

    //BTN RUTA
    public void btnRouteAction(View v) {
        // Reloads the carreras first so the route targets the current status-2 carrera rather than
        // the one loaded in onResume.
        verificarCarrerasActivas();
        if (ubicacion_cliente != null) {
            TxtBtnRoute.setText("Adquiriendo ruta...");
            showRoute();
        } else {
            DialogHelper.getInstance().alertDialog(this, "Ruta",
                    resources.getString(R.string.dialog_no_carrera_activa_para_ruta));
        }
    }


    public void showRoute() {

        LogHelper.e(TAG, ">>>> " + ubicacion_cliente);
        if (ubicacion_cliente == null){
            LogHelper.e(TAG, "No hay datos para definir ruta");
            return;
        }

        try {
            // The origin is the last position drawn by displayLocation. It stays null until the
            // map is ready and a location has arrived.
            GoogleDirection.withServerKey(Config.GoogleServerAPIKey)
                    .from(ubicacion_actual)
                    .to(ubicacion_cliente)
                    .transportMode("driving")
                    .language("es")
                    .unit("metric")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {

                            // Only the "OK" status draws a route. Any other status keeps any
                            // earlier route on the map and tells the user.
                            String status = direction.getStatus();
                            LogHelper.e(TAG, status);
                            if (status.equals("OK")) {
                                // Only the first route is used, and processLegResult uses only its
                                // first leg. Alternative routes are ignored.
                                Route route = direction.getRouteList().get(0);
                                processLegResult(route);
                                TxtBtnRoute.setText(R.string.btn_label_ruta_carrera_actual);
                            } else {
                                TxtBtnRoute.setText(R.string.btn_label_ruta_carrera_actual);
                                Toast.makeText(RutasActivity.this, "No fue posible obtener la ruta", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                            // Error al obtener la ruta
                            LogHelper.e(TAG, "Error: " + t.toString());
                            TxtBtnRoute.setText(R.string.btn_label_ruta_carrera_actual);
                            Toast.makeText(RutasActivity.this, "No fue posible obtener la ruta", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            TxtBtnRoute.setText(R.string.btn_label_ruta_carrera_actual);
            Toast.makeText(this, "No fue posible obtener la ruta", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Replaces the client marker and the route polyline so that at most one of each is on the map.
     * This relies on mMap being set by onMapReady and on carrera_actual holding a "direccion"
     * value for the marker title.
     */
    public void processLegResult(Route route) {

        Leg leg = route.getLegList().get(0);

        LogHelper.e(TAG, ">>> " + route.getLegList());

        if (endMarker!=null){
            endMarker.remove();
        }

        endMarker = mMap.addMarker(new MarkerOptions()
                .position(ubicacion_cliente)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_red))
                .title(resources.getString(R.string.label_marker_ubicacion_cliente, carrera_actual.getAsString("direccion")))
        );
        endMarker.showInfoWindow();

        // Draws the leg's direction points as a green line of width 5.
        PolylineOptions polylineOptions = DirectionConverter.createPolyline(this, leg.getDirectionPoint(), 5, Color.GREEN);

        if (routePolyline!=null){
            routePolyline.remove();
        }

        routePolyline = mMap.addPolyline(polylineOptions);

    }


    //MAP
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapReady gates marker drawing in displayLocation. Locations that arrive before this
        // point only update Config.
        mapReady = true;
        mMap = googleMap;

        try {
            // Without location permission this throws SecurityException. The my-location layer
            // then stays off, but the rest of the map setup still runs.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException sec) {
            sec.printStackTrace();
        }

        mMap.getUiSettings().setCompassEnabled(true); //brujula
        fixMapPositionControllers();
    }

    /**
     * Moves the my-location button to the bottom right of the map. The button is looked up through
     * fixed view ids inside the fragment's view. Any failure, such as a missing view or a
     * different layout params type, is caught and the default position is kept.
     */
    private void fixMapPositionControllers() {

        try {

            // Obtener contenedor de controles
            View locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));

            // and next place it, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

            // position on bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // position on right bottom
            layoutParams.setMargins(0, 0, 30, 140);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /*
        Métodos para geolocalización
     * -------------------------------*/

    /**
     * Construir el objeto para gestionar la geolocalización con play locations services
     */
    protected synchronized void buildGoogleApiClient() {

        // The client is built only once. A repeated call keeps the existing client and its
        // callbacks.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

    }

    /**
     * @var Configurar variables para obtener localización
     */
    protected void createLocationRequest() {

        // Interval, fastest interval and smallest displacement all come from Config. Updates
        // arrive only after a move of at least DISPLACEMENT meters.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    protected void startLocationUpdates() {
        LogHelper.i(TAG, "Start Location Update");
        try {
            // This needs a connected client, so it is called from onConnected. Without location
            // permission the SecurityException is swallowed and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException sec) {
            sec.printStackTrace();
        }
    }

    protected void stopLocationUpdates() {
        LogHelper.i(TAG, "Stop location update");
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Reads the fused provider's last location instead of the value passed to onLocationChanged,
     * overwriting mLastLocation. A null result shows the no-GPS alert.
     */
    private void displayLocation() {

        try {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException sec) {
            sec.printStackTrace();
        }

        if (mLastLocation != null) {

            double lat = mLastLocation.getLatitude();
            double lng = mLastLocation.getLongitude();

            LogHelper.i(TAG, lat + ", " + lng);

            // Update current location on config
            Config.getInstance().setLocation(mLastLocation);

            // Esperar a que el mapa esté listo
            if (mapReady) {

                LatLng coordinates = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                ubicacion_actual = coordinates;

                // The camera is centered only when no marker exists yet. Later updates move the
                // marker without pulling the view back.
                if (iniMarkert != null) {
                    iniMarkert.remove();
                }else {
                    // Centrar Mapa
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, Config.MAP_ZOOM));
                }

                iniMarkert = mMap.addMarker(new MarkerOptions()
                        .position(coordinates)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_green))
                        .title("Ubicacion actual"));

            }


        } else {

            LogHelper.e(TAG, "No se puede obtener la geolocalización");
            gpsHelper.AlertNoGPS();

        }

    }

    /**
     * Se ejecuta cuando play services se conecto correctamente
     *
     * @param bundle
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        LogHelper.i(TAG, "Play Service Location conectado");

        // Cuando play services esté conectado entonces podremos mostrar el GPS
        displayLocation();

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    /**
     * Google Api callback methods
     *
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended. onConnected then runs again and
        // requests location updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "Error de conexión al API de geolocalización!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;//Actualizar el objeto con la nueva ubicación
        LogHelper.i(TAG, "Location changed");
        displayLocation();
    }

    @Override
    public void onDestroy() {

        // desconectar el cliente de Google API
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }


    /*---------------------------------
       Métodos de recepción de datos
    ----------------------------------*/

    private BroadcastReceiver sensorBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Config.DEBUG_STATUS) {
                Log.i(TAG, "SensorBroadcast Push");
            }

            // A new SensorsHelper is created for each broadcast, bound to this activity.
            SensorsHelper sensorsHelper = new SensorsHelper(RutasActivity.this);
            sensorsHelper.sensorBroadcastManager(context, intent);

        }

    };


    /*----------------------------------------
        RESUME
      ----------------------------------------*/

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so it only receives while
        // the activity is in the foreground.
        super.onResume();

        // Verificar si hay carreras activas y cargar datos
        verificarCarrerasActivas();

        // Reconnect the client disconnected in onPause; onConnected restarts the location updates.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        // Broadcasts Receivers
        registerReceiver(sensorBroadcast, new IntentFilter("com.belrolix.logdis.sensors"));

        helper.updateGPSStatusBroadcast();
        helper.updateNetworkStatusBroadcast();
        userModel.sendStatusBroadcast();
        userModel.sendCreditoBroadCast();
        carrerasHelper.verificarCarreraEnEspera();

    }

    /*
        PAUSE
      ----------------------------------------*/

    @Override
    public void onPause() {
        super.onPause();

        // Broadcast Receivers
        unregisterReceiver(sensorBroadcast);

        // stop location updates when Activity is no longer active
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Disconnecting also ends the location updates started in onConnected.
            mGoogleApiClient.disconnect();
        }

    }



}
