package com.belrolix.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.core.ConfiguracionActivity;
import com.belrolix.core.DeviceBluetoothActivity;
import com.belrolix.models.BluetoothModel;
import com.belrolix.novotaxi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** J16: choosing the printer (paired or found by a scan), its approval by the server, and clearing it. */
public class ConfiguracionTest extends Base {

    private BluetoothAdapter adaptador;

    @Before
    public void encenderBluetooth() {
        adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
    }

    private BluetoothDevice dispositivo(String mac, String nombre) {
        BluetoothDevice dispositivo = adaptador.getRemoteDevice(mac);
        shadowOf(dispositivo).setName(nombre);
        return dispositivo;
    }

    private static String etiqueta(ConfiguracionActivity configuracion) {
        return ((TextView) configuracion.findViewById(R.id.impresora_label)).getText().toString();
    }

    /** The picker's answer handed back to the settings screen. */
    private static void elegida(ConfiguracionActivity configuracion, Intent pedido, String mac) {
        shadowOf(configuracion).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().putExtra(DeviceBluetoothActivity.EXTRA_DEVICE_ADDRESS, mac));
    }

    @Test
    public void eligeUnaImpresoraEncontradaYElServidorLaAprueba() throws Exception {
        shadowOf(adaptador).setBondedDevices(Collections.singleton(dispositivo("00:11:22:33:44:55", "PT-210")));
        ConfiguracionActivity configuracion = abrirDesdeMenu(R.id.nav_config, ConfiguracionActivity.class);
        assertEquals("No asignado", etiqueta(configuracion));

        configuracion.findViewById(R.id.btn_impresora).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(configuracion).getNextStartedActivityForResult();
        DeviceBluetoothActivity selector = Robolectric.buildActivity(DeviceBluetoothActivity.class, pedido.intent)
                .setup().get();
        assertEquals(Collections.singletonList("PT-210\n00:11:22:33:44:55"), filas(selector.findViewById(R.id.paired_devices)));

        // The scan: the adapter finds one more printer, then ends.
        View buscar = selector.findViewById(R.id.btn_scan);
        buscar.performClick();
        assertTrue(adaptador.isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, dispositivo("00:11:22:33:44:56", "PT-210 B")));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        esperar("el fin de la búsqueda", buscar::isEnabled);
        assertEquals("Seleccione un dispositivo", selector.getTitle().toString());
        ListView nuevas = selector.findViewById(R.id.new_devices);
        assertEquals(Collections.singletonList("PT-210 B\n00:11:22:33:44:56"), filas(nuevas));

        nuevas.performItemClick(nuevas.getAdapter().getView(0, null, nuevas), 0, 0);
        assertTrue(selector.isFinishing());
        shadowOf(configuracion).receiveResult(pedido.intent, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent());
        esperarIgual("00:11:22:33:44:56", () -> etiqueta(configuracion));
        assertEquals("00:11:22:33:44:56", new BluetoothModel(app).getPrinterMacAddress());
        assertEquals("[\"00:11:22:33:44:56\"]", enServidor("impresoras_aprobadas").toString());
    }

    @Test
    public void elAvisoSinDispositivosVinculadosNoSeEligeComoImpresora() {
        ConfiguracionActivity configuracion = abrirDesdeMenu(R.id.nav_config, ConfiguracionActivity.class);
        configuracion.findViewById(R.id.btn_impresora).performClick();
        DeviceBluetoothActivity selector = Robolectric.buildActivity(DeviceBluetoothActivity.class,
                shadowOf(configuracion).getNextStartedActivityForResult().intent).setup().get();
        ListView vinculadas = selector.findViewById(R.id.paired_devices);
        assertEquals(Collections.singletonList("No hay dispositivos vinculados"), filas(vinculadas));

        vinculadas.performItemClick(vinculadas.getAdapter().getView(0, null, vinculadas), 0, 0);
        assertFalse(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
    }

    @Test
    public void unaImpresoraRechazadaNoSeGuarda() throws Exception {
        ConfiguracionActivity configuracion = abrirDesdeMenu(R.id.nav_config, ConfiguracionActivity.class);
        configuracion.findViewById(R.id.btn_impresora).performClick();
        elegida(configuracion, shadowOf(configuracion).getNextStartedActivityForResult().intent, "AA:BB:CC:DD:EE:FF");

        esperar("la respuesta del servidor", () -> etiqueta(configuracion).equals("Sin impresora"));
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La impresora no fue aceptada por el servidor.", shadowOf(aviso).getMessage().toString());
        assertEquals("", new BluetoothModel(app).getPrinterMacAddress());
        assertEquals(0, enServidor("impresoras_aprobadas").length());
    }

    @Test
    public void unaPulsacionLargaQuitaLaImpresoraSinAbrirElSelector() {
        new BluetoothModel(app).setPrinterMacAddress("00:11:22:33:44:55");
        ConfiguracionActivity configuracion = abrirDesdeMenu(R.id.nav_config, ConfiguracionActivity.class);
        assertEquals("00:11:22:33:44:55", etiqueta(configuracion));

        View boton = configuracion.findViewById(R.id.btn_impresora);
        pulsacionLarga(boton, boton.getWidth() / 2f, boton.getHeight() / 2f);
        assertEquals("", etiqueta(configuracion));
        assertEquals("", new BluetoothModel(app).getPrinterMacAddress());
        assertNull(shadowOf(configuracion).getNextStartedActivity());
    }
}
