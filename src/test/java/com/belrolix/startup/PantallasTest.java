/*
 * Opens two screens from Navigation's drawer and checks each one. elegir fires a drawer item and
 * returns the intent it started, which each test builds into the real activity with Robolectric.
 * The dashboard test clicks every grid cell in order and expects eight target activities in a
 * fixed order. It then takes a zone turn on a background thread and waits for the zone line to
 * show it. The advertising test checks that its close button finishes the activity.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static com.belrolix.TestHost.vista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.GridView;

import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.ConfiguracionActivity;
import com.belrolix.core.DashboardActivity;
import com.belrolix.core.EstadosActivity;
import com.belrolix.core.HistorialActivity;
import com.belrolix.core.MensajesActivity;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.core.OfertasActivity;
import com.belrolix.core.PublicidadActivity;
import com.belrolix.core.RutasActivity;
import com.belrolix.core.ServiciosActivity;
import com.belrolix.helpers.HttpRequestHelper;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J28 (dashboard grid) and J29 (advertising screen), both opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest extends Arranque {

    @Test
    public void tableroDelMenuAbreSusOchoPantallasYMuestraLaZona() throws Exception {
        Navigation nav = abrirNavegacion().get();
        Intent intent = elegir(nav, R.id.nav_dashboard);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // The zone line starts hidden, because no turn has been taken yet at this point.
        DashboardActivity tablero = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals("Unidad: 12", texto(tablero, R.id.activity_title));
        assertFalse(tablero.findViewById(R.id.tv_zona).isShown());

        GridView grilla = tablero.findViewById(R.id.grid_menu);
        List<String> abiertas = new ArrayList<>();
        // Each cell's view is built from the adapter and clicked at its own position. The started
        // intent is consumed right away, so the next read returns the next click's intent and not
        // this one.
        for (int i = 0; i < grilla.getAdapter().getCount(); i++) {
            grilla.performItemClick(grilla.getAdapter().getView(i, null, grilla), i, i);
            abiertas.add(shadowOf(tablero).getNextStartedActivity().getComponent().getClassName());
        }
        // The lists are compared position by position, so reordering the grid items fails here
        // even if the same eight screens remain.
        assertEquals(Arrays.asList(EstadosActivity.class.getName(), CarrerasActivity.class.getName(),
                OfertasActivity.class.getName(), ServiciosActivity.class.getName(), RutasActivity.class.getName(),
                MensajesActivity.class.getName(), HistorialActivity.class.getName(),
                ConfiguracionActivity.class.getName()), abiertas);

        // A turn taken in the unit's zone reaches the zone line through the general info broadcast.
        Thread turno = new Thread(() -> new HttpRequestHelper(app).manageTurno(1));
        // The thread is joined before the wait starts, so manageTurno has returned by then. The
        // zone line is expected to show zone and turn together in one string.
        turno.start();
        turno.join();
        esperar(() -> tablero.findViewById(R.id.tv_zona).isShown(), 5000);
        assertEquals("Zona: La Carolina, Turno: 1", texto(tablero, R.id.tv_zona));
    }

    @Test
    public void publicidadDelMenuSeCierraConSuBoton() {
        Navigation nav = abrirNavegacion().get();
        Intent intent = elegir(nav, R.id.nav_publicidad);
        assertEquals(PublicidadActivity.class.getName(), intent.getComponent().getClassName());
        PublicidadActivity publicidad = Robolectric.buildActivity(PublicidadActivity.class, intent).setup().get();
        assertTrue(muestra(publicidad, "Publicidad"));
        // Clicking close should finish the activity. isFinishing is checked directly, without
        // idling the looper.
        vista(publicidad, "Cerrar").performClick();
        assertTrue(publicidad.isFinishing());
    }

    /**
     * Asserts that the drawer handled the item id and returns the next started activity intent. If
     * no activity was started it returns null, and the caller's getComponent then fails.
     */
    private static Intent elegir(Navigation nav, int item) {
        NavigationView menu = nav.findViewById(R.id.nav_view);
        assertTrue(menu.getMenu().performIdentifierAction(item, 0));
        return shadowOf(nav).getNextStartedActivity();
    }
}
