/*
 * Drives the one-day history screen through Robolectric and checks what it shows and starts.
 * elegirDia picks a day from the date menu and waits until the list's adapter has been replaced,
 * which is how each test knows that day's rows arrived. The tests check the rows and total of a
 * day with rides and the single placeholder row of an empty day. They also check that a tap offers
 * a receipt and opens the print screen, that a long press opens only the voucher screen, and that
 * a refused request leaves an empty list with an error dialog.
 */
package com.belrolix.desk;

import static com.belrolix.TestHost.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.TestServer;
import com.belrolix.core.HistorialActivity;
import com.belrolix.core.ImprimirActivity;
import com.belrolix.core.Vouchers.views.AddVoucherImg;
import com.belrolix.models.BluetoothModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** J23: the history of one day, its total, the receipt of a ride, and the voucher screen by long press. */
public class HistorialTest extends Base {

    private static final String PRINTER = "00:11:22:33:44:55";

    /** Menu "Fecha", the day in the date picker, "Aceptar"; waits for the list to change. */
    private static void elegirDia(HistorialActivity historial, int anio, int mes, int dia) {
        ListView lista = historial.findViewById(R.id.items_list);
        // The adapter is captured before the click and compared by identity, so the wait at the
        // end only passes once the screen installs a different adapter for the new day.
        Object antes = lista.getAdapter();
        shadowOf(historial).clickMenuItem(R.id.action_date_historial);
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so May given as 5 is passed as 4.
        selector.updateDate(anio, mes - 1, dia);
        pulsar(selector, DatePickerDialog.BUTTON_POSITIVE);
        esperar("la lista del día", () -> lista.getAdapter() != antes);
    }

    private HistorialActivity abrirConImpresora() {
        // The printer address is stored before the screen opens; the third test opens the screen
        // without it.
        new BluetoothModel(app).setPrinterMacAddress(PRINTER);
        return abrirDesdeMenu(R.id.nav_historial, HistorialActivity.class);
    }

    @Test
    public void muestraElDiaConSuTotalYOfreceImprimirUnaCarrera() {
        HistorialActivity historial = abrirConImpresora();
        ListView lista = historial.findViewById(R.id.items_list);

        elegirDia(historial, 2024, 5, 9);
        // May 9 has no rides, so the list holds only the placeholder row.
        assertEquals(Collections.singletonList("No hay carreras en esta fecha."), filas(lista));

        elegirDia(historial, 2024, 5, 10);
        assertEquals("Historial del 2024-05-10", ((TextView) historial.findViewById(R.id.activity_title)).getText().toString());
        // The last row is the day's total: 3.50 + 5.25 = 8.75.
        assertEquals(Arrays.asList("901 | Ana Lucía Torres | 08:15 | $ 3.50", "902 | Carlos Andrade | 17:40 | $ 5.25",
                "Total: | $ 8.75"), filas(lista));

        // Position 1 is ride 902, which the receipt below must carry, together with fields the row
        // itself does not show.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea imprimir un recibo de esta carrera?", shadowOf(dialogo).getMessage().toString());
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
        ImprimirActivity imprimir = siguiente(historial, ImprimirActivity.class);
        String recibo = ((TextView) imprimir.findViewById(R.id.print_output)).getText().toString();
        assertTrue(recibo, recibo.contains("Unidad: 12\nConductor: Juan Pérez\nR.U.C.: 1712345678001\nAutorizacion: 902\n"));
        assertTrue(recibo, recibo.contains("\nCliente: Carlos Andrade\nInicio: 2024-05-10 17:48:00\nFinal: 2024-05-10 18:10:15"
                + "\nVoucher: V-20240510-7\n\nKms: 6.40\nDuracion: 00:22:15\n\nCosto: $ 5.25\n"));
    }

    @Test
    public void unaPulsacionLargaAbreSoloLaPantallaDelVoucher() {
        HistorialActivity historial = abrirConImpresora();
        ListView lista = historial.findViewById(R.id.items_list);
        elegirDia(historial, 2024, 5, 10);
        // Advancing the main looper lets the list lay out its rows, so getChildAt(0) has a size
        // and position to aim the touch at.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View fila = lista.getChildAt(0);
        // Clearing recorded dialogs makes the null check below refer only to what the long press
        // produced.
        ShadowAlertDialog.reset();

        // The touch lands in the middle of the first row, ride 901.
        pulsacionLarga(lista, fila.getWidth() / 2f, fila.getTop() + fila.getHeight() / 2f);
        Intent voucher = iniciada(historial, AddVoucherImg.class);
        assertEquals("901", voucher.getStringExtra("TAB_AUTORIZACION"));
        // The same touch is no tap: no receipt is offered.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No further screen was started by the same touch.
        assertNull(shadowOf(historial).getNextStartedActivity());

        // A later day without runs: its placeholder row is no run to press.
        elegirDia(historial, 2024, 5, 9);
        // Same layout step as above, for the placeholder row of the empty day.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View aviso = lista.getChildAt(0);
        pulsacionLarga(lista, aviso.getWidth() / 2f, aviso.getTop() + aviso.getHeight() / 2f);
        assertNull(shadowOf(historial).getNextStartedActivity());
    }

    @Test
    public void unDiaQueNoSePuedeCargarLoAvisaSinDejarLasCarrerasDelAnterior() {
        // No printer address is stored here, because this test never reaches a receipt.
        HistorialActivity historial = abrirDesdeMenu(R.id.nav_historial, HistorialActivity.class);
        ListView lista = historial.findViewById(R.id.items_list);
        elegirDia(historial, 2024, 5, 10);
        // Two rides plus the total row.
        assertEquals(3, filas(lista).size());

        // The central rotates its token key: the request for the next day is refused.
        TestServer.post("operador/clave", "{\"clave\": \"clave-rotada-001\"}");
        elegirDia(historial, 2024, 5, 11);
        // The title already moves to the new day even though its load fails.
        assertEquals("Historial del 2024-05-11", ((TextView) historial.findViewById(R.id.activity_title)).getText().toString());
        // The previous day's rows are replaced by the placeholder rather than kept.
        assertEquals(Collections.singletonList("No hay carreras en esta fecha."), filas(lista));
        assertEquals("Error de conexión con el servidor.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
