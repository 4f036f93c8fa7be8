/*
 * Drives the driver's home screen: a map, a zone and turn panel, and a small taximeter overlay,
 * with a HomePresenter feeding data back through the HomeInterface callbacks. onCreateView builds
 * the child map fragment and the presenter, and onResume registers three broadcast receivers that
 * onPause unregisters, so they only run while the fragment is resumed. Location broadcasts store
 * the unit position and move the camera, showCarreraActiva stores the client position, and
 * showRoute asks for driving directions only once both points and the map exist. Each route result
 * replaces the single destination marker and polyline, and general-info broadcasts make the
 * presenter reload zone data, which comes back through showZoneInfo.
 */
package com.belrolix.core.Home.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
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
import com.belrolix.core.Home.presenters.HomePresenter;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LocationHelper;
import com.belrolix.models.Carrera;
import com.belrolix.models.ZonaAsignada;
import com.belrolix.novotaxi.R;
import com.belrolix.services.TaximetroService;

import java.util.ArrayList;

import timber.log.Timber;

public class Home extends Fragment implements OnMapReadyCallback, HomeInterface{

    private final String TAG = Home.class.getSimpleName();
    /**
     * Captured in onCreate and used both to register and to unregister the receivers, so both
     * calls go to the same Activity.
     */
    private Activity activity;

    private Context context;
    private CommonHelper helper = null;

    private View rootView;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private Marker endMarker = null;
    private Polyline routePolyline = null;

    /**
     * Set only in onMapReady; every use of mMap checks it first, because mMap stays null until the
     * asynchronous map callback arrives.
     */
    private boolean mapReady  = false;
    /**
     * True at creation and again after each onStop, so the first location broadcast after a
     * restart redraws the route.
     */
    private boolean firstLoad = true;
    private Resources resources;

    private HomePresenter       presenter;
    /**
     * Last non-null ride passed to showCarreraActiva; its address becomes the destination marker
     * title.
     */
    private Carrera carrera_activa = null;

    private LinearLayout ly_info, ly_turno, ly_taximetro_tiny;
    private TextView tv_info, tv_turno, tv_turno_opcion, tv_autorizacion;

    private ImageView iv_opennavigation;

