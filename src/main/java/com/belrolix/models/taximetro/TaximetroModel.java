/*
 * Keeps two separate stores for the meter. The fare row for the current hour is read from the
 * SQLite table through DataBaseHelper's open, query and close. The running trip state is kept in a
 * private SharedPreferences file: the on/off flag, distance, three costs, hours, minutes and
 * seconds, last position, speed, elapse and last time. getCursor runs the same hour-window filter
 * as TaximetroDao.getTaximetro. It hands a cursor already on its first row to getDataTaximetro or
 * getData, and each of those closes the cursor. Every preference setter commits on its own and
 * returns the commit result, while resetTaximetroValues restores all the defaults in one commit.
 */
package com.belrolix.models.taximetro;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;

public class TaximetroModel extends DataBaseHelper {
    private static String TAG = "TaximetroModel";
    /**
     * Table name handed to DataBaseHelper and used in the query in getCursor.
     */
    public static String TABLE_NAME = "taximetro";
    public static String SHARED_PREFERENCES = "TAXIMETRO_PREFERENCES";
    /**
     * The constants from TAXIMETRO_ESTADO to TAXIMETRO_LASTTIME are keys in the SHARED_PREFERENCES
     * file, not table columns.
     */
    public static String TAXIMETRO_ESTADO   = "TAXIMETRO_ESTADO";
    public static String TAXIMETRO_DISTANCIA = "TAXIMETRO_DISTANCIA";
    public static String TAXIMETRO_COSTO_ESPERA = "TAXIMETRO_COSTO_ESPERA";
    public static String TAXIMETRO_COSTO_RECORRIDO = "TAXIMETRO_COSTO_RECORRIDO";
    public static String TAXIMETRO_COSTO_TOTAL = "TAXIMETRO_COSTO_TOTAL";
    public static String TAXIMETRO_HORAS = "TAXIMETRO_HORAS";
    public static String TAXIMETRO_MINUTOS = "TAXIMETRO_MINUTOS";
    public static String TAXIMETRO_SEGUNDOS = "TAXIMETRO_SEGUNDOS";
    public static String TAXIMETRO_LATITUD =  "TAXIMETRO_LATITUD";
    public static String TAXIMETRO_LONGITUD =  "TAXIMETRO_LONGITUD";
    public static String TAXIMETRO_VELOCIDAD =  "TAXIMETRO_VELOCIDAD";
    public static String TAXIMETRO_ELAPSE = "TAXIMETRO_ELAPSE";
    public static String TAXIMETRO_LASTTIME = "TAXIMETRO_LASTTIME";
    /**
     * Some of these constants carry a SQL type suffix, such as "id_cooperativa int(11)", so they
     * work only as column definitions. getCursor and getData spell those column names as plain
     * literals.
     */
    public static String ID = "id_taximetro";
    public static String ID_COOPERATIVA   = "id_cooperativa int(11)";
    public static String LABEL            = "label";
    public static String COSTO_ARRANQUE   = "costo_arranque";
    public static String MINIMO_ESPERA    = "minimo_espera";
    public static String COSTO_KILOMETRO  = "costo_kilometro decimal(12,2)";
    public static String TARIFA_MINIMA    = "tarifa_minima decimal(12,2)";
    public static String INICIO           = "inicio varchar(8)";
    public static String FINAL            = "final varchar(8)";
    /**
     * These column definitions go to the DataBaseHelper constructor along with the table name and
     * Config.DB_NAME. ID, LABEL, COSTO_ARRANQUE and MINIMO_ESPERA get their types appended here,
     * while the other entries already carry one.
     */
    public static String[] CAMPOS = new String[] {
            TaximetroModel.ID + " int(11)",
            TaximetroModel.ID_COOPERATIVA,
            TaximetroModel.LABEL + " varchar(20)",
            TaximetroModel.COSTO_ARRANQUE + " decimal(12,2)",
            TaximetroModel.MINIMO_ESPERA + " decimal(12,2)",
            TaximetroModel.COSTO_KILOMETRO,
            TaximetroModel.TARIFA_MINIMA,
            TaximetroModel.INICIO,
            TaximetroModel.FINAL
    };
    /**
     * Public and assigned once in the constructor; every getter and setter below reads and writes
     * through this instance.
     */
    public SharedPreferences sharePreferences = null;
    private CommonHelper helper = null;
    private Context context = null;

