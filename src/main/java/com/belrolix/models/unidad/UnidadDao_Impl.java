/*
 * Implements the single-row store for UnidadRoom records in the conductor table on top of a
 * RoomDatabase. The constructor prepares three reusable statement holders (insert, update by id,
 * delete all) that the DAO methods drive. Each method runs inside its own database transaction, so
 * a thrown exception ends it without marking it successful and the work is rolled back. insert
 * chains the parent's deleteAll and insertRow under one outer transaction, so after a successful
 * call the table holds only the new row. getUnidad reads the first row back column by column into
 * a fresh UnidadRoom, or returns null when the table is empty.
 */
package com.belrolix.models.unidad;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

@SuppressWarnings({"unchecked", "deprecation"})
public class UnidadDao_Impl extends UnidadDao {
  // Database that every method opens transactions on and runs its statements through; the three
  // statement holders built in the constructor share it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT statement; insertRow hands it one entity at a time and gets back
  // the new row id.
  private final EntityInsertionAdapter __insertionAdapterOfUnidadRoom;

  // Builds and binds the UPDATE statement that matches rows by id; its handle call reports how
  // many rows changed.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUnidadRoom;

  // Holds one DELETE statement that deleteAll borrows with acquire and must hand back with
  // release, so repeated calls reuse the same statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and creates the holders; no SQL runs here.
  public UnidadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the bind indexes below must stay in the same order, because placeholder
    // n takes the nth column; adding a field to UnidadRoom means adding it in both places.
    this.__insertionAdapterOfUnidadRoom = new EntityInsertionAdapter<UnidadRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `conductor`(`id`,`id_conductor`,`id_cooperativa`,`id_vehiculo`,`nombre`,`identificacion`,`imei`,`gcmcode`,`turnos_dias`,`amonestacion`,`id_estado`,`ubicacion`,`numero_vehiculo`,`modelo_vehiculo`,`cooperativa_nombre`,`cooperativa_pbx`,`multi_carreras`,`carrera_pactada`,`mostrar_direccion`,`sms_desde_dispositivo`,`sms_unidad_en_camino`,`sms_unidad_en_sitio`,`costo_transaccion`,`costo_taximetro`,`creditos`,`movil`,`actualizacion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnidadRoom value) {
        // Integer fields are always bound as values, so a primitive left unset is stored as 0 and
        // never as NULL; only the id escapes this, through nullif.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getId_conductor());
        stmt.bindLong(3, value.getId_cooperativa());
        stmt.bindLong(4, value.getId_vehiculo());
        // Each String field is checked before binding: a null field is bound with bindNull, so it
        // is stored as SQL NULL and reads back as null in getUnidad.
        if (value.getNombre() != null) {
          stmt.bindString(5, value.getNombre());
        } else {
          stmt.bindNull(5);
        }
        if (value.getIdentificacion() != null) {
          stmt.bindString(6, value.getIdentificacion());
        } else {
          stmt.bindNull(6);
        }
        if (value.getImei() != null) {
          stmt.bindString(7, value.getImei());
        } else {
          stmt.bindNull(7);
        }
        if (value.getGcmcode() != null) {
          stmt.bindString(8, value.getGcmcode());
        } else {
          stmt.bindNull(8);
        }
        if (value.getTurnos_dias() != null) {
          stmt.bindString(9, value.getTurnos_dias());
        } else {
          stmt.bindNull(9);
        }
        if (value.getAmonestacion() != null) {
          stmt.bindString(10, value.getAmonestacion());
        } else {
          stmt.bindNull(10);
        }
        stmt.bindLong(11, value.getId_estado());
        if (value.getUbicacion() != null) {
          stmt.bindString(12, value.getUbicacion());
        } else {
          stmt.bindNull(12);
        }
        if (value.getNumero_vehiculo() != null) {
          stmt.bindString(13, value.getNumero_vehiculo());
        } else {
          stmt.bindNull(13);
        }
        if (value.getModelo_vehiculo() != null) {
          stmt.bindString(14, value.getModelo_vehiculo());
        } else {
          stmt.bindNull(14);
        }
        if (value.getCooperativa_nombre() != null) {
          stmt.bindString(15, value.getCooperativa_nombre());
        } else {
          stmt.bindNull(15);
        }
        if (value.getCooperativa_pbx() != null) {
          stmt.bindString(16, value.getCooperativa_pbx());
        } else {
          stmt.bindNull(16);
        }
        stmt.bindLong(17, value.getMulti_carreras());
        stmt.bindLong(18, value.getCarrera_pactada());
        stmt.bindLong(19, value.getMostrar_direccion());
        stmt.bindLong(20, value.getSms_desde_dispositivo());
        if (value.getSms_unidad_en_camino() != null) {
          stmt.bindString(21, value.getSms_unidad_en_camino());
        } else {
          stmt.bindNull(21);
        }
        if (value.getSms_unidad_en_sitio() != null) {
          stmt.bindString(22, value.getSms_unidad_en_sitio());
        } else {
          stmt.bindNull(22);
        }
        // Float fields widen to double for binding, and getUnidad narrows them back with getFloat.
        // For example, 0.1f binds as 0.10000000149011612 and reads back as 0.1f.
        stmt.bindDouble(23, value.getCosto_transaccion());
        stmt.bindDouble(24, value.getCosto_taximetro());
        stmt.bindDouble(25, value.getCreditos());
        if (value.getMovil() != null) {
          stmt.bindString(26, value.getMovil());
        } else {
          stmt.bindNull(26);
        }
        if (value.getActualizacion() != null) {
          stmt.bindString(27, value.getActualizacion());
        } else {
          stmt.bindNull(27);
        }
      }
    };
    // Uses the same binding order as the insert adapter for the first 27 placeholders, and adds
    // the id again at the end for the WHERE clause.
    this.__updateAdapterOfUnidadRoom = new EntityDeletionOrUpdateAdapter<UnidadRoom>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id equals the entity's id, and SET id = ? writes
        // the same id back, so the key does not change. If no row has that id, nothing is written
        // and the count is 0. OR ABORT makes a unique-index clash on id_conductor throw rather
        // than being skipped.
        return "UPDATE OR ABORT `conductor` SET `id` = ?,`id_conductor` = ?,`id_cooperativa` = ?,`id_vehiculo` = ?,`nombre` = ?,`identificacion` = ?,`imei` = ?,`gcmcode` = ?,`turnos_dias` = ?,`amonestacion` = ?,`id_estado` = ?,`ubicacion` = ?,`numero_vehiculo` = ?,`modelo_vehiculo` = ?,`cooperativa_nombre` = ?,`cooperativa_pbx` = ?,`multi_carreras` = ?,`carrera_pactada` = ?,`mostrar_direccion` = ?,`sms_desde_dispositivo` = ?,`sms_unidad_en_camino` = ?,`sms_unidad_en_sitio` = ?,`costo_transaccion` = ?,`costo_taximetro` = ?,`creditos` = ?,`movil` = ?,`actualizacion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnidadRoom value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getId_conductor());
        stmt.bindLong(3, value.getId_cooperativa());
        stmt.bindLong(4, value.getId_vehiculo());
        if (value.getNombre() != null) {
          stmt.bindString(5, value.getNombre());
        } else {
          stmt.bindNull(5);
        }
        if (value.getIdentificacion() != null) {
          stmt.bindString(6, value.getIdentificacion());
        } else {
          stmt.bindNull(6);
        }
        if (value.getImei() != null) {
          stmt.bindString(7, value.getImei());
        } else {
          stmt.bindNull(7);
        }
        if (value.getGcmcode() != null) {
          stmt.bindString(8, value.getGcmcode());
        } else {
          stmt.bindNull(8);
        }
        if (value.getTurnos_dias() != null) {
          stmt.bindString(9, value.getTurnos_dias());
        } else {
          stmt.bindNull(9);
        }
        if (value.getAmonestacion() != null) {
          stmt.bindString(10, value.getAmonestacion());
        } else {
          stmt.bindNull(10);
        }
        stmt.bindLong(11, value.getId_estado());
        if (value.getUbicacion() != null) {
          stmt.bindString(12, value.getUbicacion());
        } else {
          stmt.bindNull(12);
        }
        if (value.getNumero_vehiculo() != null) {
          stmt.bindString(13, value.getNumero_vehiculo());
        } else {
          stmt.bindNull(13);
        }
        if (value.getModelo_vehiculo() != null) {
          stmt.bindString(14, value.getModelo_vehiculo());
        } else {
          stmt.bindNull(14);
        }
        if (value.getCooperativa_nombre() != null) {
          stmt.bindString(15, value.getCooperativa_nombre());
        } else {
          stmt.bindNull(15);
        }
        if (value.getCooperativa_pbx() != null) {
          stmt.bindString(16, value.getCooperativa_pbx());
        } else {
          stmt.bindNull(16);
        }
        stmt.bindLong(17, value.getMulti_carreras());
        stmt.bindLong(18, value.getCarrera_pactada());
        stmt.bindLong(19, value.getMostrar_direccion());
        stmt.bindLong(20, value.getSms_desde_dispositivo());
        if (value.getSms_unidad_en_camino() != null) {
          stmt.bindString(21, value.getSms_unidad_en_camino());
        } else {
          stmt.bindNull(21);
        }
        if (value.getSms_unidad_en_sitio() != null) {
          stmt.bindString(22, value.getSms_unidad_en_sitio());
        } else {
          stmt.bindNull(22);
        }
        stmt.bindDouble(23, value.getCosto_transaccion());
        stmt.bindDouble(24, value.getCosto_taximetro());
        stmt.bindDouble(25, value.getCreditos());
        if (value.getMovil() != null) {
          stmt.bindString(26, value.getMovil());
        } else {
          stmt.bindNull(26);
        }
        if (value.getActualizacion() != null) {
          stmt.bindString(27, value.getActualizacion());
        } else {
          stmt.bindNull(27);
        }
        // Placeholder 28 selects the target row; because it carries the same value as position 1,
        // the row keeps its key.
        stmt.bindLong(28, value.getId());
      }
    };
    // One DELETE with no parameters, so the shared statement can be reused without rebinding
    // between calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM conductor";
        return _query;
      }
    };
  }

  // Runs the insert in its own transaction. When it is called from insert, it nests inside the
  // outer transaction, so marking success here does not commit until the outer one ends.
  @Override
  public long insertRow(UnidadRoom unidadRoom) {
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite assigns to the new row; a constraint failure throws here and
      // skips setTransactionSuccessful.
      long _result = __insertionAdapterOfUnidadRoom.insertAndReturnId(unidadRoom);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction on both paths: it commits only if setTransactionSuccessful ran, and
      // otherwise the insert is rolled back.
      __db.endTransaction();
    }
  }

  // Returns the number of rows the UPDATE changed. Since id is the primary key, this is 1 when a
  // row with the entity's id exists and 0 when none does.
  @Override
  public int update(UnidadRoom unidadRoom) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // _total starts at 0 and takes the single handle result, so with one entity it is just that
      // count.
      _total +=__updateAdapterOfUnidadRoom.handle(unidadRoom);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the parent's delete-then-insert in one transaction so the two steps succeed or fail
  // together: if insertRow throws, the earlier deleteAll is rolled back and the previous row
  // stays. For instance, with the row of id 3 stored, a call with a new entity leaves only the new
  // row and returns its new key.
  @Override
  public long insert(UnidadRoom unidadRoom) {
    __db.beginTransaction();
    try {
      // super.insert calls deleteAll and then insertRow, each of which begins its own transaction;
      // these nest inside the one opened here.
      long _result = super.insert(unidadRoom);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the whole conductor table, either on its own or as the first step of insert.
  @Override
  public void deleteAll() {
    // Borrows the shared statement before the transaction starts, so the finally block can always
    // return it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Any row count from the delete is dropped, and deleting from an already empty table is not
      // an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even when the delete throws, so the shared statement is
      // free for the next call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns the first row of conductor mapped to a new UnidadRoom, or null when the table is
  // empty. After insert the table holds one row, so this returns that row.
  @Override
  public UnidadRoom getUnidad() {
    final String _sql = "SELECT * FROM conductor LIMIT 1";
    // Borrows a query object with zero bind arguments; release in the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before any reading. getColumnIndexOrThrow
      // throws if a column is missing from the result, so the mapping fails rather than reading
      // the wrong column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdConductor = _cursor.getColumnIndexOrThrow("id_conductor");
      final int _cursorIndexOfIdCooperativa = _cursor.getColumnIndexOrThrow("id_cooperativa");
      final int _cursorIndexOfIdVehiculo = _cursor.getColumnIndexOrThrow("id_vehiculo");
      final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
      final int _cursorIndexOfIdentificacion = _cursor.getColumnIndexOrThrow("identificacion");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfGcmcode = _cursor.getColumnIndexOrThrow("gcmcode");
      final int _cursorIndexOfTurnosDias = _cursor.getColumnIndexOrThrow("turnos_dias");
      final int _cursorIndexOfAmonestacion = _cursor.getColumnIndexOrThrow("amonestacion");
      final int _cursorIndexOfIdEstado = _cursor.getColumnIndexOrThrow("id_estado");
      final int _cursorIndexOfUbicacion = _cursor.getColumnIndexOrThrow("ubicacion");
      final int _cursorIndexOfNumeroVehiculo = _cursor.getColumnIndexOrThrow("numero_vehiculo");
      final int _cursorIndexOfModeloVehiculo = _cursor.getColumnIndexOrThrow("modelo_vehiculo");
      final int _cursorIndexOfCooperativaNombre = _cursor.getColumnIndexOrThrow("cooperativa_nombre");
      final int _cursorIndexOfCooperativaPbx = _cursor.getColumnIndexOrThrow("cooperativa_pbx");
      final int _cursorIndexOfMultiCarreras = _cursor.getColumnIndexOrThrow("multi_carreras");
      final int _cursorIndexOfCarreraPactada = _cursor.getColumnIndexOrThrow("carrera_pactada");
      final int _cursorIndexOfMostrarDireccion = _cursor.getColumnIndexOrThrow("mostrar_direccion");
      final int _cursorIndexOfSmsDesdeDispositivo = _cursor.getColumnIndexOrThrow("sms_desde_dispositivo");
      final int _cursorIndexOfSmsUnidadEnCamino = _cursor.getColumnIndexOrThrow("sms_unidad_en_camino");
      final int _cursorIndexOfSmsUnidadEnSitio = _cursor.getColumnIndexOrThrow("sms_unidad_en_sitio");
      final int _cursorIndexOfCostoTransaccion = _cursor.getColumnIndexOrThrow("costo_transaccion");
      final int _cursorIndexOfCostoTaximetro = _cursor.getColumnIndexOrThrow("costo_taximetro");
      final int _cursorIndexOfCreditos = _cursor.getColumnIndexOrThrow("creditos");
      final int _cursorIndexOfMovil = _cursor.getColumnIndexOrThrow("movil");
      final int _cursorIndexOfActualizacion = _cursor.getColumnIndexOrThrow("actualizacion");
      final UnidadRoom _result;
      // moveToFirst is false only when the query returned no row, which makes the method return
      // null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new UnidadRoom();
        final int _tmpId;
        // Integer columns are read without a null check, so they are always set on the result.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpId_conductor;
        _tmpId_conductor = _cursor.getInt(_cursorIndexOfIdConductor);
        _result.setId_conductor(_tmpId_conductor);
        final int _tmpId_cooperativa;
        _tmpId_cooperativa = _cursor.getInt(_cursorIndexOfIdCooperativa);
        _result.setId_cooperativa(_tmpId_cooperativa);
        final int _tmpId_vehiculo;
        _tmpId_vehiculo = _cursor.getInt(_cursorIndexOfIdVehiculo);
        _result.setId_vehiculo(_tmpId_vehiculo);
        final String _tmpNombre;
        // Each String column is checked with isNull first, so a stored NULL comes back as a Java
        // null instead of going through getString.
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        _result.setNombre(_tmpNombre);
        final String _tmpIdentificacion;
        if (_cursor.isNull(_cursorIndexOfIdentificacion)) {
          _tmpIdentificacion = null;
        } else {
          _tmpIdentificacion = _cursor.getString(_cursorIndexOfIdentificacion);
        }
        _result.setIdentificacion(_tmpIdentificacion);
        final String _tmpImei;
        if (_cursor.isNull(_cursorIndexOfImei)) {
          _tmpImei = null;
        } else {
          _tmpImei = _cursor.getString(_cursorIndexOfImei);
        }
        _result.setImei(_tmpImei);
        final String _tmpGcmcode;
        if (_cursor.isNull(_cursorIndexOfGcmcode)) {
          _tmpGcmcode = null;
        } else {
          _tmpGcmcode = _cursor.getString(_cursorIndexOfGcmcode);
        }
        _result.setGcmcode(_tmpGcmcode);
        final String _tmpTurnos_dias;
        if (_cursor.isNull(_cursorIndexOfTurnosDias)) {
          _tmpTurnos_dias = null;
        } else {
          _tmpTurnos_dias = _cursor.getString(_cursorIndexOfTurnosDias);
        }
        _result.setTurnos_dias(_tmpTurnos_dias);
        final String _tmpAmonestacion;
        if (_cursor.isNull(_cursorIndexOfAmonestacion)) {
          _tmpAmonestacion = null;
        } else {
          _tmpAmonestacion = _cursor.getString(_cursorIndexOfAmonestacion);
        }
        _result.setAmonestacion(_tmpAmonestacion);
        final int _tmpId_estado;
        _tmpId_estado = _cursor.getInt(_cursorIndexOfIdEstado);
        _result.setId_estado(_tmpId_estado);
        final String _tmpUbicacion;
        if (_cursor.isNull(_cursorIndexOfUbicacion)) {
          _tmpUbicacion = null;
        } else {
          _tmpUbicacion = _cursor.getString(_cursorIndexOfUbicacion);
        }
        _result.setUbicacion(_tmpUbicacion);
        final String _tmpNumero_vehiculo;
        if (_cursor.isNull(_cursorIndexOfNumeroVehiculo)) {
          _tmpNumero_vehiculo = null;
        } else {
          _tmpNumero_vehiculo = _cursor.getString(_cursorIndexOfNumeroVehiculo);
        }
        _result.setNumero_vehiculo(_tmpNumero_vehiculo);
        final String _tmpModelo_vehiculo;
        if (_cursor.isNull(_cursorIndexOfModeloVehiculo)) {
          _tmpModelo_vehiculo = null;
        } else {
          _tmpModelo_vehiculo = _cursor.getString(_cursorIndexOfModeloVehiculo);
        }
        _result.setModelo_vehiculo(_tmpModelo_vehiculo);
        final String _tmpCooperativa_nombre;
        if (_cursor.isNull(_cursorIndexOfCooperativaNombre)) {
          _tmpCooperativa_nombre = null;
        } else {
          _tmpCooperativa_nombre = _cursor.getString(_cursorIndexOfCooperativaNombre);
        }
        _result.setCooperativa_nombre(_tmpCooperativa_nombre);
        final String _tmpCooperativa_pbx;
        if (_cursor.isNull(_cursorIndexOfCooperativaPbx)) {
          _tmpCooperativa_pbx = null;
        } else {
          _tmpCooperativa_pbx = _cursor.getString(_cursorIndexOfCooperativaPbx);
        }
        _result.setCooperativa_pbx(_tmpCooperativa_pbx);
        final int _tmpMulti_carreras;
        _tmpMulti_carreras = _cursor.getInt(_cursorIndexOfMultiCarreras);
        _result.setMulti_carreras(_tmpMulti_carreras);
        final int _tmpCarrera_pactada;
        _tmpCarrera_pactada = _cursor.getInt(_cursorIndexOfCarreraPactada);
        _result.setCarrera_pactada(_tmpCarrera_pactada);
        final int _tmpMostrar_direccion;
        _tmpMostrar_direccion = _cursor.getInt(_cursorIndexOfMostrarDireccion);
        _result.setMostrar_direccion(_tmpMostrar_direccion);
        final int _tmpSms_desde_dispositivo;
        _tmpSms_desde_dispositivo = _cursor.getInt(_cursorIndexOfSmsDesdeDispositivo);
        _result.setSms_desde_dispositivo(_tmpSms_desde_dispositivo);
        final String _tmpSms_unidad_en_camino;
        if (_cursor.isNull(_cursorIndexOfSmsUnidadEnCamino)) {
          _tmpSms_unidad_en_camino = null;
        } else {
          _tmpSms_unidad_en_camino = _cursor.getString(_cursorIndexOfSmsUnidadEnCamino);
        }
        _result.setSms_unidad_en_camino(_tmpSms_unidad_en_camino);
        final String _tmpSms_unidad_en_sitio;
        if (_cursor.isNull(_cursorIndexOfSmsUnidadEnSitio)) {
          _tmpSms_unidad_en_sitio = null;
        } else {
          _tmpSms_unidad_en_sitio = _cursor.getString(_cursorIndexOfSmsUnidadEnSitio);
        }
        _result.setSms_unidad_en_sitio(_tmpSms_unidad_en_sitio);
        // Read as float to match the field type; the adapters stored the value widened from a
        // float, so this gives back the same float.
        final float _tmpCosto_transaccion;
        _tmpCosto_transaccion = _cursor.getFloat(_cursorIndexOfCostoTransaccion);
        _result.setCosto_transaccion(_tmpCosto_transaccion);
        final float _tmpCosto_taximetro;
        _tmpCosto_taximetro = _cursor.getFloat(_cursorIndexOfCostoTaximetro);
        _result.setCosto_taximetro(_tmpCosto_taximetro);
        final float _tmpCreditos;
        _tmpCreditos = _cursor.getFloat(_cursorIndexOfCreditos);
        _result.setCreditos(_tmpCreditos);
        final String _tmpMovil;
        if (_cursor.isNull(_cursorIndexOfMovil)) {
          _tmpMovil = null;
        } else {
          _tmpMovil = _cursor.getString(_cursorIndexOfMovil);
        }
        _result.setMovil(_tmpMovil);
        final String _tmpActualizacion;
        if (_cursor.isNull(_cursorIndexOfActualizacion)) {
          _tmpActualizacion = null;
        } else {
          _tmpActualizacion = _cursor.getString(_cursorIndexOfActualizacion);
        }
        _result.setActualizacion(_tmpActualizacion);
      } else {
        // An empty table yields null, so callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if the mapping throws, so neither
      // is left open.
      _cursor.close();
      _statement.release();
    }
  }
}
