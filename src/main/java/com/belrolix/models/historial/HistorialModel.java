/*
 * Holds, for the whole process, the historial rows last received as a JSON array, each converted
 * to ContentValues keyed by the historial column names. save replaces the list and appends a total
 * row. get hands out that same list, so readers see whatever the latest save left there.
 */
package com.belrolix.models.historial;

import android.content.ContentValues;

import com.belrolix.helpers.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialModel {

    /**
     * Created eagerly when the class loads, and every getInstance call returns this one object.
     */
    private static HistorialModel instance = new HistorialModel();

    private static String TAG = "HistorialModel";

    private ArrayList<ContentValues> _historial = new ArrayList<>();

    public static HistorialModel getInstance() {
        return instance;
    }

    public void clear() {
        LogHelper.i(TAG, "Limpiando array de historial");

        _historial.clear();
    }

    /**
     * Clears first, so a null or empty array leaves the list empty with no total row. A row that
     * throws JSONException is skipped and adds nothing to the total. A row whose costo_carrera is
     * not a number is kept and adds nothing to the total.
     */
    public void save(JSONArray data) {
        clear();

        LogHelper.i(TAG, "Grabando carreras del historial");
        int   i   = 0;
        // Running sum of costo_carrera. For costs "10.5", "abc" and "4" it ends at 14.5, and the
        // list holds three data rows plus the total row.
        Float total = 0f;

        if ( data != null) {
            try {
                if ( data.length() > 0) {
                    while ( i < data.length() ) {
                        JSONObject row = null;
                        try {
                            //Obteniendo el objeto en crudo
                            row      = data.getJSONObject(i);
                            LogHelper.i(TAG, "AUT: " + row.getString("autorizacion"));

                            ContentValues values = new ContentValues();
                            // autorizacion and tipo_cobro go in as ints, so a value that is not an
                            // integer throws JSONException and the row is dropped before being
                            // added.
                            values.put("autorizacion", row.getInt("autorizacion"));
                            values.put("cliente", row.getString("cliente"));
                            values.put("fecha_asignacion", row.getString("fecha_asignacion"));
                            values.put("fecha_inicio", row.getString("fecha_inicio"));
                            values.put("fecha_final", row.getString("fecha_final"));
                            values.put("hora", row.getString("hora"));
                            values.put("tipo_cobro", row.getInt("tipo_cobro"));
                            values.put("voucher", row.getString("voucher"));
                            values.put("kms", row.getString("kms"));
                            values.put("direccion", row.getString("direccion"));
                            values.put("tiempo_carrera", row.getString("tiempo_carrera"));
                            values.put("costo_carrera", row.getString("costo_carrera"));

                            _historial.add(values);
                            // Parsed only after the row is added, which is why a bad cost keeps
                            // the row but is left out of the sum.
                            total += Float.parseFloat(row.getString("costo_carrera"));
                        } catch ( JSONException | NumberFormatException e ) {
                            e.printStackTrace();
                        }
                        i++;
                    }

                    // Fila final con el total acumulado de costos
                    ContentValues values = new ContentValues();
                    // The total row has no fecha_inicio or fecha_final keys and uses empty strings
                    // elsewhere. That includes autorizacion, which data rows store as an int.
                    values.put("autorizacion", "");
                    values.put("cliente", "");
                    values.put("fecha_asignacion", "");
                    values.put("hora", "Total:");
                    values.put("tipo_cobro", "");
                    values.put("voucher", "");
                    values.put("kms", "");
                    values.put("direccion", "");
                    values.put("tiempo_carrera", "");
                    // Float.toString gives, for example, "14.5", or "15.0" for a whole total.
                    values.put("costo_carrera", Float.toString(total));

                    _historial.add(values);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        LogHelper.i(TAG, "Elementos grabados: " + String.valueOf(_historial.size()));
    }

    /**
     * Returns the internal list itself, not a copy. A caller's changes alter the model, and a
     * later save or clear empties the list the caller is holding.
     */
    public ArrayList<ContentValues> get() {
        LogHelper.i(TAG, "Elementos: " + String.valueOf(_historial.size()));

        return(_historial);
    }

}
