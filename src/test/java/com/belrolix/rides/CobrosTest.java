package com.belrolix.rides;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolix.core.CarrerasActivity;
import com.belrolix.core.CobrosActivity;
import com.belrolix.core.ImprimirActivity;
import com.belrolix.models.BluetoothModel;
import com.belrolix.novotaxi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: charging the finished ride, finishing it with the server and preparing the receipt. */
public class CobrosTest extends Base {

    /** Cash: confirm, the server records the charge, the receipt is ready and, with no printer, Carreras opens. */
    @Test
    public void cobroEnEfectivoSinImpresora() throws Exception {
        int id = carreraEnEstado(4, 2);
        CobrosActivity cobros = abrir(CobrosActivity.class);
        assertEquals("Autorización: " + id + "\n\nDuración: 00:12:30\nKms: 3.20\nCosto: $ 4.75",
                texto(cobros, R.id.info_carrera));

        pulsar(cobros, "Efectivo");
        pulsar(dialogo(s(R.string.dialog_question_cobro_efectivo)), AlertDialog.BUTTON_POSITIVE);
        siguiente(CarrerasActivity.class);
        assertTrue(cobros.isFinishing());
        assertNull(carreraLocal(id));
        assertEquals(1, estadoConductor());
        String recibo = new BluetoothModel(app).getDataToPrint();
        assertTrue(recibo, recibo.contains("Unidad: 12\nConductor: Juan Pérez\nR.U.C.: 1712345678001\nAutorizacion: " + id));
        assertTrue(recibo, recibo.contains("\nKms: 3.20\nDuracion: 00:12:30\n\nCosto: $ 4.75"));
        JSONObject servidor = finalizada(id);
        assertEquals(1, servidor.getInt("tipo_cobro"));
        assertEquals("4.75", servidor.getString("costo"));
        assertEquals("3.20", servidor.getString("kms"));
    }

    /** A typed voucher goes to the server and the receipt; with a printer set, SI opens the printer screen. */
    @Test
    public void voucherIngresadoConImpresora() throws Exception {
        int id = carreraEnEstado(4, 4);
        new BluetoothModel(app).setPrinterMacAddress("00:11:22:33:44:55");
        CobrosActivity cobros = abrir(CobrosActivity.class);

        pulsar(cobros, "Voucher");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog voucher = dialogo("Numero de voucher:");
        ((EditText) shadowOf(voucher).getView()).setText("V-2024-55");
        pulsar(voucher, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirmar = dialogo(s(R.string.dialog_question_cobro_voucher));
        assertTrue(((TextView) shadowOf(confirmar).getView()).getText().toString().endsWith("\nVoucher: V-2024-55"));
        pulsar(confirmar, AlertDialog.BUTTON_POSITIVE);

        pulsar(dialogo("Desea imprimir un recibo para finalizar?"), AlertDialog.BUTTON_POSITIVE);
        siguiente(ImprimirActivity.class);
        assertTrue(new BluetoothModel(app).getDataToPrint().contains("\nVoucher: V-2024-55\n"));
        JSONObject servidor = finalizada(id);
        assertEquals(2, servidor.getInt("tipo_cobro"));
        assertEquals("V-2024-55", servidor.getString("voucher"));
    }

    /** Scanning: without a scanner app QRDroidService asks for it; with one, its result is the voucher. */
    @Test
    public void voucherEscaneado() throws Exception {
        int id = carreraEnEstado(4, 2);
        CobrosActivity cobros = abrir(CobrosActivity.class);

        // A phone with no app for la.droid.qr.scan: starting it fails as on a device.
        shadowOf(app).checkActivities(true);
        pulsar(cobros, "Voucher");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pulsar(dialogo(s(R.string.dialog_question_instalar_qrdroid)), AlertDialog.BUTTON_NEGATIVE);

        // With QR Droid installed, the scan starts and QR Droid hands back what it read.
        ComponentName qr = new ComponentName("la.droid.qr", "la.droid.qr.Scan");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qr);
        IntentFilter filtro = new IntentFilter("la.droid.qr.scan");
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qr, filtro);
        pulsar(cobros, "Voucher");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent escaneo = siguienteIntent();
        assertEquals("la.droid.qr.scan", escaneo.getAction());
        shadowOf(cobros).receiveResult(escaneo, Activity.RESULT_OK,
                new Intent().putExtra("la.droid.qr.result", "QR-7781"));
        pulsar(dialogo(s(R.string.dialog_question_cobro_voucher)), AlertDialog.BUTTON_POSITIVE);
        siguiente(CarrerasActivity.class);
        assertEquals("QR-7781", finalizada(id).getString("voucher"));
    }

    /** With no finished trip loaded, Voucher offers no charge, as Efectivo does. */
    @Test
    public void voucherSinCarreraNoCobra() throws Exception {
        CobrosActivity cobros = abrir(CobrosActivity.class);

        pulsar(cobros, "Voucher");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(cobros.isFinishing());
    }

    /** Waits for the server to record the ride as finished, and returns its record. */
    private JSONObject finalizada(int id) {
        esperar("carrera finalizada en el servidor", () -> "finalizada".equals(carreraServidor(id).optString("estado")));
        return carreraServidor(id);
    }
}
