package com.belrolix.rides;

import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrolix.core.CarreraentranteActivity;
import com.belrolix.core.CarrerapactadaActivity;
import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CobrosActivity;
import com.belrolix.core.TaximetroActivity;
import com.belrolix.models.CarrerasModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;

/** J33: with no ride on its way to the client, Carreras reopens the screen that fits the stored ride's state. */
public class ReanudarCarreraTest extends Base {

    @Test
    public void cadaEstadoReabreSuPantalla() throws Exception {
        // 0 queued: it becomes the ride on its way to the client, and Carreras shows it.
        int id = carreraEnEstado(0, 0);
        CarrerasActivity vacia = abrir(CarrerasActivity.class);
        assertEquals(s(R.string.label_carreras_no_servicios), texto(vacia, R.id.info_carrera));
        CarrerasActivity carreras = siguiente(CarrerasActivity.class);
        assertTrue(texto(carreras, R.id.info_carrera).startsWith("Autorización: " + id));
        assertEquals(2, (int) carreraLocal(id).getAsInteger("estado_carrera"));
        assertEquals(3, estadoConductor());
        new CarrerasModel(app).eliminarCarrera(id);

        servicioTaximetro();
        reabre(1, 0, CarreraentranteActivity.class);
        reabre(3, 2, TaximetroActivity.class);
        reabre(3, 4, CarrerapactadaActivity.class);
        reabre(4, 2, CobrosActivity.class);
    }

    private void reabre(int estado, int medicion, Class<? extends Activity> pantalla) throws Exception {
        int id = carreraEnEstado(estado, medicion);
        abrir(CarrerasActivity.class);
        siguiente(pantalla);
        new CarrerasModel(app).eliminarCarrera(id);
    }
}
