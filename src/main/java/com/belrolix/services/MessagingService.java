/*
 * Receives Firebase Cloud Messaging messages and routes each data payload, by its type key, to the
 * helpers that handle rides, ride offers and chat messages. procesarPayLoad compares the type with
 * each known value in turn. Each handler copies chosen payload keys into ContentValues and passes
 * them to its helper. Most handlers catch and print exceptions so one bad message does not stop
 * the service.
 */
package com.belrolix.services;

import android.content.ContentValues;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrolix.core.config.Config;
import com.belrolix.helpers.CarrerasHelper;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.MensajesHelper;
import com.belrolix.helpers.OfertasHelper;

import java.util.ArrayList;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    public MessagingService() {
        LogHelper.i(TAG, "MessagingService Instance OK");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "From: " + message.getFrom());
        //Obtenemos el FCM PayLoad de datos
        procesarPayLoad(message);

        //Mostramos en consola si se obtiene el body del mensaje
        if (message.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    private void procesarPayLoad(RemoteMessage message) {
        // Messages without a data payload, and payloads without a type key, are only logged.
        if (message.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + message.getData());
            Map<String, String> data = message.getData();
            //Validamos que exista el tag principal del payload
            if (data.containsKey("type")) {

                Log.i(TAG, "Si contiene type");

                String type = data.get("type");

                // The types are compared one after another; since the values differ, at most one
                // handler runs per message.
                if(type.equals("sendsms")) {

                }

                if(type.equals("carrera")) {
                    procesarCarrera(data, CarrerasHelper.TIPO_CARRERA_ENTRANTE_NORMAL);
                }

                if(type.equals("cancelar_carrera")) {
                    cancelarCarrera(data);
                }

                if(type.equals("oferta")) {
                    procesarOferta(data);
                }

                // Shares procesarCarrera with plain rides; only the incoming type passed on
                // differs, normal or offer.
                if(type.equals("asignacion_oferta")) {
                    procesarCarrera(data, CarrerasHelper.TIPO_CARRERA_ENTRANTE_OFERTA);
                }

                if(type.equals("oferta_no_asignada")) {
                    procesarOfertaNoAsignada(data);
                }

                if(type.equals("chat")) {
                    procesarMensaje(data);
                }

            }
        }
    }

    /**
     * Guardamos el objeto recibido como carrera
     *
     * @param data
     */

    private void procesarCarrera(Map<String, String> data, int tipo) {
        CarrerasHelper carreraHelper = new CarrerasHelper(this);
        CommonHelper commonHelper = new CommonHelper(this);
        try {
            ContentValues carrera = new ContentValues();
            // A key absent from the payload comes back null and is stored as null; the payload's
            // costo is kept as costo_tmp.
            carrera.put("id_carrera", data.get("id"));
            carrera.put("cliente", data.get("cliente"));
            carrera.put("direccion", data.get("direccion"));
            carrera.put("ubicacion", data.get("ubicacion"));
            carrera.put("movil", data.get("movil"));
            carrera.put("observacion", data.get("observacion"));
            carrera.put("costo_tmp", data.get("costo"));
            carrera.put("direccion_destino", data.get("direccion_destino"));
            carrera.put("destino", data.get("destino"));

            //Estado
            carrera.put("estado_carrera", CarrerasHelper.ESTADO_CARRERA_ESPERA);
            // Every pushed ride starts waiting, with the operator type. Its reception time is
            // stamped locally, not read from the payload.
            carrera.put("tipo_carrera", CarrerasHelper.TIPO_CARRERA_OPERADORA);
            carrera.put("fecha_recepcion", commonHelper.getCurrentDate(Config.DATETIME_FORMAT));
            carreraHelper.procesarCarreraEntrante(carrera, tipo);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo para cancelar la carrera que aun se muestra en estado nuevo o pre-asignada
     * @param data
     */
    private void cancelarCarrera(Map<String, String> data) {
        // This handler has no try-catch, so an exception from the helper leaves onMessageReceived.
        CarrerasHelper carreraHelper = new CarrerasHelper(this);
        ContentValues carrera = new ContentValues();
        carrera.put("id_carrera", data.get("id"));
        carrera.put("mensaje", data.get("message"));
        carreraHelper.cancelarCarrera(carrera);
    }

    /**
     * Guardamos el objeto recibido como oferta
     *
     * @param data
     */
    public void procesarOferta(Map<String, String> data) {
        OfertasHelper ofertaHelper = new OfertasHelper(this);
        try {
            ContentValues carrera = new ContentValues();
            carrera.put("id_carrera", data.get("id"));
            carrera.put("zona", data.get("zona"));
            carrera.put("fecha", data.get("fecha"));

            ArrayList<ContentValues> items = new ArrayList<>();
            // Wrapped in a one-item list because procesarOfertasEntrantes takes a batch.
            items.add(carrera);

            ofertaHelper.procesarOfertasEntrantes(items);

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Si se recibe un push de una oferta que ha sido agarrada por algun otro movil
     * @param data
     */
    public void procesarOfertaNoAsignada(Map<String, String> data) {
        LogHelper.i(TAG, "Push de oferta no asignada recibido");
        OfertasHelper ofertaHelper = new OfertasHelper(this);
        try {
            // Only the zone is passed on; the payload's id is not read.
            ofertaHelper.procesarOfertasNoAsignadas(data.get("zona"));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Guardamos un objeto recibido como mensaje
     * @param data
     */
    private void procesarMensaje(Map<String, String> data) {
        MensajesHelper mensajesHelper = new MensajesHelper(this.getApplicationContext());
        try {
            ContentValues mensaje = new ContentValues();
            mensaje.put("id_mensaje", data.get("id"));
            // owner is fixed at "0" for every incoming message.
            mensaje.put("owner", "0");
            mensaje.put("leido", "0"); //Todos los mensajes entrantes estan como no leidos
            mensaje.put("usuario", data.get("usuario"));
            mensaje.put("global", data.get("global"));
            mensaje.put("mensaje", data.get("mensaje"));
            mensaje.put("fecha", data.get("fecha"));

            LogHelper.i(TAG, mensaje.toString());

            ArrayList<ContentValues> items = new ArrayList<>();
            // A one-item list, since procesarMensajesEntrantes takes a batch.
            items.add(mensaje);

            mensajesHelper.procesarMensajesEntrantes(items);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
