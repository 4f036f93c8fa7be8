/*
 * Checks what a cancelar_carrera push does to a stored ride. Each test stores rides, opens the
 * screen that shows the ride and sends the push. It then checks that the screen finishes, that the
 * ride's local row is gone and which driver state follows, and that the notice screen opens next.
 */
package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrolix.core.CancelarcarreraActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.TaximetroActivity;
import com.belrolix.models.taximetro.TaximetroModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;

/** J7: dispatch cancels a ride by push. */
public class CancelarCarreraTest extends Base {

    /** The meter screen closes, the meter stops, the ride goes, the driver is free and the message shows. */
    @Test
    public void cancelacionDetieneElTaximetroYAvisa() throws Exception {
        int id = carreraEnEstado(3, 2);
        servicioTaximetro();
        TaximetroActivity taximetro = abrir(TaximetroActivity.class);
        TaximetroModel medidor = new TaximetroModel(app);
        // Waits for the meter to report running first, so the later wait for getEstado to turn
        // false shows that the push stopped it.
        esperar("taxímetro en marcha", medidor::getEstado);

        push("type", "cancelar_carrera", "id", String.valueOf(id), "message", "El cliente canceló la carrera.");

        assertTrue(taximetro.isFinishing());
        esperar("taxímetro detenido", () -> !medidor.getEstado());
        assertNull(carreraLocal(id));
        // 1 is the free state, since no other ride is left stored.
        assertEquals(1, estadoConductor());
        CancelarcarreraActivity aviso = siguiente(CancelarcarreraActivity.class);
        assertEquals("El cliente canceló la carrera.", texto(aviso, R.id.info_carrera));
        pulsar(aviso, s(R.string.btn_label_entendido));
        assertTrue(aviso.isFinishing());
    }

    /** With another ride still stored, the driver stays busy; the ride's screen closes all the same. */
    @Test
    public void conOtraCarreraElConductorSigueOcupado() throws Exception {
        // This ride, with estado_carrera 0, is not the one cancelled, and its row must survive the
        // push.
        int cola = carreraEnEstado(0, 0);
        int id = carreraEnEstado(2, 0);
        CarrerasActivity carreras = abrir(CarrerasActivity.class);

        push("type", "cancelar_carrera", "id", String.valueOf(id), "message", "Cancelada por la operadora.");

        assertTrue(carreras.isFinishing());
        assertNull(carreraLocal(id));
        assertNotNull(carreraLocal(cola));
        // 3 keeps the driver busy because the queued ride remains stored.
        assertEquals(3, estadoConductor());
        siguiente(CancelarcarreraActivity.class);
    }
}
