package com.belrolix.helpers;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.belrolix.core.MensajesActivity;
import com.belrolix.models.MensajesModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;

/**
 * Keeps the local chat (MensajesModel) in step with the server and tells MensajesActivity to
 * reload through BROADCAST_ACTION with the extra "update_list".
 */
public class MensajesHelper {

    private static final String TAG = "MensajesHelper";
    public static final String BROADCAST_ACTION = "com.belrolix.helpers.mensajes.update";
    // Una sola notificacion para el chat; cada mensaje nuevo la reemplaza
    private static final int ID_NOTIFICACION = 9998;

    private Context context = null;
    private CommonHelper helper = null;

    public MensajesHelper(Context context) {
        this.context = context;
        this.helper = new CommonHelper(context);
    }

    /**
     * Inserts the new messages, updates the known ones and notifies received messages newer than
     * the last stored id. The list of the location update (HttpRequestHelper) is the full set,
     * so other messages are deleted, except the driver's own ones still stored with id_mensaje
     * 0 that the server does not list yet. A push (MessagingService, which passes the application
     * context) only adds or updates.
     */
    public void procesarMensajesEntrantes(ArrayList<ContentValues> mensajes) {
        boolean listaCompleta = !(context instanceof Application);
        MensajesModel mensajesModel = new MensajesModel(context);
        mensajesModel.createTable();
        int ultimoId = mensajesModel.getLasId();

        ArrayList<String> ids = new ArrayList<>();
        ids.add("0");
        for (ContentValues mensaje : mensajes) {
            try {
                int idMensaje = Integer.parseInt(mensaje.getAsString("id_mensaje"));
                ids.add(Integer.toString(idMensaje));

                if (mensajesModel.existeMensaje(idMensaje)) {
                    mensajesModel.actualizar(idMensaje, mensaje);
                    mensajesModel.close();
                } else if (mensajesModel.guardar(mensaje)
                        && idMensaje > ultimoId && "0".equals(mensaje.getAsString("owner"))) {
                    helper.notificationIntent(ID_NOTIFICACION, context.getResources().getString(R.string.label_menu_chat),
                            mensaje.getAsString("usuario") + ": " + mensaje.getAsString("mensaje"),
                            MensajesActivity.class, R.raw.taxi_loop);
                }

                // The server's copy of an own message replaces the one saved with id 0
                if (listaCompleta && "1".equals(mensaje.getAsString("owner"))) {
                    mensajesModel.open();
                    mensajesModel.delete(MensajesModel.TABLE_NAME, "id_mensaje=0 AND owner=1 AND mensaje=?",
                            new String[]{mensaje.getAsString("mensaje")});
                    mensajesModel.close();
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Mensaje no procesado: " + mensaje.toString());
                e.printStackTrace();
            }
        }

        if (listaCompleta) {
            mensajesModel.eliminarMensajesNotIn(ids.toArray(new String[ids.size()]));
            mensajesModel.close();
        }

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("update_list", true);
        context.sendBroadcast(intent);
    }
}
