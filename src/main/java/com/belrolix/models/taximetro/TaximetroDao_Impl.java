/*
 * Implements TaximetroDao on a RoomDatabase. An insertion adapter binds the ten columns of a
 * TaximetroRoom to one INSERT, and a reusable prepared statement empties the table. getTaximetro
 * maps the first row whose hour window covers the current local hour back into a TaximetroRoom.
 * Each write method runs between beginTransaction and endTransaction, and marks success only after
 * its work returns. insert and insertAll wrap the base-class delete-then-insert in an outer
 * transaction, so the delete is rolled back if the insert throws.
 */
package com.belrolix.models.taximetro;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class TaximetroDao_Impl extends TaximetroDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTaximetroRoom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaximetroDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaximetroRoom = new EntityInsertionAdapter<TaximetroRoom>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns the id 0 of a new TaximetroRoom into NULL, so SQLite assigns the next
        // rowid, while a nonzero id is stored as given. With OR ABORT, a second row with the same
        // id_taximetro breaks the unique index, and the statement fails with a constraint
        // exception.
        return "INSERT OR ABORT INTO `taximetro`(`id`,`id_taximetro`,`id_cooperativa`,`label`,`costo_arranque`,`minimo_espera`,`costo_kilometro`,`tarifa_minima`,`inicio`,`final`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaximetroRoom value) {
        // Bind indexes 1 to 10 follow the column list in createQuery, so the two must change
        // together. The float rates are widened to double.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getId_taximetro());
        stmt.bindLong(3, value.getId_cooperativa());
        if (value.getLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLabel());
        }
        stmt.bindDouble(5, value.getCosto_arranque());
        stmt.bindDouble(6, value.getMinimo_espera());
        stmt.bindDouble(7, value.getCosto_kilometro());
        stmt.bindDouble(8, value.getTarifa_minima());
        // fechaInicio and fechaFinal fill the inicio and final columns, and a null becomes SQL
        // NULL.
        if (value.getFechaInicio() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFechaInicio());
        }
        if (value.getFechaFinal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFechaFinal());
        }
      }
    };
    // One compiled DELETE is reused across calls; deleteAll acquires it and hands it back.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM taximetro";
        return _query;
      }
    };
  }

  @Override
  public long insertRow(TaximetroRoom taximetroRoom) {
    __db.beginTransaction();
    try {
      // Returns the new rowid. If the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      long _result = __insertionAdapterOfTaximetroRoom.insertAndReturnId(taximetroRoom);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAllRows(TaximetroRoom... entity) {
    __db.beginTransaction();
    try {
      // The ids come back in the same order as the entity array.
      long[] _result = __insertionAdapterOfTaximetroRoom.insertAndReturnIdsArray(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(TaximetroRoom taximetroRoom) {
    __db.beginTransaction();
    try {
      // super.insert runs deleteAll and then insertRow, and each opens its own transaction nested
      // inside this one, so the pair commits or rolls back as a unit.
      long _result = super.insert(taximetroRoom);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(TaximetroRoom... entity) {
    __db.beginTransaction();
    try {
      // Worked case: two entities sharing id_taximetro 7 make insertAllRows throw after deleteAll.
      // The whole transaction rolls back, and the rows that were there before remain.
      long[] _result = super.insertAll(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public TaximetroRoom getTaximetro() {
    // The hours compare as two-digit text. Example: inicio '22:00:00', final '05:00:00', and a
    // local time of 23:10 give '22' <= '23' but '05' < '23', so the first branch fails. The second
    // branch holds because '22' > '05' and '22' <= '23', so the row matches.
    final String _sql = "SELECT * FROM taximetro WHERE ((STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) AND STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime')))) OR (STRFTIME('%H', inicio) > STRFTIME('%H', final) AND (STRFTIME('%H', inicio) <= STRFTIME('%H', (datetime('now','localtime'))) OR STRFTIME('%H', final) >= STRFTIME('%H', (datetime('now','localtime'))))) OR (inicio='00:00:00' AND final='00:00:00') )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of these
      // columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdTaximetro = _cursor.getColumnIndexOrThrow("id_taximetro");
      final int _cursorIndexOfIdCooperativa = _cursor.getColumnIndexOrThrow("id_cooperativa");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCostoArranque = _cursor.getColumnIndexOrThrow("costo_arranque");
      final int _cursorIndexOfMinimoEspera = _cursor.getColumnIndexOrThrow("minimo_espera");
      final int _cursorIndexOfCostoKilometro = _cursor.getColumnIndexOrThrow("costo_kilometro");
      final int _cursorIndexOfTarifaMinima = _cursor.getColumnIndexOrThrow("tarifa_minima");
      final int _cursorIndexOfFechaInicio = _cursor.getColumnIndexOrThrow("inicio");
      final int _cursorIndexOfFechaFinal = _cursor.getColumnIndexOrThrow("final");
      final TaximetroRoom _result;
      // Only the first matching row is read, and with no ORDER BY the choice among several matches
      // is up to SQLite. When no row matches, the method returns null, so callers must check for
      // it.
      if(_cursor.moveToFirst()) {
        _result = new TaximetroRoom();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setId_taximetro(_cursor.getInt(_cursorIndexOfIdTaximetro));
        _result.setId_cooperativa(_cursor.getInt(_cursorIndexOfIdCooperativa));
        _result.setLabel(_cursor.getString(_cursorIndexOfLabel));
        _result.setCosto_arranque(_cursor.getFloat(_cursorIndexOfCostoArranque));
        _result.setMinimo_espera(_cursor.getFloat(_cursorIndexOfMinimoEspera));
        _result.setCosto_kilometro(_cursor.getFloat(_cursorIndexOfCostoKilometro));
        _result.setTarifa_minima(_cursor.getFloat(_cursorIndexOfTarifaMinima));
        _result.setFechaInicio(_cursor.getString(_cursorIndexOfFechaInicio));
        _result.setFechaFinal(_cursor.getString(_cursorIndexOfFechaFinal));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally happens even when mapping a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
