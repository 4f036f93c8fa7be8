package com.belrolix.helpers;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.belrolix.core.OfertasActivity;
import com.belrolix.core.config.Config;
import com.belrolix.models.OfertasModel;
import com.belrolix.models.OfertasnotificadasModel;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;

/**
 * Keeps the local offers (OfertasModel) in step with the server and tells OfertasActivity to
 * reload through BROADCAST_ACTION with the extra "update_list".
 */
public class OfertasHelper {

    private static final String TAG = "OfertasHelper";
    public static final String BROADCAST_ACTION = "com.belrolix.helpers.ofertas.update";
    // Estado de una oferta recibida a la que aun no se ha aplicado
    public static final int ESTADO_OFERTA_NO_APLICADA = 0;
    private static final int ESTADO_OFERTA_APLICADA = 1;

    private Context context = null;
    private CommonHelper helper = null;

    public OfertasHelper(Context context) {
        this.context = context;
        this.helper = new CommonHelper(context);
    }

    /**
     * Stores the new offers with ESTADO_OFERTA_NO_APLICADA and notifies each one once. The list
     * of the location update (HttpRequestHelper) is the full set of open offers, so stored
     * offers missing from it, or all of them when it is empty, are deleted. A push
     * (MessagingService passes itself; an application context counts as one too) only adds its
     * offer, which stays until the next location update.
     */
    public void procesarOfertasEntrantes(ArrayList<ContentValues> ofertas) {
        OfertasModel ofertasModel = new OfertasModel(context);
        ofertasModel.createTable();
        OfertasnotificadasModel notificadasModel = new OfertasnotificadasModel(context);
        notificadasModel.createTable();
        notificadasModel.clear();

        ArrayList<String> ids = new ArrayList<>();
        for (ContentValues oferta : ofertas) {
            try {
                int idCarrera = Integer.parseInt(oferta.getAsString("id_carrera"));
                ids.add(Integer.toString(idCarrera));

                if (ofertasModel.existeOferta(idCarrera)) {
                    // The estado is kept, so an applied offer stays applied
                    ContentValues datos = new ContentValues();
                    datos.put("zona", oferta.getAsString("zona"));
                    datos.put("fecha", oferta.getAsString("fecha"));
                    ofertasModel.actualizarDatosDeOferta(idCarrera, datos);
                    ofertasModel.close();
                } else {
                    ContentValues nueva = new ContentValues();
                    nueva.put("id_carrera", idCarrera);
                    nueva.put("zona", oferta.getAsString("zona"));
                    nueva.put("fecha", oferta.getAsString("fecha"));
                    nueva.put("estado", ESTADO_OFERTA_NO_APLICADA);
                    if (ofertasModel.guardarOferta(nueva) && !notificadasModel.wasNotified(idCarrera)) {
                        notificarOferta(idCarrera, oferta.getAsString("zona"));
                        ContentValues notificada = new ContentValues();
                        notificada.put("id_carrera", idCarrera);
                        notificada.put("fecha", helper.getCurrentDate(Config.DATE_FORMAT));
                        notificadasModel.save(notificada);
                    }
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Oferta no procesada: " + oferta.toString());
                e.printStackTrace();
            }
        }

        if (!esPush()) {
            if (ids.size() > 0) {
                ofertasModel.eliminarOfertasNotIn(ids.toArray(new String[ids.size()]));
            } else {
                ofertasModel.eliminarOfertas();
            }
            ofertasModel.close();
        }

        actualizarLista();
    }

    /**
     * Deletes the open offers of the zone, whose offer went to another unit.
     */
    public void procesarOfertasNoAsignadas(String zona) {
        OfertasModel ofertasModel = new OfertasModel(context);
        ofertasModel.createTable();
        for (ContentValues oferta : ofertasModel.getOfertasActivas()) {
            if (zona != null && zona.equals(oferta.getAsString("zona"))) {
                ofertasModel.eliminarOferta(oferta.getAsInteger("id_carrera"));
                ofertasModel.close();
            }
        }
        actualizarLista();
    }

    /**
     * Marks the offer (key id_carrera) as applied, so getOfertasActivas no longer lists it.
     */
    public void setAplicarOferta(ContentValues item) {
        OfertasModel ofertasModel = new OfertasModel(context);
        ofertasModel.createTable();
        ContentValues datos = new ContentValues();
        datos.put("estado", ESTADO_OFERTA_APLICADA);
        ofertasModel.actualizarDatosDeOferta(item.getAsInteger("id_carrera"), datos);
        ofertasModel.close();
    }

    private boolean esPush() {
        return context instanceof Application
                || context.getClass().getSimpleName().equals("MessagingService");
    }

    private void notificarOferta(int idCarrera, String zona) {
        helper.notificationIntent(idCarrera, context.getResources().getString(R.string.label_menu_ofertas),
                zona, OfertasActivity.class, R.raw.taxi_loop);
    }

    private void actualizarLista() {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("update_list", true);
        context.sendBroadcast(intent);
    }
}
