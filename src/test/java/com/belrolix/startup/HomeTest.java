/*
 * Drives the Navigation activity under Robolectric to check the Home screen: a zone turn taken and
 * dropped through confirmation dialogs, a map that follows broadcast locations and routes to a
 * stored ride's client, a meter panel fed by TaximetroService, and the panic menu item. State
 * reaches the screen in three ways: fixes delivered to LocationUpdatesService, broadcasts sent
 * through app, and rides written with CarrerasModel. Results are read back from views, the map and
 * the JSON returned by estado(). responder answers the latest AlertDialog and drains the main
 * looper. mapa is static and package-visible, so it hands back the GoogleMap of any Navigation.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belrolix.core.Home.views.Home;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;
import com.belrolix.services.LocationUpdatesService;
import com.belrolix.services.TaximetroService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home: zone turn (J18), map (J19) and panic (J26). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Arranque {

    @Test
    public void turnoDeZonaSeTomaYSeDeja() throws Exception {
        Navigation nav = abrirNavegacion().get();
        LocationUpdatesService servicio = crearServicio(LocationUpdatesService.class);
        // After this fix at -0.1807,-78.4848, the test waits for the zone line to read La Carolina
        // before it checks the turn controls.
        UbicacionTest.entregar(servicio, UbicacionTest.ubicacion(-0.1807, -78.4848));
        esperar(() -> texto(nav, R.id.tv_info).equals("La Carolina"), 5000);
        // Before any turn, the counter shows 0 and the "get" label sits on a green background.
        verTurno(nav, "0", R.string.btn_label_get, R.drawable.label_turno_opt_green);

        // Tapping the turn area opens a "Solicitud de turno" dialog. Confirming it should move the
        // counter to 1, flip the label to exit on red, and set turno to 1 in estado(), while the
        // zone name stays.
        nav.findViewById(R.id.ly_turno).performClick();
        responder("Solicitud de turno", DialogInterface.BUTTON_POSITIVE);
        esperar(() -> texto(nav, R.id.tv_turno).equals("1"), 5000);
        verTurno(nav, "1", R.string.btn_label_exit, R.drawable.label_turno_opt_red);
        assertEquals(1, estado().getInt("turno"));
        assertEquals("La Carolina", texto(nav, R.id.tv_info));

        // A second tap on the same area now asks "Cancelar turno". Confirming it clears turno in
        // estado() to null rather than 0 and restores the green get state.
        nav.findViewById(R.id.ly_turno).performClick();
        responder("Cancelar turno", DialogInterface.BUTTON_POSITIVE);
        esperar(() -> texto(nav, R.id.tv_turno).equals("0"), 5000);
        verTurno(nav, "0", R.string.btn_label_get, R.drawable.label_turno_opt_green);
        assertTrue(estado().isNull("turno"));
    }

    @Test
    public void mapaSigueLaUnidadTrazaLaRutaAlClienteYMuestraElTaximetro() throws Exception {
        ActivityController<Navigation> control = abrirNavegacion();
        Navigation nav = control.get();
        GoogleMap mapa = mapa(nav);
        View navegar = nav.findViewById(R.id.iv_opennavigation);
        // With no ride stored yet, the navigation button only shows a notice; no activity is
        // started.
        navegar.performClick();
        pausa(50);
        assertTrue(muestra(nav, "No se detecto una dirección hacia el cliente"));

        // A location broadcast as "lat,lng" text centres the camera on that point.
        app.sendBroadcast(new Intent(LocationUpdatesService.BROATCAST_ACTION).putExtra("location", "-0.1807,-78.4848"));
        pausa(50);
        assertEquals(new LatLng(-0.1807, -78.4848), mapa.getCameraPosition().target);

        // The driver accepted a ride and comes back to Home on the way to the client.
        carreraAlCliente(1600);
        // After a pause and resume with the ride stored, the test expects one marker at the ride's
        // "ubicacion" titled with its "direccion". It also expects one polyline whose first point
        // is the last broadcast position.
        control.pause().resume();
        esperar(() -> mapa.getPolylines().size() == 1, 5000);
        assertEquals(1, mapa.getMarkers().size());
        Marker cliente = mapa.getMarkers().get(0);
        assertEquals(new LatLng(-0.2029, -78.4907), cliente.getPosition());
        assertEquals("Plaza Foch", cliente.getTitle());
        assertEquals(new LatLng(-0.1807, -78.4848), mapa.getPolylines().get(0).getPoints().get(0));

        // Once a client location exists, the same button starts an ACTION_VIEW intent whose
        // google.navigation:q= URI is built from the ride's "ubicacion" text.
        navegar.performClick();
        Intent navegacion = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegacion.getAction());
        assertEquals("google.navigation:q=-0.2029,-78.4907", navegacion.getDataString());

        // The meter runs: the service's own ticks feed the small panel.
        TaximetroService taximetro = crearServicio(TaximetroService.class);
        // The meter is started by wrapping the service's binder in a Messenger and sending
        // ACTION_INICIAR_TAXIMETRO. The tiny panel then shows the single fare, "$ 0.50", zero
        // speed and zero distance. The regex lets only the last digit of the time vary, so the
        // check passes only within the first ten seconds.
        new Messenger(taximetro.onBind(new Intent())).send(Message.obtain(null, TaximetroService.ACTION_INICIAR_TAXIMETRO));
        esperar(() -> nav.findViewById(R.id.ly_taximetro_tiny).isShown(), 5000);
        assertEquals("Tarifa única", texto(nav, R.id.tv_tarifa));
        assertEquals("$ 0.50", texto(nav, R.id.tv_costo));
        assertEquals("0.0 Km/h", texto(nav, R.id.tv_velocidad));
        assertEquals("0.00 km", texto(nav, R.id.tv_kms));
        assertTrue(texto(nav, R.id.tv_tiempo).matches("00:00:0\\d"));
    }

    /** A ride on its way to the client at Plaza Foch, as the unit's database holds it. */
    private void carreraAlCliente(int id) {
        // Only id, state, address and "ubicacion" are set, and the id parameter lets each test use
        // its own ride. createTable runs before the save so the insert has a table in a fresh
        // database.
        ContentValues carrera = new ContentValues();
        carrera.put("id_carrera", id);
        carrera.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_CURSO_CLIENTE);
        carrera.put("direccion", "Plaza Foch");
        carrera.put("ubicacion", "-0.2029,-78.4907");
        CarrerasModel carreras = new CarrerasModel(app);
        carreras.createTable();
        carreras.guardarCarrera(carrera);
    }

    @Test
    public void laRutaDeUnaCarreraEnCursoSeTrazaConLaPrimeraUbicacion() throws Exception {
        // The driver reopens the app with a ride on the way to the client; no fix has arrived yet.
        Intent navegacion = arrancarHasta(lanzar(null), "Navigation");
        // The ride is stored after the launcher chain reaches Navigation but before the activity
        // is built, so Navigation starts with a ride and no fix. No route is expected until the
        // first location broadcast arrives.
        carreraAlCliente(1601);
        Navigation nav = Robolectric.buildActivity(Navigation.class, navegacion).setup().get();
        pausa(100);
        GoogleMap mapa = mapa(nav);
        assertEquals(0, mapa.getPolylines().size());

        // The first broadcast location becomes the route's first point, and the marker carries the
        // stored address.
        app.sendBroadcast(new Intent(LocationUpdatesService.BROATCAST_ACTION).putExtra("location", "-0.1807,-78.4848"));
        esperar(() -> mapa.getPolylines().size() == 1, 5000);
        assertEquals(new LatLng(-0.1807, -78.4848), mapa.getPolylines().get(0).getPoints().get(0));
        assertEquals("Plaza Foch", mapa.getMarkers().get(0).getTitle());
    }

    @Test
    public void panicoDelMenuPideConfirmacionYAvisaALaCentral() throws Exception {
        Navigation nav = abrirNavegacion().get();
        Toolbar barra = nav.findViewById(R.id.toolbar);
        // The panic item is fired straight on the toolbar menu. Declining leaves panico at 0 after
        // a short pause, and accepting below must bring it to 1.
        barra.getMenu().performIdentifierAction(R.id.action_panic, 0);
        responder(app.getString(R.string.dialog_title_panic), DialogInterface.BUTTON_NEGATIVE);
        pausa(300);
        assertEquals(0, estado().getInt("panico"));

        barra.getMenu().performIdentifierAction(R.id.action_panic, 0);
        responder(app.getString(R.string.dialog_title_panic), DialogInterface.BUTTON_POSITIVE);
        esperar(() -> estado().optInt("panico") == 1, 5000);
    }

    /**
     * Asserts that the most recent AlertDialog is showing and has the expected title, then presses
     * the given button. It idles the main looper afterwards so work posted by the click has run
     * before the caller's next assertion.
     */
    private static void responder(String titulo, int boton) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(titulo, shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The counter text and the option label are compared to the expected values. The option
     * background is compared by the drawable resource it was created from, read through its
     * Robolectric shadow.
     */
    private void verTurno(Navigation nav, String turno, int opcion, int fondo) {
        assertEquals(turno, texto(nav, R.id.tv_turno));
        assertEquals(app.getString(opcion), texto(nav, R.id.tv_turno_opcion));
        assertEquals(fondo, shadowOf(nav.findViewById(R.id.tv_turno_opcion).getBackground()).getCreatedFromResId());
    }

    /**
     * getMapAsync delivers the map through a callback, so the map is caught in a one-element array
     * and the main looper is idled to run it. The result is null if the callback has not run by
     * then. The casts assume Home sits in R.id.content and the map fragment sits in Home's child
     * manager.
     */
    static GoogleMap mapa(Navigation nav) {
        Home home = (Home) nav.getSupportFragmentManager().findFragmentById(R.id.content);
        SupportMapFragment fragmento = (SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapfragment);
        GoogleMap[] mapa = new GoogleMap[1];
        fragmento.getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }
}
