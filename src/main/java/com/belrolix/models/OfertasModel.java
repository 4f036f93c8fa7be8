package com.belrolix.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrolix.core.config.Config;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.DataBaseHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.helpers.OfertasHelper;

import java.util.ArrayList;

/**
 * Offers kept in the local database Config.DB_LOCAL_NAME and looked up by id_carrera.
 */
public class OfertasModel extends DataBaseHelper {
    public static String TABLE_NAME = "ofertas";
    private static String TAG = OfertasModel.class.getSimpleName();
    public static String[] CAMPOS = {
            "id_carrera int(11)",
            "zona varchar(100)",
            "fecha datetime",
            "estado int(1)"
    };
    private Context context = null;
    private CommonHelper helper = null;

    public OfertasModel(Context $context){
        super($context, TABLE_NAME, CAMPOS, Config.DB_LOCAL_NAME);
        this.context = $context;
        this.helper = new CommonHelper($context);
    }

    /***
     * Verifica si una oferta con concreta con determinado id ya fue mostrada
     * @param idCarrera Integer
     * @return true en caso de existir la oferta o false en caso de no existir
     */
    public boolean existeOferta(int idCarrera){
        // Ids of zero or below always report false without opening the database.
        if(idCarrera > 0){
            this.open();
            Cursor cursor;
            String[] campos = {"id_carrera"};
            String[] valores = {Integer.toString(idCarrera)};
            cursor = this.query(TABLE_NAME, campos, "id_carrera=?", valores, null, null, null);
            if(cursor != null){
                // Only the presence of a row matters; its contents are not read.
                if(cursor.moveToFirst()){
                    LogHelper.i(TAG, "output: "+cursor.toString());
                    this.close();
                    return true;
                }
            }
            this.close();
        }
        return false;
    }

    /**
     * Guarda una oferta en la base de datos local
     * @param $contenido ContentValues con los atributos de la oferta
     * @return True en caso de éxito o False en caso contrario
     */
    public boolean guardarOferta(ContentValues $contenido){
        this.open();
        long resultado = this.insert(TABLE_NAME, $contenido);
        // Only a positive insert result counts as stored.
        if(resultado > 0){
            this.close();
            return true;
        }
        this.close();
        return false;
    }

    /**
     * Elimina una oferta de la base de datos local
     * @param idCarrera ID de la oferta a eliminar
     * @return True en caso de éxito o False en caso contrario
     */
    public boolean eliminarOferta(int idCarrera) {
        try {
            this.open();
            String valor[] = {Integer.toString(idCarrera)};
            long resultado = this.delete(TABLE_NAME, "id_carrera=?", valor);
            this.close();
            // Also false when no row had that id, not only when an exception is caught.
            if (resultado > 0) {
                return true;
            }

        }catch (Exception error){
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every offer whose id_carrera is not in cConservar, so the array lists the ids to
     * keep. Returns true only when at least one row was removed, and false when none matched or an
     * exception was caught.
     */
    public boolean eliminarOfertasNotIn(String[] cConservar){
        try {
            this.open();
            // Un parámetro por cada id a conservar
            StringBuilder marcadores = new StringBuilder();
            // For example, three ids give "?,?,?", which makes "id_carrera NOT IN (?,?,?)" with
            // each placeholder bound to cConservar in the same order.
            for (int i = 0; i < cConservar.length; i++) {
                marcadores.append(i == 0 ? "?" : ",?");
            }
            String cNotIn = "id_carrera NOT IN ("+marcadores+")";

            long resultado = this.delete(TABLE_NAME, cNotIn, cConservar);
            this.close();
            LogHelper.i(TAG, "Registros eliminados: "+Long.toString(resultado));
            if (resultado > 0) {
                return true;
            }

        }catch (Exception error){
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Elimina todas los registros de ofertas de la base de ofertas
     * @return true si tiene éxito o false en caso contrario
     */
    public boolean eliminarOfertas(){
        try {
            this.open();
            long resultado = this.delete(TABLE_NAME, null, null);
            this.close();
            // Returns false when the table was already empty, since nothing was deleted.
            if (resultado > 0) {
                return true;
            }

        }catch (Exception error){
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Obtiene todas las ofertas almacenadas en la base de datos local
     * y lo convierte en un arrayList de ContentValues
     * @return Arraylist de objetos ContenValues
     */
    public ArrayList<ContentValues> getOfertas(){
        this.open();
        ArrayList<ContentValues> datos = new ArrayList<>();
        Cursor cursor;
        String[] campos = {"id_carrera", "zona", "fecha"};
        // Newest first by fecha. The reads below go by position, so they must follow the order of
        // campos.
        cursor = this.query(TABLE_NAME, campos, null, null, null, null, "fecha DESC");
        if(cursor != null){
            if (cursor.moveToFirst()){
                do{
                    ContentValues contenedor = new ContentValues();
                    contenedor.put("id_carrera", cursor.getInt(0));
                    contenedor.put("zona", cursor.getString(1));
                    contenedor.put("fecha", cursor.getString(2));
                    datos.add(contenedor);
                }while (cursor.moveToNext());
            }
        }
        this.close();
        return datos;
    }

    /**
     * Obtiene todas las ofertas activas de la base de datos local
     * que tienen estado = ESTADO_OFERTA_NO_APLICADA
     * @return ArrayList de ContentValues de cada oferta
     */
    public ArrayList<ContentValues> getOfertasActivas(){
        this.open();
        ArrayList<ContentValues> datos = new ArrayList<>();
        Cursor cursor;
        String[] campos = {"id_carrera", "zona", "fecha"};
        String[] filtros = {Integer.toString(OfertasHelper.ESTADO_OFERTA_NO_APLICADA)};
        // Same columns and order as getOfertas, limited to rows whose estado equals
        // ESTADO_OFERTA_NO_APLICADA.
        cursor = this.query(TABLE_NAME, campos, "estado=?", filtros, null, null, "fecha DESC");
        if(cursor != null){
            if (cursor.moveToFirst()){
                do{
                    ContentValues contenedor = new ContentValues();
                    contenedor.put("id_carrera", cursor.getInt(0));
                    contenedor.put("zona", cursor.getString(1));
                    contenedor.put("fecha", cursor.getString(2));
                    datos.add(contenedor);
                }while (cursor.moveToNext());
            }
        }
        this.close();
        return datos;
    }

    /**
     * Actualizar los datos de la base de datos local de una oferta concreta
     * @param idCarrera Integer ID de la oferta
     * @param contenido ContentValues con los campos a actualizar
     * @return True en caso de éxito o false en caso contrario
     */
    public boolean actualizarDatosDeOferta(int idCarrera, ContentValues contenido) {
        try {
            // A null contenido returns false without touching the database.
            if (contenido != null) {
                this.open();
                if(this.update(TABLE_NAME, contenido, "id_carrera='"+ Integer.toString(idCarrera) + "'")){
                    this.close();
                    return true;
                }
                this.close();
            }
        }catch (Exception error){
            this.close();
            error.printStackTrace();
        }
        return false;
    }

}
