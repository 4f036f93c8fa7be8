package com.belrolix.models.unidad;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

@Dao
public abstract class UnidadDao {

    @Insert
    public abstract long insertRow (UnidadRoom unidadRoom);

    @Update
    public abstract int update (UnidadRoom unidadRoom);

    /**
     * Runs the delete and the insert as one unit, so the table always ends holding only the new
     * row, and a failed insert leaves the old row in place.
     */
    @Transaction
    public long insert(UnidadRoom unidadRoom) {
        deleteAll();//Borro la tabla antes de ingresar el registro
        return insertRow(unidadRoom);//Inserto el registro
    }

    @Query("DELETE FROM conductor")//Borrar todos los registros existentes
    public abstract void deleteAll();


    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM conductor LIMIT 1")
    public abstract UnidadRoom getUnidad ();
}
