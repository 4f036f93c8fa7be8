/*
 * Drives the date-range history screen and a card's two actions. reunir walks a view tree
 * depth-first and collects the views of one class. elegirRango uses it to find the calendar
 * dialog's date pickers and buttons. tarjeta binds one card from the RecyclerView's adapter into a
 * fresh holder. The test checks that the screen starts on today with no results, loads May's two
 * rides after a range is chosen, prints the second card's receipt and opens the voucher screen
 * from the first card's photo button.
 */
package com.belrolix.desk;

import static com.belrolix.TestHost.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belrolix.core.Historial.views.History;
import com.belrolix.core.ImprimirActivity;
import com.belrolix.core.Vouchers.views.AddVoucherImg;
import com.belrolix.models.BluetoothModel;
import com.belrolix.novotaxi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J24: the history of a date range from the REST history, a card's receipt and its voucher photos. */
public class HistoryTest extends Base {

    /**
     * The view itself is tested before its children, so the root counts too. Parents come before
     * children and siblings follow child index, so the result follows layout order.
     */
    private static void reunir(View vista, Class<?> clase, List<View> encontradas) {
        if (clase.isInstance(vista)) {
            encontradas.add(vista);
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                reunir(((ViewGroup) vista).getChildAt(i), clase, encontradas);
            }
        }
    }

    /** Menu "Fechas": the first and the last day in the calendar dialog, then "Aceptar". */
    private static void elegirRango(History history, int[] desde, int[] hasta) {
        shadowOf(history).clickMenuItem(R.id.action_date);
        Dialog calendario = ShadowDialog.getLatestDialog();
        List<View> selectores = new ArrayList<>();
        List<View> botones = new ArrayList<>();
        // The first DatePicker in tree order is taken as the start of the range and the second as
        // its end.
        reunir(calendario.getWindow().getDecorView(), DatePicker.class, selectores);
        reunir(calendario.getWindow().getDecorView(), Button.class, botones);
        ((DatePicker) selectores.get(0)).updateDate(desde[0], desde[1] - 1, desde[2]);
        ((DatePicker) selectores.get(1)).updateDate(hasta[0], hasta[1] - 1, hasta[2]);
        // The last Button in tree order is clicked as "Aceptar".
        botones.get(botones.size() - 1).performClick();
    }

    /** A card as the list draws it. */
    private static View tarjeta(RecyclerView lista, int posicion) {
        // The card is built off-screen, so it does not depend on which rows the RecyclerView has
        // laid out; each call yields a new holder with the listeners set during binding.
        RecyclerView.Adapter adapter = lista.getAdapter();
        // The holder is created for the item's own view type, as the list would do.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lista, adapter.getItemViewType(posicion));
        adapter.bindViewHolder(holder, posicion);
        return holder.itemView;
    }

    @Test
    public void cargaHoyEligeUnRangoEImprimeOFotografiaUnaCarrera() {
        new BluetoothModel(app).setPrinterMacAddress("00:11:22:33:44:55");
        History history = abrirDesdeMenu(R.id.nav_history, History.class);
        // Today is formatted with the device's default time zone, in the same yyyy-MM-dd form the
        // screen shows.
        String hoy = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(hoy, ((TextView) history.findViewById(R.id.tv_inicio)).getText().toString());
        View sinResultados = history.findViewById(R.id.tv_sin_resultados);
        esperar("hoy sin carreras", () -> sinResultados.getVisibility() == View.VISIBLE);
        assertEquals("Sin resultados", ((TextView) sinResultados).getText().toString());

        elegirRango(history, new int[]{2024, 5, 1}, new int[]{2024, 5, 31});
        assertEquals("2024-05-31", ((TextView) history.findViewById(R.id.tv_final)).getText().toString());
        RecyclerView lista = history.findViewById(R.id.rv_historial);
        // The adapter can still be null before the first range load, hence the null check.
        esperar("las carreras de mayo", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, sinResultados.getVisibility());
        assertEquals(Arrays.asList("901", "2024-05-10 08:15:00", "Av. Amazonas y Naciones Unidas", "Ana Lucía Torres"),
                textos(tarjeta(lista, 0)));

        // Index 1 is ride 902; its receipt end time is checked only to the minute.
        tarjeta(lista, 1).findViewById(R.id.ib_print).performClick();
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        String recibo = ((TextView) siguiente(history, ImprimirActivity.class).findViewById(R.id.print_output))
                .getText().toString();
        assertTrue(recibo, recibo.contains("\nAutorizacion: 902\n"));
        assertTrue(recibo, recibo.contains("\nCliente: Carlos Andrade\nInicio: 2024-05-10 17:48:00\nFinal: 2024-05-10 18:10"
                + "\nVoucher: V-20240510-7\n\nKms: 6.40\nDuracion: 00:22:15\n\nCosto: $ 5.25\n"));

        // Index 0 is ride 901, whose number the voucher screen's title must show.
        tarjeta(lista, 0).findViewById(R.id.ib_photo).performClick();
        AddVoucherImg voucher = siguiente(history, AddVoucherImg.class);
        assertEquals("Autorización: 901", ((TextView) voucher.findViewById(R.id.tv_title)).getText().toString());
    }
}
