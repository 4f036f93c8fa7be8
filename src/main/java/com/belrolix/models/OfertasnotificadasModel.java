/*
 * Records in the local ofertas_notificadas table which offer ids have already been notified, so
 * callers can check an id with wasNotified, store one with save and prune old rows with clear.
 * Each method opens the helper connection itself and closes it before returning, on both the
 * success and the failure paths.
 */
package com.belrolix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;
import com.belrolix.helpers.LogHelper;

public class OfertasnotificadasModel extends DataBaseHelper {
    public static String TABLE_NAME = "ofertas_notificadas";
    private static String TAG = OfertasnotificadasModel.class.getSimpleName();
    public static String[] CAMPOS = {
            "id_carrera int(11)",
            "fecha date"
    };
    private Context context = null;
    private CommonHelper helper = null;

    public OfertasnotificadasModel(Context $context){
        super($context, TABLE_NAME, CAMPOS, Config.DB_LOCAL_NAME);
        this.context = $context;
        this.helper = new CommonHelper($context);
    }

    /***
     * Verifica si una oferta con concreta con determinado id ya fue notificada
     * @param idCarrera Integer
     * @return true en caso de existir la oferta o false en caso de no existir
     */
    public boolean wasNotified(int idCarrera){
        // Ids of zero or below skip the query entirely and count as not notified.
        if(idCarrera > 0){
            this.open();
            Cursor cursor;
            String[] campos = {"id_carrera"};
            String[] valores = {Integer.toString(idCarrera)};
            cursor = this.query(TABLE_NAME, campos, "id_carrera=?", valores, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    cursor.close();
                    this.close();
                    return true;
                }
                cursor.close();
            }
            this.close();
        }
        return false;
    }

    /**
     * Returns true only when insert gives a positive result; the caller supplies the column
     * values, such as id_carrera and fecha.
     */
    public boolean save(ContentValues $contenido) {
        this.open();
        long resultado = this.insert(TABLE_NAME, $contenido);
        if (resultado > 0) {
            this.close();
            return true;
        }
        this.close();
        return false;
    }

    public void clear() {
        this.open();
        try {
            // SQLite's date('now', '-1 days') yields yesterday as YYYY-MM-DD text, so rows whose
            // fecha sorts before yesterday are removed.
            long resultado = this.delete(TABLE_NAME, "fecha < date('now', '-1 days')", null);
            LogHelper.i(TAG, "Registros eliminados: "+Long.toString(resultado));
        } catch (Exception error) {
            error.printStackTrace();
        }
        this.close();
    }

}
