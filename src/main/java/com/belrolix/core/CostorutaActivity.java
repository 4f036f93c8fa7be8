/*
 * Map screen for picking a trip destination, drawing the driving route to it from the current GPS
 * fix and pricing it from stored taximeter tariffs. Location flows from the Play Services client:
 * onCreate connects, onConnected and onLocationChanged call displayLocation, which sets _ubicacion
 * and, on the first fix after the map is ready, centres the camera and loads any ride in progress.
 * Each camera change sets _destino and reverse-geocodes it into _destino_direccion, and address
 * searches only move the camera to reuse that path. The calcular button copies _destino and its
 * address into destinoModel and calls showRoute, whose callback processLegResult prices the route,
 * draws it and enables the start button. btnIniciarCarrera then confirms with the user and passes
 * the ride to CarrerasHelper as an agreed fare.
 */
package com.belrolix.core;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.GPSHelper;
import com.belrolix.helpers.GoogleMapsHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.models.DestinoModel;
import com.belrolix.models.EstadosModel;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the map-ready, search-query, API-connection and location
 * listener, so every callback below arrives on this one instance and shares its fields.
 */
public class CostorutaActivity extends AppCompatActivity
        implements OnMapReadyCallback,
                    SearchView.OnQueryTextListener,
                    GoogleApiClient.ConnectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener,
                    com.google.android.gms.location.LocationListener
{
    /**
     * Tag passed to every LogHelper call in this class.
     */
    private static String TAG = CostorutaActivity.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment = null;
    private Location mLastLocation = null;
    private boolean mRequestingLocationUpdates = true;

    /**
     * Intervals and displacement are copied from Config when the class loads, and
     * createLocationRequest then applies them to mLocationRequest.
     */
    private static long UPDATE_INTERVAL = Config.GPS_UPDATE_INTERVAL;
    private static long FATEST_INTERVAL = Config.GPS_FASTER_INTERVAL;
    private static float DISPLACEMENT = Config.GPS_DISPLACEMENT;
    /**
     * Built only when the Play Services check in onCreate passes; otherwise it stays null and no
     * updates are ever requested.
     */
    private LocationRequest mLocationRequest = null;
    /**
     * Set in onMapReady; until then mMap is null, so displayLocation and search results skip all
     * map work while it is false.
     */
    private boolean mapReady = false;

    private CommonHelper helper = null;
    private GPSHelper gpsHelper = null;
    private GoogleMapsHelper googleMapsHelper = null;
    private CarrerasModel carrerasModel = null;
    private EstadosModel estadosModel = null;
    private CarrerasHelper carrerasHelper = null;
    private TaximetroModel taximetroModel = null;
    private DestinoModel destinoModel = null;
    /**
     * Tariff row read once in onCreate; processLegResult reads the keys costo_kilometro,
     * minimo_espera and tarifa_minima from it, so changed tariffs only apply after the activity is
     * recreated.
     */
    private ContentValues taximero_data = null;

    private TextView text_direccion = null;
    private Button btn_iniciar = null;
    private Button btn_calcular = null;
    private SearchView mSearchView = null;
    private TextView text_distance = null;
    private TextView text_duration = null;
    private TextView text_costo = null;
    private TextView text_destino = null;

    /**
     * Each marker and the polyline are removed before being replaced, so at most one of each is on
     * the map.
     */
    private Marker iniMarker = null;
    private Marker endMarker = null;
    private Polyline routePolyline = null;

    /**
     * _ubicacion is the last GPS fix and is set only once the map is ready; _destino is the latest
     * camera centre; _destino_direccion is the address resolved for _destino.
     */
    private LatLng _ubicacion = null;
    private LatLng _destino = null;
    private String _destino_direccion = null;
    private Resources resources = null;

    /**
     * Cached ride row with status ESTADO_CARRERA_CURSO_CLIENTE, or null when there is none;
     * verificarDatosCarrera loads it lazily, while verificarCarreraEntrante and btnIniciarCarrera
     * reload it from the database.
     */
    ContentValues carrera_activa = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costoruta);
        resources = getResources();

        // Both tables are created before any read, so getData and getCarreraByStatus below have a
        // table to query.
        taximetroModel = new TaximetroModel(this);
        taximetroModel.createTable();

        carrerasModel = new CarrerasModel(this);
        carrerasModel.createTable();

        estadosModel = new EstadosModel(this);
        destinoModel = new DestinoModel(this);

        taximero_data = taximetroModel.getData();

        helper = new CommonHelper(this);
        gpsHelper = new GPSHelper(this);
        googleMapsHelper = new GoogleMapsHelper(this);

        carrerasHelper = new CarrerasHelper(this);

        // Obtener Mapa
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; mMap stays null until then.
        mapFragment.getMapAsync(this);

        // Without Play Services the client is never built, mGoogleApiClient stays null, and the
        // else branch below shows the error toast instead of connecting.
        if(helper.checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        if(mGoogleApiClient != null) {
            // Connection is asynchronous; onConnected delivers the first location and starts
            // periodic updates.
            mGoogleApiClient.connect();
        } else {
            Toast.makeText(getApplicationContext(), "Error de conexión con API de Geolocalización", Toast.LENGTH_LONG ).show();
            LogHelper.i(TAG, "No fue posible conectarse a la API");
        }

        setViews();
    }

    private void setViews() {
        text_direccion = (TextView) findViewById(R.id.text_direccion);
        text_distance = (TextView) findViewById(R.id.text_distance);
        text_duration = (TextView) findViewById(R.id.text_duration);
        text_costo = (TextView) findViewById(R.id.text_cost);
        text_destino = (TextView) findViewById(R.id.text_destino);
        btn_calcular = (Button) findViewById(R.id.btn_calcular);
        btn_iniciar = (Button) findViewById(R.id.btn_iniciar);

        // Starting a ride stays disabled until processLegResult has priced a route.
        btn_iniciar.setEnabled(false);
    }

    /**
     * Handler with a View parameter, the form used for layout click handlers. It needs both a GPS
     * fix and a camera centre, and copies them into destinoModel so that showRoute reads the same
     * state as the incoming-ride path.
     */
    public void btnCalcularAction(View view) {
        if(_ubicacion != null && _destino != null) {
            destinoModel.setUbicacion(_destino);
            destinoModel.setDireccion(_destino_direccion);
            showRoute();
        }
    }

    /**
     * Requests a driving route in Spanish with metric units from _ubicacion to destinoModel's
     * location; the answer comes back asynchronously and only an OK status reaches
     * processLegResult.
     */
    public void showRoute() {
        LogHelper.e(TAG, ">>>> " + destinoModel.getDireccion());
        // A destination without an address ends here, which also covers calcular being pressed
        // before reverse geocoding returned one.
        if (destinoModel.getDireccion()==null) {
            LogHelper.e(TAG, "No hay datos para definir ruta");
            return;
        }

        try {
            GoogleDirection.withServerKey(Config.GoogleServerAPIKey)
                    .from(_ubicacion)
                    .to(destinoModel.getUbicacion())
                    .transportMode("driving")
                    .language("es")
                    .unit("metric")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            String status = direction.getStatus();
                            LogHelper.e(TAG, status);

                            // Any other status is only logged, so the previous route, labels and
                            // button state stay as they were.
                            if (status.equals("OK")) {
                                // Only the first route and, in processLegResult, its first leg are
                                // used.
                                Route route = direction.getRouteList().get(0);
                                processLegResult(route);
                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                            LogHelper.e(TAG, "Error: " + t.toString());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the leg's distance and duration texts, computes the fare, lets a stored ride cost
     * override it, then places the destination marker and route line and enables the start button.
     */
    public void processLegResult(Route route) {
        Leg leg = route.getLegList().get(0);
        LogHelper.e(TAG, ">>> " + route.getLegList());

        // These are the service's display texts, such as a distance in kilometres; the numeric
        // values used for pricing are read separately below.
        String distanceText = leg.getDistance().getText();
        String durationText = leg.getDuration().getText();

        text_distance.setText(distanceText);
        text_duration.setText(durationText);

        // Borrar marcador anterior
        if(endMarker != null) {
            // The old destination marker goes before pricing, so a failed price leaves no marker
            // for a stale destination.
            endMarker.remove();
        }

        // b stays null when a tariff is missing: unboxing the null Float throws and the catch
        // swallows it. Without a fare (or the ride's own cost below) nothing is shown or stored
        // and the ride cannot be started.
        BigDecimal b = null;
        float dist = 0;
        float dura = 0;
        try {
            float coperK = taximero_data.getAsFloat("costo_kilometro");
            float coperT = taximero_data.getAsFloat("minimo_espera");
            float cforzoso = taximero_data.getAsFloat("tarifa_minima");

            // Metres become kilometres and seconds become minutes; a value that fails to parse
            // throws into the catch and leaves b null.
            dist = Float.valueOf(leg.getDistance().getValue()) / 1000;
            dura = Float.valueOf(leg.getDuration().getValue()) / 60;
            
            // Fare is km times the per-km cost plus minutes times minimo_espera, floored at
            // tarifa_minima: 5400 m and 900 s give 5.4 km and 15 min, so with 0.5 and 0.1 the fare
            // is 2.7 + 1.5 = 4.2, raised to 5 if tarifa_minima is 5.
            float cost = (dist * coperK) + (dura * coperT);
            if(cost <= cforzoso) {
                cost = cforzoso;
            }

            // Passed to helper.round with 2, so the shown fare carries two decimals, e.g. 4.2
            // becomes 4.20 if the result keeps that scale.
            b = helper.round(cost, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.e(TAG, "Dist: " + dist + " Dura: "+ dura);

        String tcost = (b == null) ? null : b.toString();
        // A ride in progress with a positive costo_tmp replaces the computed fare, but only when
        // its direccion_destino equals the chosen address exactly as a string; any mismatch keeps
        // the computed fare.
        if(verificarDatosCarrera()) {
            // verificar si existe un costo temporal
            try {
                if (carrera_activa.containsKey("costo_tmp") && carrera_activa.getAsFloat("costo_tmp") > 0) {
                    LogHelper.e(TAG, "Comparacion: " + carrera_activa.getAsString("direccion_destino")
                            + " = " + destinoModel.getDireccion());

                    if (carrera_activa.getAsString("direccion_destino").equals(destinoModel.getDireccion())) {
                        tcost = carrera_activa.getAsString("costo_tmp");
                    }
                }
            } catch (Exception e) {
                // A missing key or a null direccion_destino throws here and is swallowed, leaving
                // tcost as computed.
                e.printStackTrace();
            }

        }

        // With no fare from either source, the distance and duration labels are already updated,
        // but no marker, route or start option is offered.
        if (tcost == null) {
            btn_iniciar.setEnabled(false);
            return;
        }

        // The fare is stored on destinoModel alongside its location and address.
        destinoModel.setCosto(tcost);

        text_costo.setText(tcost);
        // mMap is non-null here because both paths into showRoute need a fix that displayLocation
        // stores only once the map is ready.
        endMarker = mMap.addMarker(new MarkerOptions()
                .position(destinoModel.getUbicacion())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_red))
                .title(resources.getString(R.string.label_destino, destinoModel.getDireccion()))
        );
        endMarker.showInfoWindow();

        text_destino.setText(resources.getString(R.string.label_destino, destinoModel.getDireccion()));

        // Route points from the leg are drawn as a green line of width 5.
        PolylineOptions polylineOptions = DirectionConverter.createPolyline(this, leg.getDirectionPoint(), 5, Color.GREEN);

        if(routePolyline != null) {
            routePolyline.remove();
        }

        routePolyline = mMap.addPolyline(polylineOptions);

        // Starting a ride is enabled only after a priced route is on the map.
        btn_iniciar.setEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_costoruta, menu);

        // If any step fails the exception is logged, and when it fails before the listener is set,
        // searches never reach onQueryTextSubmit.
        try {
            /** Obtener SearchView y asignar evento a buscar.
             *
             */
            MenuItem searchItem = menu.findItem(R.id.action_search);

            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            // Texto de ayuda de la busqueda.
            mSearchView.setQueryHint(resources.getString(R.string.label_buscar_direccion));

            // Submitted searches arrive in onQueryTextSubmit on this activity.
            mSearchView.setOnQueryTextListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Flag and map are both set on the main thread, the thread where the fields are later
        // read.
        mapReady = true;
        mMap = googleMap;
        
        try {
            // Without location permission this throws SecurityException; it is caught so the rest
            // of the map setup still runs.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        // Cambio de coordenadas
        mMap.setOnCameraChangeListener(getCameraChangeListener());

        mMap.getUiSettings().setCompassEnabled(true);

        // Modificar vista de botones del controlador de google map.
        fixMapPositionControllers();

    }

    /**
     * Looks up a control view inside the map fragment's view by numeric ids and moves it to the
     * bottom right; if a lookup, the cast or the layout params fail, the exception is logged and
     * the default placement stays.
     */
    private void fixMapPositionControllers() {
        try {
            // Modificar vista de botones del controlador de google map.
            View locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

            // position on right bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            // Margins are in pixels: 30 from the right edge and 140 from the bottom.
            rlp.setMargins(0, 0, 30, 140);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                LatLng ubicacion = position.target;
                // _destino is updated before the lookup starts, so the lookup callbacks can tell
                // whether their result is still current.
                _destino = ubicacion;
                getAddressPosition(ubicacion);
            }
        };
    }

    /**
     * Obtener informacion de la ubicación obtenida del mapa
     */
    public void getAddressPosition(LatLng position) {

        // Reverse-geocoding request for a "lat,lng" pair with results in Spanish.
        String url = Uri.parse(Config.URL_GEOCODE)
                .buildUpon()
                .appendQueryParameter("latlng", position.latitude + "," + position.longitude)
                .appendQueryParameter("language", "es-ES")
                .appendQueryParameter("sensor", "false")
                .build().toString();

        // A new client is made for each lookup, and nothing cancels earlier calls; stale answers
        // are filtered in the callbacks instead.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Calculating is blocked until an address for this exact position arrives.
        btn_calcular.setEnabled(false);
        text_direccion.setText(resources.getString(R.string.label_direccion, resources.getString(R.string.info_buscando_direccion)));
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure for an older position is ignored so that it cannot overwrite
                        // the state of a newer lookup.
                        if (!position.equals(_destino)) {
                            return;
                        }
                        text_direccion.setText(resources.getString(R.string.label_error_direccion));
                        btn_calcular.setEnabled(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-success code the body is closed and an exception thrown, so no UI
                // update runs: the label keeps the searching text and calcular stays disabled.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    // Obtener JSON Principal
                    String json = response.body().string();
                    JSONObject result = new JSONObject(json);

                    // The address string is taken from the parsed JSON on the network thread; only
                    // the UI update is posted to the main thread.
                    final String direccion = googleMapsHelper.getAddress(result);
                    googleMapsHelper.getZone(result);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A lookup overtaken by a later camera move is dropped, so the
                            // address always belongs to the current centre.
                            if (!position.equals(_destino)) {
                                return;
                            }
                            _destino_direccion = direccion;
                            text_direccion.setText(resources.getString(R.string.label_direccion, direccion));
                            btn_calcular.setEnabled(true);
                        }
                    });

                } catch (JSONException e) {
                    // Malformed JSON is only logged, leaving the searching label and the disabled
                    // button as they are.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Obtener Api Client de Localización
     *
     * GoogleApiClient.ConnectionCallbacks
     * GoogleApiClient.OnConnectionFailedListener
     * LocationListener
     */
    protected synchronized void buildGoogleApiClient() {
        // Builds the client only once, so repeated calls reuse it; the Location Services API is
        // the only one added.
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Crear peticion de localizacion en Sistema de Google Play Services
     */
    protected void createLocationRequest() {
        // High-accuracy request using the Config intervals; the smallest displacement is in
        // metres, so smaller moves produce no update.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Iniciar actualizacion de ubicaciones
     */
    protected void startLocationUpdates() {
        LogHelper.i(TAG, "Start Location Update");
        try {
            // Updates come back through onLocationChanged on this activity; without permission the
            // SecurityException is caught and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        mLocationRequest,
                        this);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

    }

    /**
     * Detener actualizacion de ubicacion
     */
    protected void stopLocationUpdates() {
        LogHelper.i(TAG, "Stop location update");
        // The listener passed here must be the same one registered in startLocationUpdates for the
        // updates to stop.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Obtener coordenadas del GPS
     */

    private void displayLocation() {
        try {
            // A SecurityException leaves mLastLocation at its previous value, for example the
            // location passed to onLocationChanged.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        } catch (SecurityException se) {
            se.printStackTrace();
        }

        if(mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            LogHelper.i(TAG, latitude+", "+longitude);

            // Colocar ubicacion global
            Config.getInstance().setLocation(mLastLocation);

            // Before the map is ready the fix only reaches Config; _ubicacion stays unset, so
            // calcular does nothing until a later fix.
            if(mapReady) {

                LatLng ubicacion = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                _ubicacion = ubicacion;

                // Borrar anterior ubicacion marcada si existe.
                if(iniMarker != null) {
                    iniMarker.remove();
                } else {
                    // Mover el controlador de mapas a la ubicacion del locutor.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, Config.MAP_ZOOM));

                    /** Verificar la existencia de una carrera entrante,
                     *  para realizar la autocarga y calculo de la ruta.
                     */
                    verificarCarreraEntrante();
                }

                // Colocar marcador en mapa de google.
                iniMarker = mMap.addMarker(new MarkerOptions()
                        .position(ubicacion)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_green))
                        .title("Ubicacion actual")
                );
            }
        } else {
            // A missing fix triggers the no-GPS alert, on every call that finds no location.
            LogHelper.e(TAG, "No se puede obtener la geolocalización");
            gpsHelper.AlertNoGPS();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The Config suffix is appended to every query to narrow the search to one area.
        final String buscar = query + Config.SUF_MAP_SEARCH; // Colocar sufijo de ciudad para enfocar la busqueda
        LogHelper.i(TAG, "Buscando " + buscar);

        // Forward-geocoding request for the address text; the "ka" parameter is sent empty.
        String url = Uri.parse(Config.URL_GEOCODE)
                .buildUpon()
                .appendQueryParameter("address", buscar)
                .appendQueryParameter("ka", "")
                .appendQueryParameter("sensor", "false")
                .build().toString();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        btn_calcular.setEnabled(false);
        text_direccion.setText(resources.getString(R.string.label_direccion, resources.getString(R.string.info_buscando_direccion)));
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        text_direccion.setText(resources.getString(R.string.label_error_direccion));
                        btn_calcular.setEnabled(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    // Obtener JSON Principal
                    String json = response.body().string();
                    JSONObject result = new JSONObject(json);
                    // The coordinates are taken from the parsed JSON on the network thread; a null
                    // result is shown as an address error on the UI thread.
                    final LatLng ll = googleMapsHelper.getLatLng(result);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(ll != null) {
                                if(mapReady) {
                                    // Moving the camera fires the camera listener, so a search
                                    // result becomes the destination through the same
                                    // reverse-geocoding path as panning.
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, Config.MAP_ZOOM));
                                }

                                // Clearing focus and iconifying collapse the search field once a
                                // result is found.
                                mSearchView.clearFocus();
                                mSearchView.setIconified(true);

                            } else {
                                text_direccion.setText(resources.getString(R.string.label_error_direccion));
                            }

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON shows the address error, unlike the reverse-geocoding path,
                    // which leaves the label unchanged.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            text_direccion.setText(resources.getString(R.string.label_error_direccion));
                        }
                    });
                }

            }
        });

        // Returning false leaves the submit to the SearchView's default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogHelper.i(TAG, "Play Service Location conectado");

        // The first fix is shown immediately rather than waiting for the first periodic update.
        displayLocation();

        // Initialised to true and not changed in this class, so updates always start on connect.
        if(mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then runs again and requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getApplicationContext(), "Error de conexión al API de geolocalización!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // displayLocation overwrites this with getLastLocation, so the passed location is kept
        // only when that call throws.
        mLastLocation = location;
        LogHelper.i(TAG, "Location changed");
        displayLocation();
    }

    @Override
    public void onDestroy() {
        // Disconnecting only a connected client; the location updates registered through it stop
        // with it.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Evento iniciar carrera al destino desde el menú de
     * visualización de la ruta del costo.
     */
    public void btnIniciarCarrera(View view) {
        // The ride in progress is reloaded so the confirmation acts on the current database row.
        carrera_activa = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(resources.getString(R.string.dialog_title_carrera_ruta));
        builder.setMessage(resources.getString(R.string.dialog_question_carrera_ruta, destinoModel.getDireccion()));
        // Not cancelable, so the user must answer SI or NO.
        builder.setCancelable(false);

        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ContentValues data = new ContentValues();
                    // The ride is marked with the agreed-fare measurement; id_carrera is added
                    // only when an active ride with a positive id exists.
                    data.put("medicion_carrera", CarrerasHelper.MEDICION_CARRERA_PACTADA);

                    if(carrera_activa != null && carrera_activa.getAsInteger("id_carrera") > 0) {
                        data.put("id_carrera", carrera_activa.getAsInteger("id_carrera"));
                    }

                    // Any exception from building the data or from this call is only logged, and
                    // the dialog closes either way.
                    carrerasHelper.setCursoDestino(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // NO closes the dialog and changes nothing.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Obtener datos de la carrera activa desde la base de datos
     */
    public void getDataCarrera() {
        // Sets carrera_activa to null when no ride has the in-progress status.
        carrera_activa = carrerasModel.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);
    }

    /**
     * Verificar si existe carrera, sino cargarla desde la base de datos
     */
    public boolean verificarDatosCarrera() {
        // Loads the ride only when none is cached, so a cached row is not refreshed here; the
        // result tells whether a ride row is available.
        if(carrera_activa == null) {
            getDataCarrera();
        }

        if(carrera_activa != null){
            // existe datos en la carrera
            return true;
        }
        return false;
    }

    /**
     * Verificar si existe un destino en la carrera activa
     */
    public void verificarCarreraEntrante() {
        // limpiar datos guardados previamente de destino.
        destinoModel.clear();
        // obtener informacion de carrera desde db.
        getDataCarrera();

        // getDataCarrera just ran, so this check reflects the database now rather than an older
        // cached row.
        if(verificarDatosCarrera()) {
            try {
                // verificar que la carrera posea un costo temporal.
                if (carrera_activa.containsKey("costo_tmp") && carrera_activa.getAsFloat("costo_tmp") > 0) {
                    // The stored destination is a text form of the coordinates, converted by
                    // googleMapsHelper.getLatLngFromString.
                    String destino = carrera_activa.getAsString("destino");

                    // Obtener coordenadas del destino desde texto.
                    LatLng destino_ubicacion = googleMapsHelper.getLatLngFromString(destino);
                    LogHelper.e(TAG, "Destino db: " + destino);

                    // Loading the stored location and address into the cleared destinoModel lets
                    // showRoute draw and price the ride without any user input; a matching address
                    // then makes processLegResult use costo_tmp.
                    destinoModel.setUbicacion(destino_ubicacion);
                    destinoModel.setDireccion(carrera_activa.getAsString("direccion_destino"));

                    // dibujar ruta en el mapa.
                    showRoute();
                }
            } catch (Exception e) {
                // A parse error or a missing key is only logged, and no route is drawn.
                e.printStackTrace();
            }

        }
    }

}
