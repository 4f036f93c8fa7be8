/*
 * Converts a status id into the sensor code that SensorsHelper expects, then broadcasts it on the
 * shared action. The three named states map to 8, 7 and 5; every other id maps to 6.
 */
package com.belrolix.helpers;

import android.content.Context;
import android.content.Intent;

import com.belrolix.models.EstadosModel;

public class StatusBroadcastHelper {

    public static void sendStatusBroadcast(Context context, int idEstado) {
        Intent intent = new Intent("com.belrolix.logdis.sensors");
        switch(idEstado) {
            case EstadosModel.ESTADO_ID_ENCURSO_DESTINO:
                LogHelper.i("StatusBroadcastHelper", "ESTADO_ID_ENCURSO_DESTINO");
                intent.putExtra("sensor", 8);
                break;
            case EstadosModel.ESTADO_ID_ENCURSO_CLIENTE:
                LogHelper.i("StatusBroadcastHelper", "ESTADO_ID_ENCURSO_CLIENTE");
                intent.putExtra("sensor", 7);
                break;
            case EstadosModel.ESTADO_ID_DISPONIBLE:
                LogHelper.i("StatusBroadcastHelper", "ESTADO_ID_DISPONIBLE");
                intent.putExtra("sensor", 5);
                break;
            default:
                // Reached both by the not-available state and by any unknown id, so both display
                // as not available.
                LogHelper.i("StatusBroadcastHelper", "ESTADO_ID_NODISPONIBLE");
                intent.putExtra("sensor", 6);
                break;
        }

        // The broadcast is implicit, so any receiver registered for this action gets it.
        context.sendBroadcast(intent);
    }

}
