/*
 * Persists rows of the carreras table in the local database named by Config.DB_LOCAL_NAME, using
 * DataBaseHelper's open, query, insert, update and delete calls. Methods that touch the database
 * open the connection themselves and close it on their normal return paths, so callers never open
 * or close anything. Reads return either ContentValues keyed by column name or, through getCarrera
 * and setDataInObject, a Carrera object. Both kinds are filled by cursor position from the
 * projection array written inside each method. Writes take caller-built ContentValues and report
 * success as a boolean; the update and delete methods catch exceptions, print them and return
 * false.
 */
package com.belrolix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;
import com.belrolix.helpers.LogHelper;

import java.util.ArrayList;

public class CarrerasModel extends DataBaseHelper {

    private static String TAG = "CarrerasModel";
    public static String TABLE_NAME = "carreras";
    /**
     * Column definitions handed to DataBaseHelper to describe the table, each a name followed by
     * its SQL type, 24 in all. The read methods below list the same names in their own order, so
     * their cursor indexes follow those projection arrays, not this one.
     */
    public static String[] CAMPOS = {
            "id_carrera int(11)",
            "id_cliente int(11)",
            "tipo_carrera int(1)",
            "estado_carrera int(1)",
            "medicion_carrera int(1)",
            "cliente_reservas int(1)",
            "cliente varchar(45)",
            "direccion varchar(45)",
            "direccion_destino varchar(45)",
            "ubicacion varchar(45)",
            "destino varchar(45)",
            "movil varchar(45)",
            "tiempo_duracion varchar(45)",
            "kms varchar(45)",
            "costo varchar(45)",
            "costo_tmp varchar(45)",
            "tipo_cobro int(1)",
            "voucher varchar(50)",
            "ubicacion_inicio varchar(50)",
            "direccion_inicio varchar(100)",
            "observacion varchar(250)",
            "fecha_recepcion datetime",
            "fecha_inicio datetime",
            "fecha datetime",
    };

    public static final String[] CARRERA_LABEL_STATUS = {"Inactivo", "En espera", "Curso Cliente", "Curso Destino", "Carrera Cobro"};

    private Context context = null;
    private CommonHelper helper = null;

    private int id_carrera = 0;
    private int id_cliente = 0;
    private int tipo_carrera = 0;
    private int estado_carrera = 0;
    private int medicion_carrera = 0;
    private int cliente_reservas = 0;
    private String cliente = null;
    private String direccion = null;
    private String ubicacion = null;
    private String movil = null;
    private String tiempo_duracion = null;
    private String kms = null;
    private String costo = null;
    private int tipo_cobro = 0;
    private String ubicacion_inicio = null;
    private String direccion_inicio = null;
    private String observacion = null;
    private String fecha_recepcion = null;
    private String fecha_inicio = null;
    private String fecha = null;

    public CarrerasModel(Context context){
        // Hands the table name, its column definitions and the local database name up to
        // DataBaseHelper. MensajesModel passes the same Config.DB_LOCAL_NAME, so both tables sit
        // under that one database name.
        super(context,TABLE_NAME,CAMPOS, Config.DB_LOCAL_NAME);
        this.context = context;
        this.helper = new CommonHelper(context);
    }

    //helpers

    public boolean existeCarrera(int id_carrera){

        // An id of zero or below returns false at once, without opening the database.
        if(id_carrera > 0){
            open();

            String columns[] = {"id_carrera"};
            String where[] = {Integer.toString(id_carrera)};
            // Only id_carrera is selected, with the id bound as a string argument; moveToFirst
            // succeeds as soon as one row matches, which is all the check needs.
            Cursor output = query(TABLE_NAME, columns, "id_carrera=?", where, null, null, null);

            if(output != null && output.moveToFirst()){
                LogHelper.i(TAG, "output: " + output.toString());
                output.close();
                close();
                return true;
            }

            // On the no-match path the cursor is still released before the connection is closed.
            if(output != null){
                output.close();
            }
            close();
        }

        return false;
    }

    //entities

    public boolean guardarCarrera(ContentValues data){
        open();
        long row = insert(TABLE_NAME,data);
        // Any row id above zero from insert counts as success; zero or a negative result returns
        // false. The connection is closed on both paths.
        if(row > 0){
            close();
            return true;
        }
        close();
        return false;
    }