    public TaximetroModel(Context context) {
        super(context, TaximetroModel.TABLE_NAME, CAMPOS, Config.DB_NAME);
        this.context = context;
        helper = new CommonHelper(this.context);
        // MODE_PRIVATE limits the preference file to this app.
        sharePreferences = this.context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns a cursor already moved to its first matching row, or null when no row covers the
     * current hour. Callers read the cursor by position and must close it.
     */
    private Cursor getCursor() {
        String where;
        String[] fields;

        open();
        // This order sets the positions 0 to 8 that setDataInObject and getData read, so adding or
        // moving a column means updating both.
        fields = new String[]{
                TaximetroModel.ID,
                "id_cooperativa",
                TaximetroModel.LABEL,
                TaximetroModel.COSTO_ARRANQUE,
                TaximetroModel.MINIMO_ESPERA,
                "costo_kilometro",
                "tarifa_minima",
                "inicio",
                "final"
        };
        where = "((STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) "
                + "AND  STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime')))) "
                + "OR (STRFTIME('%H', inicio) > STRFTIME('%H', final) "
                + "AND (STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) "
                + "OR STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime'))))) "
                + "OR (inicio='00:00:00' AND final='00:00:00') )";

        // Same hour window as TaximetroDao.getTaximetro; a row whose start hour is after its end
        // hour runs across midnight. Rows whose times don't parse, or are NULL, are excluded
        // unless both are exactly '00:00:00'.
        Cursor cursorTaximetro = query(TaximetroModel.TABLE_NAME, fields, where, null, null, null, null);
        // moveToFirst is false when nothing matches. In that case the cursor is closed here and
        // null is returned, so callers never get an empty cursor.
        if ( cursorTaximetro != null && cursorTaximetro.moveToFirst() ) {
            close();
            return cursorTaximetro;
        }
        if ( cursorTaximetro != null ) {
            cursorTaximetro.close();
        }
        close();
        return null;
    }

    /**
     * Maps positions 0 to 8 onto a Taximetro. A null cursor still yields a new object with every
     * number 0 and every string null, rather than null.
     */
    private Taximetro setDataInObject(Cursor cursorTaximetro) {
        Taximetro objTaximetro;

        objTaximetro = new Taximetro();
        if (cursorTaximetro != null) {
            objTaximetro.setId_taximetro(cursorTaximetro.getInt(0));
            objTaximetro.setId_cooperativa(cursorTaximetro.getInt(1));
            objTaximetro.setLabel(cursorTaximetro.getString(2));
            objTaximetro.setCosto_arranque(cursorTaximetro.getFloat(3));
            objTaximetro.setMinimo_espera(cursorTaximetro.getFloat(4));
            objTaximetro.setCosto_kilometro(cursorTaximetro.getFloat(5));
            objTaximetro.setTarifa_minima(cursorTaximetro.getFloat(6));

            objTaximetro.setTime_inicio(cursorTaximetro.getString(7));
            objTaximetro.setTime_final(cursorTaximetro.getString(8));
        }
        return objTaximetro;
    }

    /**
     * Never returns null, so a caller cannot tell a missing fare row apart from a row that holds
     * all-zero rates.
     */
    public Taximetro getDataTaximetro() {
        Cursor cursorTaximetro;
        Taximetro objTaximetro;

        cursorTaximetro = this.getCursor();
        objTaximetro = setDataInObject(cursorTaximetro);
        if (cursorTaximetro != null) {
            cursorTaximetro.close();
        }
        return objTaximetro;
    }

    /**
     * Returns null when no row matches. The ids are put as ints, while the rates and times are
     * read with getString, so values holds the text form of the stored numbers.
     */
    public ContentValues getData() {
        Cursor cursorTaximetro;
        ContentValues values;

        cursorTaximetro = this.getCursor();
        if (cursorTaximetro != null) {
            values = new ContentValues();
            values.put(TaximetroModel.ID, cursorTaximetro.getInt(0));
            values.put("id_cooperativa", cursorTaximetro.getInt(1));
            values.put(TaximetroModel.LABEL, cursorTaximetro.getString(2));
            values.put(TaximetroModel.COSTO_ARRANQUE, cursorTaximetro.getString(3));
            values.put(TaximetroModel.MINIMO_ESPERA, cursorTaximetro.getString(4));
            values.put("costo_kilometro", cursorTaximetro.getString(5));
            values.put("tarifa_minima", cursorTaximetro.getString(6));
            values.put("inicio", cursorTaximetro.getString(7));
            values.put("final", cursorTaximetro.getString(8));
            cursorTaximetro.close();
            return values;
        }
        return null;
    }

    /**
     * Return boolean estado taximetro.
     */
    public boolean getEstado() {
        // False until setEstado or resetTaximetroValues has written the key.
        return sharePreferences.getBoolean(TaximetroModel.TAXIMETRO_ESTADO, false);
    }

    /**
     * Seteando estado en preferencias.
     */
    public boolean setEstado(boolean estado) {
        SharedPreferences.Editor editorTaximetro;

        // Each setter below makes its own Editor and commits just one key, so setting several
        // values costs one synchronous write apiece.
        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putBoolean(TaximetroModel.TAXIMETRO_ESTADO, estado);
        // commit blocks until the write finishes and reports whether it succeeded; the result is
        // passed straight back.
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getDistancia() {
        // 0 until the key has been written; the other float and int getters below also default to
        // 0.
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_DISTANCIA, 0);
    }

    public boolean setDistancia(float _distance) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_DISTANCIA, _distance);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getCostoRecorrido() {
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_COSTO_RECORRIDO, 0);
    }

    public boolean setCostoRecorrido(float _costoRecorrido) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_RECORRIDO, _costoRecorrido);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getCostoEspera() {
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_COSTO_ESPERA, 0);
    }

    public boolean setCostoEspera(float _costoEspera) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_ESPERA, _costoEspera);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getCostoTotal() {
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_COSTO_TOTAL, 0);
    }

    public boolean setCostoTotal(float _costoTotal) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_TOTAL, _costoTotal);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getVelocidad() {
        // Uses the same TAXIMETRO_VELOCIDAD key as the other methods, just without the class
        // prefix.
        return sharePreferences.getFloat(TAXIMETRO_VELOCIDAD, 0);
    }

    public boolean setVelocidad(float _velocidad) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TAXIMETRO_VELOCIDAD, _velocidad);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the key that setHoras writes.
     */
    public int getHora() {
        return sharePreferences.getInt(TaximetroModel.TAXIMETRO_HORAS, 0);
    }

    public boolean setHoras(int _hora) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_HORAS, _hora);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public int getMinutos() {
        return sharePreferences.getInt(TaximetroModel.TAXIMETRO_MINUTOS, 0);
    }

    public boolean setMinutos(int _minutos) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_MINUTOS, _minutos);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public int getSegundos() {
        return sharePreferences.getInt(TaximetroModel.TAXIMETRO_SEGUNDOS, 0);
    }

    public boolean setSegundos(int _segundos) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_SEGUNDOS, _segundos);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getLatitud() {
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_LATITUD, 0);
    }

    public boolean setLatitud(float _latitud) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_LATITUD, _latitud);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    public float getLongitud() {
        return sharePreferences.getFloat(TaximetroModel.TAXIMETRO_LONGITUD, 0);
    }

    public boolean setLongitud(float _longitud) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_LONGITUD, _longitud);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    /**
     * The default is 1 rather than 0, and resetTaximetroValues also writes 1, so a reset meter and
     * one never started both read 1. If getLong throws, for example with a ClassCastException
     * because the key holds another type, the trace is printed and 1 is returned.
     */
    public long getElapse() {
        long elapse = 1;
        try {
            elapse = sharePreferences.getLong(TAXIMETRO_ELAPSE, 1);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return elapse;
    }

    public boolean setElapse(long _elapse) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putLong(TaximetroModel.TAXIMETRO_ELAPSE, _elapse);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to 0. As in getElapse, a getLong failure is printed and the default is returned.
     */
    public long getLastTime() {
        long lasttime = 0;
        try {
            lasttime = sharePreferences.getLong(TAXIMETRO_LASTTIME, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return lasttime;
    }

    public boolean setLastTime(long _lasttime) {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putLong(TaximetroModel.TAXIMETRO_LASTTIME, _lasttime);
        if(editorTaximetro.commit()) {
            return true;
        }
        return false;
    }

    /**
     * Writes all thirteen preference keys in one Editor and a single commit, and returns whether
     * that commit succeeded. Each value equals the default its getter uses, so after a reset the
     * getters read the same as before any write.
     */
    public boolean resetTaximetroValues() {
        SharedPreferences.Editor editorTaximetro;

        editorTaximetro = sharePreferences.edit();
        editorTaximetro.putBoolean(TaximetroModel.TAXIMETRO_ESTADO, false);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_DISTANCIA, 0);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_ESPERA, 0);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_RECORRIDO, 0);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_COSTO_TOTAL, 0);
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_HORAS, 0);
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_MINUTOS, 0);
        editorTaximetro.putInt(TaximetroModel.TAXIMETRO_SEGUNDOS, 0);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_LATITUD, 0);
        editorTaximetro.putFloat(TaximetroModel.TAXIMETRO_LONGITUD, 0);
        editorTaximetro.putFloat(TAXIMETRO_VELOCIDAD, 0);
        // 1, to match the default in getElapse.
        editorTaximetro.putLong(TAXIMETRO_ELAPSE, 1);
        editorTaximetro.putLong(TAXIMETRO_LASTTIME, 0);

        return editorTaximetro.commit();
    }
}
