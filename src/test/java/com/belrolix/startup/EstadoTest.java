/*
 * Tests availability from the drawer switch in Navigation and from EstadosActivity. Each change is
 * checked in three places: the visible label, the local UserModel state and the server record read
 * through estado(). States 1 and 2 toggle between Disponible and No disponible, while states 3 and
 * 4 are shown as rides in progress and block any change. Server updates are asynchronous, so those
 * checks poll for up to five seconds.
 */
package com.belrolix.startup;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Button;

import com.belrolix.core.EstadosActivity;
import com.belrolix.core.Navigation.views.Navigation;
import com.belrolix.models.UserModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: availability from the drawer switch and from EstadosActivity. */
@RunWith(RobolectricTestRunner.class)
public class EstadoTest extends Arranque {

    @Test
    public void interruptorDelMenuAlternaDisponibilidadYAvisaAlServidor() throws Exception {
        Navigation nav = abrirNavegacion().get();
        MenuItem estado = ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_status);
        SwitchCompat interruptor = estado.getActionView().findViewById(R.id.drawer_switch);
        // After start-up the unit is available, and its title is coloured green.
        verTitulo(estado, "Disponible", R.color.cpb_green);
        assertTrue(interruptor.isChecked());

        interruptor.performClick();
        esperar(() -> estado().optInt("estado") == 2, 5000);
        verTitulo(estado, "No disponible", R.color.cpb_blue);
        assertFalse(interruptor.isChecked());
        // The local state follows the switch as well as the server's.
        assertEquals(2, idEstado());

        interruptor.performClick();
        esperar(() -> estado().optInt("estado") == 1, 5000);
        verTitulo(estado, "Disponible", R.color.cpb_green);
        assertEquals(1, idEstado());

        // A ride toward the client puts the driver in state 3; the switch then refuses.
        new UserModel(app).setIdEstado(3);
        // The short pause lets the drawer redraw its title from the new local state.
        pausa(50);
        verTitulo(estado, "En curso cliente", R.color.cpb_yellow);
        interruptor.performClick();
        pausa(300);
        // The refusal message must be actually shown, not merely present in the view tree.
        assertTrue(muestra(nav, app.getString(R.string.label_error_en_estado_no_cambiable)));
        assertEquals(3, idEstado());
        // The server still holds 1 because the refused change was never sent.
        assertEquals(1, estado().getInt("estado"));
    }

    @Test
    public void pantallaDeEstadosAlternaYNoCambiaConCarreraEnCurso() throws Exception {
        // Only the start-up chain runs here, so the unit's data is in place; Navigation itself is
        // not opened.
        arrancarHasta(lanzar(null), "Navigation");
        EstadosActivity estados = Robolectric.buildActivity(EstadosActivity.class).setup().get();
        Button boton = estados.findViewById(R.id.btn_change_status);
        assertEquals("Disponible", texto(estados, R.id.output_estado));
        assertEquals("Cambiar a: No disponible", boton.getText().toString());

        boton.performClick();
        // The screen changes at once, before the server confirms.
        assertEquals("No disponible", texto(estados, R.id.output_estado));
        assertEquals("Cambiar a: Disponible", boton.getText().toString());
        esperar(() -> estado().optInt("estado") == 2, 5000);
        assertEquals(2, idEstado());

        new UserModel(app).setIdEstado(4);
        // A fresh screen is built so it reads state 4 as it opens.
        estados = Robolectric.buildActivity(EstadosActivity.class).setup().get();
        boton = estados.findViewById(R.id.btn_change_status);
        assertEquals("En curso destino", texto(estados, R.id.output_estado));
        assertFalse(boton.isEnabled());
        assertEquals("Cambio no disponible", boton.getText().toString());
    }

    private int idEstado() {
        UserModel unidad = new UserModel(app);
        // The stored state is reloaded before reading, so the value is current rather than cached.
        unidad.setData();
        return unidad.getIdEstado();
    }

    private void verTitulo(MenuItem item, String texto, int color) {
        assertEquals(texto, item.getTitle().toString());
        // The colour is checked through the first ForegroundColorSpan found over the title's text.
        ForegroundColorSpan[] colores = ((Spanned) item.getTitle()).getSpans(0, texto.length(), ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(app, color), colores[0].getForegroundColor());
    }
}
