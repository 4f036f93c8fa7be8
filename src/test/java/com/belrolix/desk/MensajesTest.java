/*
 * Drives the chat screen of MensajesActivity through its own views and options menu, with messages
 * seeded on the test server through TestServer.post and read back through enServidor. Each test
 * opens the screen from the navigation menu and compares the list rows with texts shaped "sender:
 * | text | age". A send types into input_mensaje and clicks the button beside it, and is checked
 * on the server in mensajes_recibidos. A refresh goes through the action_refresh menu item, and a
 * push reaches the screen through MessagingService.onMessageReceived with a chat payload.
 */
package com.belrolix.desk;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrolix.TestServer;
import com.belrolix.core.MensajesActivity;
import com.belrolix.core.config.Config;
import com.belrolix.novotaxi.R;
import com.belrolix.services.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J21: the chat screen: global, own and received messages, sending, refreshing, and the chat push. */
public class MensajesTest extends Base {

    /**
     * The send button is found as the second child (index 1) of the field's parent, so a layout
     * that moves it breaks this helper.
     */
    private static void escribirYEnviar(MensajesActivity chat, String texto) {
        EditText campo = chat.findViewById(R.id.input_mensaje);
        campo.setText(texto);
        // The "Enviar" button beside the field (android:onClick="enviarMensaje").
        ((ViewGroup) campo.getParent()).getChildAt(1).performClick();
    }

    /** Menu "Actualizar"; the item is enabled again when the refresh has ended. */
    private static void refrescar(MensajesActivity chat) {
        // A fake menu item lets the test call onOptionsItemSelected directly and keep hold of the
        // same item to watch its enabled flag.
        RoboMenuItem actualizar = new RoboMenuItem(R.id.action_refresh);
        chat.onOptionsItemSelected(actualizar);
        // The wait ends only once the activity has enabled this item again, so assertions after
        // refrescar see the refreshed list.
        esperar("el fin del refresco", actualizar::isEnabled);
    }

    /** The texts of the messages the server received from the unit. */
    private static List<String> recibidos() {
        // Only the "mensaje" field of each received object is kept, in the server's order, so
        // tests compare plain texts in send order.
        JSONArray recibidos = enServidor("mensajes_recibidos");
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < recibidos.length(); i++) {
            textos.add(recibidos.optJSONObject(i).optString("mensaje"));
        }
        return textos;
    }

    @Test
    public void listaEnviaYRefrescaLosMensajes() throws Exception {
        // One global message and one addressed to this unit's IMEI; the freshly opened screen does
        // not show them until a refresh.
        TestServer.post("operador/mensaje", "{\"global\":true,\"mensaje\":\"Vía cerrada en la Amazonas\"}");
        TestServer.post("operador/mensaje", "{\"imei\":\"" + IMEI + "\",\"mensaje\":\"Pase por la oficina\"}");
        MensajesActivity chat = abrirDesdeMenu(R.id.nav_chat, MensajesActivity.class);
        ListView lista = chat.findViewById(R.id.items_list);
        // An empty chat is rendered as one row holding the empty text.
        assertEquals(Collections.singletonList("No hay mensajes."), filas(lista));

        refrescar(chat);
        // Both operator messages carry the "Operadora:" label and an age of 00:00 because they
        // were posted just before.
        assertEquals(Arrays.asList("Operadora: | Vía cerrada en la Amazonas | Hace 00:00",
                "Operadora: | Pase por la oficina | Hace 00:00"), filas(lista));

        escribirYEnviar(chat, "Voy en camino");
        // The own message becomes the third row (index 2) at once, before the server has it, and
        // the field is emptied.
        assertEquals("Yo: | Voy en camino | Hace 00:00", filas(lista).get(2));
        assertEquals("", ((EditText) chat.findViewById(R.id.input_mensaje)).getText().toString());
        // The check is passed as a lambda so the server is read again until the send, which runs
        // in the background, arrives.
        esperarIgual(Collections.singletonList("Voy en camino"), () -> recibidos());

        // The server's copy replaces the one kept while sending: the message stays once.
        refrescar(chat);
        // Three rows, not four, after the server copy comes back.
        assertEquals(3, filas(lista).size());
        assertEquals("Yo: | Voy en camino | Hace 00:00", filas(lista).get(2));
    }

    @Test
    public void unMensajeDeDosLetrasNoSeEnvia() throws Exception {
        MensajesActivity chat = abrirDesdeMenu(R.id.nav_chat, MensajesActivity.class);
        ListView lista = chat.findViewById(R.id.items_list);

        // Two characters are refused with a toast and nothing is added to the list.
        escribirYEnviar(chat, "ok");
        assertEquals("El mensaje es muy corto.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("No hay mensajes."), filas(lista));

        // Three characters (the accented letter counts as one) are accepted, so the cut-off lies
        // between two and three.
        escribirYEnviar(chat, "sí.");
        assertEquals(Collections.singletonList("Yo: | sí. | Hace 00:00"), filas(lista));
        esperarIgual(Collections.singletonList("sí."), () -> recibidos());
    }

    @Test
    public void unMensajeQueReintentaNoCedeSuLugarAlSiguiente() throws Exception {
        MensajesActivity chat = abrirDesdeMenu(R.id.nav_chat, MensajesActivity.class);
        // The central refuses the first send (its token key changed), so the app retries it.
        TestServer.post("operador/clave", "{\"clave\": \"clave-rotada-001\"}");
        escribirYEnviar(chat, "Llego en cinco minutos");
        // The pause lets the first send reach the server and fail before the second is typed, so
        // the second is queued behind a send that is retrying.
        Thread.sleep(500);
        escribirYEnviar(chat, "Ya estoy afuera");
        // Restoring Config.MCRYPT_KEY lets the retry pass; the expected list requires the first
        // message to arrive before the second.
        TestServer.post("operador/clave", "{\"clave\": \"" + Config.MCRYPT_KEY + "\"}");
        esperarIgual(Arrays.asList("Llego en cinco minutos", "Ya estoy afuera"), () -> recibidos());
    }

    @Test
    public void unChatPorPushApareceEnLaListaAbierta() throws Exception {
        MensajesActivity chat = abrirDesdeMenu(R.id.nav_chat, MensajesActivity.class);
        ListView lista = chat.findViewById(R.id.items_list);

        // The service is created directly and handed the payload, as FCM delivery would.
        MessagingService servicio = Robolectric.buildService(MessagingService.class).create().get();
        // The push's date is the current local time, which makes the row's age read 00:00.
        String ahora = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // "global" set to "0" marks a message for this unit only; "usuario" becomes the row's
        // sender label.
        servicio.onMessageReceived(new RemoteMessage.Builder("despacho").addData("type", "chat").addData("id", "41")
                .addData("usuario", "Central").addData("global", "0").addData("mensaje", "Cliente espera en la puerta")
                .addData("fecha", ahora).build());
        // The list is read again in the lambda until the already open screen shows the push
        // without a refresh.
        esperarIgual(Collections.singletonList("Central: | Cliente espera en la puerta | Hace 00:00"), () -> filas(lista));
    }
}