    /**
     * The unit point comes from location broadcasts and the client point from the active ride;
     * showRoute needs both.
     */
    private LatLng ubicacion_unidad, ubicacion_cliente;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // and the panic item would not appear.
        setHasOptionsMenu(true);
        context  = getContext();
        activity = getActivity();
    }
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Drops any items already in the menu so only the home menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.action_panic) {
            showConfirmPanic();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only the positive button reaches
     * presenter.setPanic, and the negative one just closes it. The presenter is created in
     * onCreateView, so this needs the view to exist.
     */
    public void showConfirmPanic(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getResources().getString(R.string.dialog_title_panic));
        builder.setMessage(getResources().getString(R.string.dialog_question_desea_activar_modo_panico));
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                presenter.setPanic();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
        rootView = inflator.inflate(R.layout.fragment_home, container, false);

        // The map is added as a child fragment; getMapAsync returns immediately and onMapReady
        // arrives later, so mapReady stays false until then.
        mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        getChildFragmentManager().beginTransaction().replace(R.id.mapfragment, mapFragment).commit();

        resources = getResources();
        helper = new CommonHelper(getContext());

        ly_info = (LinearLayout)rootView.findViewById(R.id.ly_info);
        tv_info = (TextView)rootView.findViewById(R.id.tv_info);

        ly_turno = (LinearLayout)rootView.findViewById(R.id.ly_turno);
        tv_turno = (TextView)rootView.findViewById(R.id.tv_turno);
        tv_turno_opcion = (TextView)rootView.findViewById(R.id.tv_turno_opcion);

        iv_opennavigation  = (ImageView)rootView.findViewById(R.id.iv_opennavigation);
        iv_opennavigation.setOnClickListener(this::openNavigationAction);

        ly_taximetro_tiny = (LinearLayout)rootView.findViewById(R.id.ly_taximetro_tiny);
        tv_autorizacion = (TextView)rootView.findViewById(R.id.tv_autorizacion);

        // The presenter gets this fragment as its HomeInterface, and those callbacks write into
        // the views bound above.
        presenter = new HomePresenter(getContext(), this);

        return rootView;
    }
    public void onResume(){
        super.onResume();
        // Each receiver registered here must be unregistered in onPause; Android rejects
        // unregistering a receiver that is not registered.
        activity.registerReceiver(locationBroadcast, new IntentFilter("com.belrolix.adecco.broadcast"));
        activity.registerReceiver(generalBroadcast, new IntentFilter("com.belrolix.logdis.general.info"));
        activity.registerReceiver(taximetroBroadcast, new IntentFilter(TaximetroService.BROADCAST_ACTION));

        // On a return to the fragment the map already exists, so the camera is recentred here; on
        // the first start onMapReady does it instead.
        if(mapReady){
            LatLng coordenas = LocationHelper.getLatLng(context);
            if(coordenas != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenas, Config.MAP_ZOOM));
        }

        // A ride in the en-route-to-destination state labels the taximeter, for example id 1234
        // gives "Aut: 1234"; errors are only printed.
        Carrera carrera_taximetro = presenter.getCarreraByStatus(CarrerasHelper.ESTADO_CARRERA_CURSO_DESTINO);
        if(carrera_taximetro != null){
            try {
                tv_autorizacion.setText("Aut: "+Integer.toString(carrera_taximetro.getId_carrera()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        presenter.verificarCarreraEnCurso();
    }
    public void onPause(){
        super.onPause();
        activity.unregisterReceiver(locationBroadcast);
        activity.unregisterReceiver(generalBroadcast);
        activity.unregisterReceiver(taximetroBroadcast);

        // Hidden on pause; the next taximeter broadcast after resume shows it again when
        // Config.OVERLAY_MAP_TAXIMERO is set.
        ly_taximetro_tiny.setVisibility(View.GONE);
    }
    public void onStop(){
        super.onStop();
        firstLoad = true;
    }

    /**
     * Picks one of three panel states: null or no zone hides the panel with placeholders and no
     * turn action; a turn above zero shows the zone, the turn number and a red exit option with
     * the cancel action; a zone with turn zero or less shows the zone, a zero turn and a green get
     * option with the get action. For example turn 3 displays "3" with the exit label.
     */
    public void showZoneInfo(ZonaAsignada zonaAsignada){

        if(zonaAsignada == null) {
            ly_info.setVisibility(View.GONE);
            ly_turno.setVisibility(View.GONE);

            presenter.setActionBtnTurno(ly_turno, HomePresenter.TURNO_ACTION_NONE);
            tv_info.setText(getResources().getString(R.string.label_ellipsis));
            tv_turno.setText(getResources().getString(R.string.label_zero));
            tv_turno_opcion.setBackgroundResource(R.drawable.label_turno_opt_green);
            tv_turno_opcion.setText(getResources().getString(R.string.label_ellipsis));

            return;
        }

        Timber.e(zonaAsignada.getZona());
        Timber.e(">>> "+zonaAsignada.getTurno());


        if(zonaAsignada.getTurno() > 0){
            ly_info.setVisibility(View.VISIBLE);
            ly_turno.setVisibility(View.VISIBLE);
            presenter.setActionBtnTurno(ly_turno, HomePresenter.TURNO_ACTION_CANCEL);

            String zona_origen_icon = ""+zonaAsignada.getZona();
            tv_info.setText(zona_origen_icon);
            tv_turno.setText(String.valueOf(zonaAsignada.getTurno()));
            tv_turno_opcion.setBackgroundResource(R.drawable.label_turno_opt_red);
            tv_turno_opcion.setText(getResources().getString(R.string.btn_label_exit));
        }else{
            Timber.e("Turno <= 0");
            // The text "null" is treated like a missing zone, so both give the hidden, placeholder
            // state.
            if(zonaAsignada.getZona() == null || zonaAsignada.getZona().equals("null")){

                ly_info.setVisibility(View.GONE);
                ly_turno.setVisibility(View.GONE);
                presenter.setActionBtnTurno(ly_turno, HomePresenter.TURNO_ACTION_NONE);
                tv_info.setText(getResources().getString(R.string.label_ellipsis));
                tv_turno.setText(getResources().getString(R.string.label_zero));
                tv_turno_opcion.setBackgroundResource(R.drawable.label_turno_opt_green);
                tv_turno_opcion.setText(getResources().getString(R.string.label_ellipsis));
            }else{
                ly_info.setVisibility(View.VISIBLE);
                ly_turno.setVisibility(View.VISIBLE);
                presenter.setActionBtnTurno(ly_turno, HomePresenter.TURNO_ACTION_GET);

                String zona_origen_icon = ""+zonaAsignada.getZona();
                tv_info.setText(zona_origen_icon);
                tv_turno.setText(getResources().getString(R.string.label_zero));
                tv_turno_opcion.setBackgroundResource(R.drawable.label_turno_opt_green);
                tv_turno_opcion.setText(getResources().getString(R.string.btn_label_get));
            }
        }
    }
    /**
     * Null rides are ignored, keeping the previous ride and client point. If the unit position is
     * not yet known, showRoute returns and the next first-load location broadcast retries it.
     */
    public void showCarreraActiva(Carrera carrera){
        if(carrera != null) {
            carrera_activa = carrera;

            ubicacion_cliente = LocationHelper.getLatLngFromText(carrera.getUbicacion());

            showRoute();
        }
    }

    public void onMapReady(GoogleMap googleMap) {
        Timber.i("onMapReady!");
        mapReady = true;
        mMap = googleMap;
        try {
            // Enabling the my-location layer throws SecurityException without location permission;
            // catching it lets the rest of the map setup continue.
            mMap.setMyLocationEnabled(true);
        }catch(SecurityException e){
            e.printStackTrace();
        }
        mMap.getUiSettings().setCompassEnabled(true);

        fixMapPositionControllers();

        LatLng coordenas = LocationHelper.getLatLng(context);
        if(coordenas != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenas, Config.MAP_ZOOM));
    }
    /**
     * Moves the built-in my-location button to the bottom right by clearing the top rule, adding
     * the bottom rule and setting a 30 px right and 80 px bottom margin. Any failed lookup or cast
     * is only printed and leaves the default position.
     */
    private void fixMapPositionControllers(){
        View locationButton;
        RelativeLayout.LayoutParams rlp;
        try {
            // location button is the view with id 2 next to the view with id 1
            locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            rlp.setMargins(0, 0, 30, 80);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private BroadcastReceiver locationBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("locationBroadcast");
            // Only broadcasts carrying a location extra update the unit point; the camera follows
            // it only once the map is ready.
            if(intent.hasExtra("location")){
                ubicacion_unidad = LocationHelper.getLatLngFromText(intent.getStringExtra("location"));
                Timber.i(">>> "+ubicacion_unidad.toString());
                if(mapReady) {
                    Timber.i("Moving");
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion_unidad, Config.MAP_ZOOM));
                }
            }
            // The first location after a start draws the route that showCarreraActiva could not
            // draw while the unit point was missing.
            if(firstLoad){
                firstLoad = false;
                showRoute();
            }
        }
    };
    private BroadcastReceiver generalBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("General Info Receiver");
            // Every general-info broadcast triggers a zone reload, whose result arrives through
            // showZoneInfo.
            presenter.getZoneInfo();
        }
    };

    /**
     * Returns silently until both points and the map exist, so callers can invoke it at any time.
     */
    private void showRoute(){
        if(ubicacion_cliente == null || ubicacion_unidad == null || !mapReady) return;

        // Requests a driving route from unit to client with Spanish text and metric units; the
        // answer comes back asynchronously in the callback below.
        GoogleDirection.withServerKey(Config.GoogleServerAPIKey)
                .from(ubicacion_unidad)
                .to(ubicacion_cliente)
                .transportMode("driving")
                .language("es")
                .unit("metric")
                .execute(new DirectionCallback() {
                    @Override
                    public void onDirectionSuccess(Direction direction, String rawBody) {
                        String status = direction.getStatus();
                        Timber.e(status);
                        // Only an OK status is drawn, using the first route; other statuses and
                        // failures are only logged and leave any earlier marker and line in place.
                        if(status.equals("OK")) {
                            Route route = direction.getRouteList().get(0);
                            Home.this.processLegResult(route);
                        }
                    }
                    @Override
                    public void onDirectionFailure(Throwable t) {
                        Timber.e("Error: "+t.toString());
                    }
                });
    }
    /**
     * Uses the first leg of the route, then removes the old marker and polyline before adding new
     * ones, so the map holds at most one of each.
     */
    private void processLegResult(Route route){
        Leg leg = route.getLegList().get(0);
        Timber.e(">>> "+route.getLegList());

        if(endMarker!=null){
            endMarker.remove();
        }
        endMarker = mMap.addMarker(new MarkerOptions().position(ubicacion_cliente).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_red)).title(carrera_activa.getDireccion()));
        endMarker.showInfoWindow();

        ArrayList<LatLng> directionPositionList = leg.getDirectionPoint();

        PolylineOptions polyLineOptions =
                DirectionConverter.createPolyline(context, directionPositionList, 5, Color.GREEN);
        if(routePolyline!=null){
            routePolyline.remove();
        }

        routePolyline = mMap.addPolyline(polyLineOptions);
    }

    /**
     * Opens external navigation to the client point; without one it shows a snackbar anchored on
     * the tapped view.
     */
    public void openNavigationAction(View view){
        if(ubicacion_cliente != null){
            LocationHelper.openGMAPNavigation(getActivity(), ubicacion_cliente);
        }else{
            Snackbar.make(view, "No se detecto una dirección hacia el cliente", Snackbar.LENGTH_LONG).show();
        }
    }


    private BroadcastReceiver taximetroBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the overlay disabled in Config, every broadcast keeps the tiny taximeter
            // hidden.
            if(Config.OVERLAY_MAP_TAXIMERO){
                taximetroUpdateUI(intent);
            }else{
                ly_taximetro_tiny.setVisibility(View.GONE);
            }
        }
    };
    /**
     * An empty bundle changes nothing; otherwise the overlay is shown and each present key updates
     * one field. Speed uses one decimal, so 42.37 becomes "42.4 Km/h", and cost two decimals, so
     * 12.5 becomes "$ 12.50". The digital font is loaded from assets on each call, and any
     * exception is only printed.
     */
    public void taximetroUpdateUI(Intent intent){
        Bundle bundle = intent.getExtras();

        try {

            if (!bundle.isEmpty()) {
                Typeface digitalib = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ds-digib.ttf");

                ly_taximetro_tiny.setVisibility(View.VISIBLE);

                TextView tv_tarifa = (TextView) rootView.findViewById(R.id.tv_tarifa);
                tv_tarifa.setTypeface(digitalib);
                tv_autorizacion.setTypeface(digitalib);

                TextView tv_velocidad = (TextView) rootView.findViewById(R.id.tv_velocidad);
                tv_velocidad.setTypeface(digitalib);

                TextView tv_costo = (TextView) rootView.findViewById(R.id.tv_costo);
                tv_costo.setTypeface(digitalib);

                TextView tv_tiempo = (TextView) rootView.findViewById(R.id.tv_tiempo);
                tv_tiempo.setTypeface(digitalib);

                TextView tv_kms = (TextView) rootView.findViewById(R.id.tv_kms);
                tv_kms.setTypeface(digitalib);

                if (bundle.containsKey("label"))
                    tv_tarifa.setText(bundle.getString("label"));
                if (bundle.containsKey("velocidad"))
                    tv_velocidad.setText(String.format("%.1f", bundle.getFloat("velocidad")) + " Km/h");
                if (bundle.containsKey("costo_actual"))
                    tv_costo.setText("$ " + String.format("%.2f", bundle.getFloat("costo_actual")));
                if (bundle.containsKey("tiemmpo_transcurrido"))
                    tv_tiempo.setText(bundle.getString("tiemmpo_transcurrido"));
                if (bundle.containsKey("kilometros_recorridos"))
                    tv_kms.setText(bundle.getString("kilometros_recorridos") + " km");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
