/*
 * Reads and writes the local historial table through DataBaseHelper, whose constructor gets the
 * table name and the column declarations in CAMPOS. Each method opens the database, runs one
 * insert, update, delete or query, and closes it again, so callers need no open state of their
 * own. Deletes of single rows and lookups address rows by the autorizacion column.
 */
package com.belrolix.models.historial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;

public class HistorialTable extends DataBaseHelper {

    public static String TABLE_NAME = "historial";
    private static String TAG = "HistorialTable";
    private Context context = null;
    private CommonHelper helper = null;

    /**
     * Each entry is a column name followed by its SQL type. getByAutorizacion's column list and
     * the Historial fields use the same order.
     */
    public static String CAMPOS[] = {"autorizacion varchar(45)","cliente varchar(150)","fecha_asignacion varchar(45)","fecha_inicio varchar(45)","fecha_final varchar(45)","hora varchar(45)","tipo_cobro int(11)","voucher varchar(45)","kms varchar(45)","direccion varchar(150)","tiempo_carrera varchar(45)","costo_carrera varchar(45)"};
    public HistorialTable(Context context) {
        super(context, HistorialTable.TABLE_NAME, CAMPOS, Config.DB_LOCAL_NAME);
        this.context = context;
        this.helper  = new CommonHelper(context);
    }

    /**
     * Returns true only when insert yields a value above 0, closing the database on both paths.
     */
    public boolean guardarHistorial(ContentValues valores) {
        this.open();
        if (this.insert(HistorialTable.TABLE_NAME, valores) > 0) {
            this.close();
            return (true);
        } else {
            this.close();
            return(false);
        }
    }

    public boolean updateHistorial(String autorizacion, ContentValues values) {
        try {
            this.open();
            // A non-numeric autorizacion makes Long.parseLong throw, which is caught, and the
            // method returns false.
            long rows = this.update(HistorialTable.TABLE_NAME, values, Long.parseLong(autorizacion));
            this.close();
            return rows > 0;
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public boolean eliminarHistorial(int id) {
        try {
            this.open();

            // The id is bound through a ? argument rather than written into the SQL. A false
            // result covers both no matching row and any exception.
            String whereArgs[] = { Integer.toString(id) };

            long rows = this.delete(HistorialTable.TABLE_NAME, "autorizacion=?", whereArgs);
            this.close();
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void clear() {
        try {
            this.open();
            // No where clause or arguments are given, so the delete is not limited to any
            // autorizacion.
            this.delete(HistorialTable.TABLE_NAME, null, null);
            this.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Historial getByAutorizacion(String autorizacion) {
        this.open();

        Historial historial = new Historial();

        // The cursor indexes 0 to 11 below follow the order of these columns.
        String campos[]     = {"autorizacion","cliente","fecha_asignacion","fecha_inicio","fecha_final","hora","tipo_cobro","voucher","kms","direccion","tiempo_carrera","costo_carrera"};
        String whereArgs[]  = { autorizacion };

        Cursor cursor = this.query(HistorialTable.TABLE_NAME, campos, "autorizacion=?", whereArgs, null, null, null);

        // Only the first matching row is read. With no match, the returned Historial has every
        // field null rather than being a null reference.
        if(cursor != null && cursor.moveToFirst()) {
            historial.setAutorizacion(cursor.getString(0));
            historial.setCliente(cursor.getString(1));
            historial.setFecha_asignacion(cursor.getString(2));
            historial.setFecha_inicio(cursor.getString(3));
            historial.setFecha_final(cursor.getString(4));
            historial.setHora(cursor.getString(5));
            // tipo_cobro is declared int(11), and getString returns its value as text.
            historial.setTipo_cobro(cursor.getString(6));
            historial.setVoucher(cursor.getString(7));
            historial.setKms(cursor.getString(8));
            historial.setDireccion(cursor.getString(9));
            historial.setTiempo_carrera(cursor.getString(10));
            historial.setCosto_carrera(cursor.getString(11));
        }

        if (cursor != null) {
            cursor.close();
        }
        this.close();

        return historial;
    }

}
