package com.belrolix.models.carrera;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public abstract class CarreraDao {

    @Query("SELECT * FROM carreras ORDER BY fecha DESC")
    public abstract List<CarreraRoom> getCarreras();

    @Insert
    public abstract long insert(CarreraRoom carrera);

    @Query("SELECT COUNT(*) FROM carreras")
    public abstract int getTotal();

    @Update
    public abstract int update(CarreraRoom carrera);

    @Query("SELECT * FROM carreras WHERE id_carrera=:id LIMIT 1")
    public abstract CarreraRoom get(int id);

    /**
     * Returns the row with the latest fecha for that estado_carrera, or null when none matches.
     */
    @Query("SELECT * FROM carreras WHERE estado_carrera=:estado_id ORDER BY fecha DESC LIMIT 1")
    public abstract CarreraRoom getByStatus(int estado_id);

    @Delete
    public abstract int delete(CarreraRoom carrera);

    @Query("DELETE FROM carreras WHERE id_carrera=:id")
    public abstract int deleteById(int id);

}
