/*
 * Room database holding two tables, one for UnidadRoom and one for TaximetroRoom, at schema
 * version 20, with one DAO per entity and a single shared instance for the process. Because
 * fallbackToDestructiveMigration is set, a version change with no migration drops and recreates
 * the tables, so their stored rows are lost.
 */
package com.belrolix.models;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.belrolix.core.config.Config;
import com.belrolix.models.taximetro.TaximetroDao;
import com.belrolix.models.taximetro.TaximetroRoom;
import com.belrolix.models.unidad.UnidadDao;
import com.belrolix.models.unidad.UnidadRoom;

@Database(entities = {UnidadRoom.class, TaximetroRoom.class}, version = 20, exportSchema = false)
public abstract class AppLocalDatabase extends RoomDatabase {

    public abstract UnidadDao unidadDao();

    public abstract TaximetroDao taximetroDao();

    private static AppLocalDatabase instance;

    // Builds the database on first call and returns that same object afterwards. Being
    // synchronized stops two threads from each building their own copy.
    public static synchronized AppLocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context, AppLocalDatabase.class, Config.DB_NAME).allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    // Clears only the reference, so the next getInstance call builds a new database object.
    public static void destroyInstance() {
        instance = null;
    }

}