    public boolean updateCarrera(String _id,ContentValues data){
        try{
            open();
            // _id is parsed as a long for the id-based update overload. A non-numeric string
            // throws NumberFormatException, which the catch turns into false. Success means at
            // least one row changed.
            long rows = update(TABLE_NAME,data,Long.parseLong(_id));
            close();
            return rows > 0;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean eliminarCarrera(int id){
        try{
            open();
            String where[] = {Integer.toString(id)};
            // Removes every row whose id_carrera equals id. A count of zero, as for an id that was
            // never stored, returns false, just as an exception does.
            long rows = delete(TABLE_NAME, "id_carrera=?", where);
            close();
            if(rows > 0){
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public ContentValues getCarreraById(int id){

        open();
        // The order of this projection fixes the cursor indexes read below: index 12 is
        // tipo_cobro, 19 is voucher and 23 is destino. Adding or moving a name here means shifting
        // every getInt and getString index that follows.
        String columns[] = {
                "id_carrera",
                "id_cliente",
                "tipo_carrera",
                "estado_carrera",
                "medicion_carrera",
                "cliente_reservas",
                "cliente",
                "direccion",
                "ubicacion",
                "movil",
                "tiempo_duracion",
                "kms",
                "tipo_cobro",
                "ubicacion_inicio",
                "direccion_inicio",
                "fecha_recepcion",
                "fecha",
                "observacion",
                "costo",
                "voucher",
                "fecha_inicio",
                "costo_tmp",
                "direccion_destino",
                "destino"
        };
        String where[] = {Integer.toString(id)};

        // Rows with this id come back newest fecha first, and only the first row is copied, so
        // several rows with one id resolve to the latest.
        Cursor output = query(TABLE_NAME,columns,"id_carrera=?",where,null,null,"fecha DESC");
        if(output != null){
            if(output.moveToFirst()){
                ContentValues data = new ContentValues();
                // The six leading columns are read with getInt and the rest with getString. That
                // includes tipo_cobro, so it lands in the result as a string.
                data.put("id_carrera", output.getInt(0));
                data.put("id_cliente", output.getInt(1));
                data.put("tipo_carrera", output.getInt(2));
                data.put("estado_carrera", output.getInt(3));
                data.put("medicion_carrera", output.getInt(4));
                data.put("cliente_reservas", output.getInt(5));
                data.put("cliente", output.getString(6));
                data.put("direccion", output.getString(7));
                data.put("ubicacion", output.getString(8));
                data.put("movil", output.getString(9));
                data.put("tiempo_duracion", output.getString(10));
                data.put("kms", output.getString(11));
                data.put("tipo_cobro", output.getString(12));
                data.put("ubicacion_inicio", output.getString(13));
                data.put("direccion_inicio", output.getString(14));
                data.put("fecha_recepcion", output.getString(15));
                data.put("fecha", output.getString(16));
                data.put("observacion", output.getString(17));
                data.put("costo", output.getString(18));
                data.put("voucher", output.getString(19));
                data.put("fecha_inicio", output.getString(20));
                data.put("costo_tmp", output.getString(21));
                data.put("direccion_destino", output.getString(22));
                data.put("destino", output.getString(23));
                close();
                return data;
            }
        }
        // With no cursor or no matching row, the connection is closed and null is returned;
        // getMovil and getFechaINicio check for that null.
        close();
        return null;
    }

    public Carrera getCarrera(int status_carrera){

        open();
        String columns[] = {
                "id_carrera",
                "id_cliente",
                "tipo_carrera",
                "estado_carrera",
                "medicion_carrera",
                "cliente_reservas",
                "cliente",
                "direccion",
                "ubicacion",
                "movil",
                "tiempo_duracion",
                "kms",
                "tipo_cobro",
                "ubicacion_inicio",
                "direccion_inicio",
                "fecha_recepcion",
                "fecha",
                "observacion",
                "costo",
                "voucher",
                "fecha_inicio",
                "costo_tmp",
                "direccion_destino",
                "destino"
        };
        String where[] = {Integer.toString(status_carrera)};

        // Ordering by fecha DESC makes moveToFirst land on the newest row in the given
        // estado_carrera. The projection above has the same 24-column layout as getCarreraById,
        // which setDataInObject reads by index.
        Cursor output = query(TABLE_NAME,columns,"estado_carrera=?",where,null,null,"fecha DESC");

        if(output != null){

            if(output.moveToFirst()){

                Carrera data = setDataInObject(output);

                close();
                return data;
            }
        }

        close();
        return null;
    }

    /**
     * Copies the current cursor row into a new Carrera by position. The cursor must already sit on
     * a row and use getCarrera's projection. A null cursor gives null.
     */
    private Carrera setDataInObject(Cursor output){

        if(output != null) {

            Carrera data = new Carrera();
            data.setId_carrera(output.getInt(0));
            data.setId_cliente(output.getInt(1));
            data.setTipo_carrera(output.getInt(2));
            data.setEstado_carrera(output.getInt(3));
            data.setMedicion_carrera(output.getInt(4));
            data.setCliente_reservas(output.getInt(5));
            data.setCliente(output.getString(6));
            data.setDireccion(output.getString(7));
            data.setUbicacion(output.getString(8));
            data.setMovil(output.getString(9));
            data.setTiempo_duracion(output.getString(10));
            data.setKms(output.getString(11));
            // tipo_cobro is read as a string here, as in the ContentValues readers, and passed to
            // its setter in that form.
            data.setTipo_cobro(output.getString(12));
            data.setUbicacion_inicio(output.getString(13));
            data.setDireccion_inicio(output.getString(14));
            data.setFecha_recepcion(output.getString(15));
            data.setFecha(output.getString(16));
            data.setObservacion(output.getString(17));
            data.setCosto(output.getString(18));
            data.setVoucher(output.getString(19));
            data.setFecha_inicio(output.getString(20));
            data.setCosto_tmp(output.getString(21));
            data.setDireccion_destino(output.getString(22));
            data.setDestino(output.getString(23));

            return data;
        }

        return null;
    }

    /**
     * Runs the same query as getCarrera, returning the newest row in the given state, but as
     * ContentValues keyed by column name; null when no row has that state.
     */
    public ContentValues getCarreraByStatus(int status_carrera){

        open();
        String columns[] = {
                "id_carrera",
                "id_cliente",
                "tipo_carrera",
                "estado_carrera",
                "medicion_carrera",
                "cliente_reservas",
                "cliente",
                "direccion",
                "ubicacion",
                "movil",
                "tiempo_duracion",
                "kms",
                "tipo_cobro",
                "ubicacion_inicio",
                "direccion_inicio",
                "fecha_recepcion",
                "fecha",
                "observacion",
                "costo",
                "voucher",
                "fecha_inicio",
                "costo_tmp",
                "direccion_destino",
                "destino"
        };
        String where[] = {Integer.toString(status_carrera)};

        Cursor output = query(TABLE_NAME,columns,"estado_carrera=?",where,null,null,"fecha DESC");
        if(output != null){
            if(output.moveToFirst()){
                ContentValues data = new ContentValues();
                data.put("id_carrera", output.getInt(0));
                data.put("id_cliente", output.getInt(1));
                data.put("tipo_carrera", output.getInt(2));
                data.put("estado_carrera", output.getInt(3));
                data.put("medicion_carrera", output.getInt(4));
                data.put("cliente_reservas", output.getInt(5));
                data.put("cliente", output.getString(6));
                data.put("direccion", output.getString(7));
                data.put("ubicacion", output.getString(8));
                data.put("movil", output.getString(9));
                data.put("tiempo_duracion", output.getString(10));
                data.put("kms", output.getString(11));
                data.put("tipo_cobro", output.getString(12));
                data.put("ubicacion_inicio", output.getString(13));
                data.put("direccion_inicio", output.getString(14));
                data.put("fecha_recepcion", output.getString(15));
                data.put("fecha", output.getString(16));
                data.put("observacion", output.getString(17));
                data.put("costo", output.getString(18));
                data.put("voucher", output.getString(19));
                data.put("fecha_inicio", output.getString(20));
                data.put("costo_tmp", output.getString(21));
                data.put("direccion_destino", output.getString(22));
                data.put("destino", output.getString(23));
                close();
                return data;
            }
        }
        close();
        return null;
    }

    public int getTotalCarreras(){
        open();
        int total = 0;
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor output = rawQuery(sql, null);
        if(output != null){
            // Counts rows by selecting the whole table and taking the cursor's row count. An empty
            // table or a null cursor gives 0.
            total = output.getCount();
            close();
            return total;
        }
        close();
        return total;
    }

    public ArrayList<ContentValues> getCarreras(){
        open();
        ArrayList<ContentValues> data = new ArrayList<>();
        // This projection has 22 names in its own order: fecha_inicio is at index 10, costo_tmp at
        // 19, direccion_destino at 20 and destino at 21.
        String columns[] = {
                "id_carrera",
                "id_cliente",
                "tipo_carrera",
                "estado_carrera",
                "medicion_carrera",
                "cliente_reservas",
                "cliente",
                "direccion",
                "ubicacion",
                "movil",
                "fecha_inicio",
                "tiempo_duracion",
                "kms",
                "tipo_cobro",
                "ubicacion_inicio",
                "direccion_inicio",
                "fecha_recepcion",
                "fecha",
                "observacion",
                "costo_tmp",
                "direccion_destino",
                "destino"
        };

        // No filter is applied, and the newest fecha comes first, so the list starts with the most
        // recent record. An empty table gives an empty list, never null.
        Cursor output = query(TABLE_NAME,columns,null,null,null,null,"fecha DESC");
        if(output != null){

            if(output.moveToFirst()){

                do{

                    ContentValues _item = new ContentValues();
                    // Each item gets fourteen keys, from indexes 0 to 10 and 19 to 21; the columns
                    // at indexes 11 to 18 are fetched by the query but not copied.
                    _item.put("id_carrera", output.getInt(0));
                    _item.put("id_cliente", output.getInt(1));
                    _item.put("tipo_carrera", output.getInt(2));
                    _item.put("estado_carrera", output.getInt(3));
                    _item.put("medicion_carrera", output.getInt(4));
                    _item.put("cliente_reservas", output.getInt(5));
                    _item.put("cliente", output.getString(6));
                    _item.put("direccion", output.getString(7));
                    _item.put("ubicacion", output.getString(8));
                    _item.put("movil", output.getString(9));
                    _item.put("fecha_inicio", output.getString(10));
                    _item.put("costo_tmp", output.getString(19));
                    _item.put("direccion_destino", output.getString(20));
                    _item.put("destino", output.getString(21));

                    data.add(_item);

                }while (output.moveToNext());
            }
            output.close();
        }

        close();
        return data;
    }

    public boolean setEstadoCarrera(int id_carrera, int estado_carrera){
        try{
            open();

            ContentValues data = new ContentValues();
            data.put("estado_carrera", estado_carrera);

            // Changes only estado_carrera, on rows whose id_carrera equals the id written as a
            // quoted literal; the boolean comes straight from DataBaseHelper's string-where
            // update.
            if(update(TABLE_NAME, data, "id_carrera='" + Integer.toString(id_carrera) + "'")){
                close();
                return true;
            }
            else{
                close();
                return false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public boolean setFechaInicio(int id_carrera, String fecha_inicio){

        try{
            open();

            ContentValues data = new ContentValues();
            data.put("fecha_inicio", fecha_inicio);

            // Writes fecha_inicio exactly as passed, with the same where form and result as
            // setEstadoCarrera.
            if(update(TABLE_NAME, data, "id_carrera='" + Integer.toString(id_carrera) + "'")){
                close();
                return true;
            }
            else{
                close();
                return false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public boolean actualizarDatosDeCarrera(int id_carrera, ContentValues data){
        // A null data returns false without opening the database; otherwise every column in data
        // is written onto the row with this id.
        if(data != null){
            try{
                open();

                if(update(TABLE_NAME, data, "id_carrera='" + Integer.toString(id_carrera) + "'")){
                    close();
                    return true;
                }
                else{
                    close();
                    return false;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    //getter and setters

    public String getMovil(int id_carrera){
        // Loads the whole row through getCarreraById just to read movil; returns null when no row
        // has this id.
        ContentValues data = getCarreraById(id_carrera);
        if(data != null){
            try{
                return data.getAsString("movil");
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String getFechaINicio(int id_carrera){
        // Loads the whole row through getCarreraById and returns fecha_inicio, or null when no row
        // has this id.
        ContentValues data = getCarreraById(id_carrera);
        if(data != null){
            try{
                return data.getAsString("fecha_inicio");
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
