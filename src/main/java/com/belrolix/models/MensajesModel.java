/*
 * Keeps messages in a mensajes table under the same Config.DB_LOCAL_NAME that CarrerasModel uses;
 * each database method opens the connection, runs one statement and closes it. Rows are saved from
 * caller-built ContentValues, checked and updated by id, listed oldest first, and pruned either
 * completely or down to a given set of ids. getLasId reports the highest stored id, or 0 when the
 * table is empty.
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

public class MensajesModel extends DataBaseHelper {

    private static String TAG = "MensajesModel";
    public static String TABLE_NAME = "mensajes";
    /**
     * Column definitions handed to DataBaseHelper. getMensajes selects these seven names in this
     * same order, so its cursor indexes 0 to 6 match this list.
     */
    public static String[] CAMPOS = {
            "id_mensaje int(11)",
            "owner int(1)",
            "leido int(1)",
            "global int(1)",
            "usuario varchar(45)",
            "mensaje varchar(250)",
            "fecha datetime",
    };

    private Context context = null;
    private CommonHelper helper = null;

    public MensajesModel(Context context){
        super(context,TABLE_NAME,CAMPOS, Config.DB_LOCAL_NAME);
        this.context = context;
        this.helper = new CommonHelper(context);
    }

    //entities

    public boolean guardar(ContentValues data){
        open();

        long row = insert(TABLE_NAME,data);
        // Any row id above zero counts as a saved message.
        if(row > 0){
            close();
            return true;
        }

        close();
        return false;
    }

    public boolean existeMensaje(int _id){

        // An id of zero or less returns false without touching the database.
        if(_id > 0){
            open();

            String columns[] = {"id_mensaje"};
            String where[] = {Integer.toString(_id)};
            Cursor output = query(TABLE_NAME, columns, "id_mensaje=?", where, null, null, null);

            if(output != null && output.moveToFirst()){
                LogHelper.i(TAG, "output: " + output.toString());
                close();
                return true;
            }

            close();
        }

        return false;
    }

    public boolean actualizar(int id_mensaje, ContentValues data){
        if(data != null){
            try{
                open();

                // Writes the columns in data onto the row whose id_mensaje equals the quoted id. A
                // null data returns false at once, and on an exception the connection is closed
                // before returning false.
                if(update(TABLE_NAME, data, "id_mensaje='" + Integer.toString(id_mensaje) + "'")){
                    close();
                    return true;
                }
                else{
                    close();
                    return false;
                }
            }
            catch (Exception e){
                close();
                e.printStackTrace();
            }
        }

        return false;
    }

    public ArrayList<ContentValues> getMensajes(){

        open();

        ArrayList<ContentValues> data = new ArrayList<>();
        String columns[] = {"id_mensaje", "owner", "leido", "global", "usuario", "mensaje", "fecha"};
        // Ascending fecha puts the oldest message first in the list; an empty table gives an empty
        // list.
        Cursor output = query(TABLE_NAME, columns, null, null, null, null, "fecha ASC");
        if(output != null){

            if(output.moveToFirst()){

                do{
                    ContentValues row = new ContentValues();
                    row.put("id_mensaje", output.getInt(0));
                    row.put("owner", output.getInt(1));
                    row.put("leido", output.getInt(2));
                    row.put("global", output.getInt(3));
                    row.put("usuario", output.getString(4));
                    row.put("mensaje", output.getString(5));
                    row.put("fecha", output.getString(6));
                    data.add(row);
                }while(output.moveToNext());
            }
        }

        close();

        return data;
    }

    public int getLasId(){
        open();
        int id = 0;
        try{
            // Sorting id_mensaje descending puts the largest id first: stored ids 3, 7 and 5 yield
            // 7. An empty table leaves id at 0.
            Cursor output = query(TABLE_NAME, new String[]{"id_mensaje"}, null, null, null, null, "id_mensaje DESC");
            if(output != null && output.moveToFirst()){
                id = output.getInt(0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        close();
        return id;
    }

    public boolean eliminarMensajes(){
        try{
            open();
            // A null where clause deletes every row. An already empty table returns false, because
            // zero rows were removed.
            long rows = delete(TABLE_NAME, null, null);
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

    public boolean eliminarMensajesNotIn(String _ids[]){
        try{
            open();
            // one bound placeholder per id
            StringBuilder placeholders = new StringBuilder();
            // For ids {"4","9","12"} this builds "?,?,?", giving id_mensaje NOT IN (?,?,?) with
            // the three ids bound in order, so every other message is deleted. A null array throws
            // here, and the method returns false.
            for(int i = 0; i < _ids.length; i++){
                if(i > 0){
                    placeholders.append(",");
                }
                placeholders.append("?");
            }
            String where = "id_mensaje NOT IN (" + placeholders + ")";
            long rows = delete(TABLE_NAME, where, _ids);
            close();
            LogHelper.i(TAG, "Registros eliminados: " + rows);
            if(rows > 0){
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
