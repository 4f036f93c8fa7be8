package com.belrolix.models.taximetro;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;

@Dao
public abstract class TaximetroDao {
    @Insert
    public abstract long insertRow(TaximetroRoom taximetroRoom);
    @Insert
    public abstract long[] insertAllRows(TaximetroRoom... entity);
    /**
     * Delete and insert share one transaction. The table holds only the rows of the latest call,
     * and a failed insert keeps the old rows.
     */
    @Transaction
    public long insert(TaximetroRoom taximetroRoom){
        deleteAll();
        return insertRow(taximetroRoom);
    }
    @Transaction
    public long[] insertAll(TaximetroRoom... entity){
        deleteAll();
        return insertAllRows(entity);
    }

    @Query("DELETE FROM taximetro")
    public abstract void deleteAll();
    /**
     * Compares the hour part only, so '06:30:00' starts matching at 06:00. A row whose start hour
     * is after its end hour runs across midnight. A row with '00:00:00' for both times matches at
     * any hour.
     */
    @Query("SELECT * FROM taximetro WHERE ((STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) AND STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime')))) OR (STRFTIME('%H', inicio) > STRFTIME('%H', final) AND (STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) OR STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime'))))) OR (inicio='00:00:00' AND final='00:00:00') )")
    public abstract TaximetroRoom getTaximetro();
}
