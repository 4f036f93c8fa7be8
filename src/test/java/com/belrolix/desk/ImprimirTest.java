/*
 * Tests the print screen against Robolectric's Bluetooth shadows. The @Before stores the printer
 * address and receipt text in BluetoothModel, enables the adapter, names the remote device and
 * keeps the socket it creates. Each test then builds ImprimirActivity and steers that socket or
 * the adapter. It blocks and then releases the connect to watch status and buttons change, makes
 * connect throw to see the failure state, or switches the adapter off to see the enable prompt.
 * disponibles lets the socket's output be polled from a lambda.
 */
package com.belrolix.desk;

import static com.belrolix.TestHost.pulsar;
import static com.belrolix.TestHost.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;

import com.belrolix.core.ImprimirActivity;
import com.belrolix.models.BluetoothModel;
import com.belrolix.novotaxi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * J15: printing the prepared receipt. The printer is Robolectric's Bluetooth host: the adapter, the device and
 * the socket it hands out (one per test), whose output the test reads back.
 */
public class ImprimirTest extends Base {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * The screen shows this text verbatim and writes it to the socket framed by two newlines on
     * each side.
     */
    private static final String RECIBO = "\n================================\nUnidad: 12\nAutorizacion: 901\nCosto: $ 3.50\n";

    private BluetoothAdapter adaptador;
    private BluetoothSocket socket;

    @Before
    public void prepararImpresora() throws Exception {
        BluetoothModel modelo = new BluetoothModel(app);
        modelo.setPrinterMacAddress(MAC);
        modelo.setDataToPrint(RECIBO);
        adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = adaptador.getRemoteDevice(MAC);
        shadowOf(impresora).setName("PT-210");
        // The socket is kept so each test can configure it before the screen connects.
        socket = impresora.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * available() declares IOException, so it is rethrown unchecked to fit inside a
     * BooleanSupplier.
     */
    private static int disponibles(InputStream entrada) {
        try {
            return entrada.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void conectaConLaImpresoraEImprimeElRecibo() throws Exception {
        // Holding the connect keeps the screen in its "Conectando..." state long enough to check
        // it.
        shadowOf(socket).blockConnect();
        ImprimirActivity imprimir = Robolectric.buildActivity(ImprimirActivity.class).setup().get();
        assertEquals(RECIBO, texto(imprimir, R.id.print_output));
        esperarIgual("Conectando...", () -> texto(imprimir, R.id.status_output));
        assertEquals(View.GONE, imprimir.findViewById(R.id.btn_imprimir).getVisibility());

        // Releasing the connect lets it finish, and the status then names the device set in the
        // @Before.
        shadowOf(socket).unblockConnect();
        esperarIgual("Conectado a: PT-210", () -> texto(imprimir, R.id.status_output));
        assertEquals(View.VISIBLE, imprimir.findViewById(R.id.btn_imprimir).getVisibility());
        assertEquals(View.GONE, imprimir.findViewById(R.id.btn_conectar).getVisibility());

        imprimir.findViewById(R.id.btn_imprimir).performClick();
        // The expected bytes are RECIBO plus four newline bytes.
        byte[] esperado = ("\n\n" + RECIBO + "\n\n").getBytes();
        // The write lands on the service's writer thread: wait for it rather than block on an empty pipe.
        InputStream impreso = shadowOf(socket).getOutputStreamSink();
        // The wait ends once at least the whole expected receipt has arrived.
        esperar("el recibo en la impresora", () -> disponibles(impreso) >= esperado.length);
        // Everything available is read, so any extra bytes make the comparison fail.
        byte[] escrito = new byte[disponibles(impreso)];
        assertEquals(escrito.length, impreso.read(escrito));
        assertArrayEquals(esperado, escrito);
    }

    @Test
    public void siLaImpresoraNoRespondeLoDiceYDejaVolverAConectar() throws Exception {
        // A printer that does not answer: its socket refuses to connect.
        shadowOf(socket).setConnectException(new IOException("sin respuesta"));
        socket.close();
        ImprimirActivity imprimir = Robolectric.buildActivity(ImprimirActivity.class).setup().get();
        esperarIgual("No se pudo conectar con la impresora", () -> texto(imprimir, R.id.status_output));
        View conectar = imprimir.findViewById(R.id.btn_conectar);
        // After the failure the connect button is visible and enabled again for a retry.
        assertTrue(conectar.isEnabled());
        assertEquals(View.VISIBLE, conectar.getVisibility());
        assertEquals(View.GONE, imprimir.findViewById(R.id.btn_imprimir).getVisibility());
    }

    @Test
    public void conElBluetoothApagadoPideEncenderloONoImprime() {
        // With the adapter off, the screen asks to enable Bluetooth instead of connecting.
        shadowOf(adaptador).setEnabled(false);
        // Each button gets a fresh screen, so the latest dialog is always the one that screen just
        // showed.
        for (int boton : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ImprimirActivity imprimir = Robolectric.buildActivity(ImprimirActivity.class).setup().get();
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("El Bluetooth está apagado. ¿Desea activarlo?", shadowOf(dialogo).getMessage().toString());
            pulsar(dialogo, boton);
            if (boton == AlertDialog.BUTTON_POSITIVE) {
                // The positive answer asks the system, for a result, to enable Bluetooth.
                assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                        shadowOf(imprimir).getNextStartedActivityForResult().intent.getAction());
            } else {
                // The negative answer closes the print screen.
                assertTrue(imprimir.isFinishing());
            }
        }
    }
}
