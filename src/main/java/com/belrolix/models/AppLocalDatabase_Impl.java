/*
 * Room implementation of AppLocalDatabase that creates, checks and clears the `conductor` and
 * `taximetro` tables and hands out their DAOs. createOpenHelper wraps a RoomOpenHelper delegate in
 * a SupportSQLiteOpenHelper. That delegate creates the tables on a new file, drops them for
 * destructive fallback, and after a migration compares the live schema with the expected one. The
 * invalidation tracker watches both tables so queries that depend on them can be notified of
 * writes. DAOs are created lazily, once each, and share this database object.
 */
package com.belrolix.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.belrolix.models.taximetro.TaximetroDao;
import com.belrolix.models.taximetro.TaximetroDao_Impl;
import com.belrolix.models.unidad.UnidadDao;
import com.belrolix.models.unidad.UnidadDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppLocalDatabase_Impl extends AppLocalDatabase {
  /**
   * Created on first request by unidadDao. It is volatile so the unlocked fast-path read sees a
   * fully built DAO published by another thread.
   */
  private volatile UnidadDao _unidadDao;

  private volatile TaximetroDao _taximetroDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 20 here must equal the version in @Database. The two strings after the delegate are the
    // identity hashes RoomOpenHelper checks against the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Holds UnidadRoom rows. Every column name, type and NOT NULL flag here must match the
        // expected map in validateMigration, or validation throws after a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conductor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_conductor` INTEGER NOT NULL, `id_cooperativa` INTEGER NOT NULL, `id_vehiculo` INTEGER NOT NULL, `nombre` TEXT, `identificacion` TEXT, `imei` TEXT, `gcmcode` TEXT, `turnos_dias` TEXT, `amonestacion` TEXT, `id_estado` INTEGER NOT NULL, `ubicacion` TEXT, `numero_vehiculo` TEXT, `modelo_vehiculo` TEXT, `cooperativa_nombre` TEXT, `cooperativa_pbx` TEXT, `multi_carreras` INTEGER NOT NULL, `carrera_pactada` INTEGER NOT NULL, `mostrar_direccion` INTEGER NOT NULL, `sms_desde_dispositivo` INTEGER NOT NULL, `sms_unidad_en_camino` TEXT, `sms_unidad_en_sitio` TEXT, `costo_transaccion` REAL NOT NULL, `costo_taximetro` REAL NOT NULL, `creditos` REAL NOT NULL, `movil` TEXT, `actualizacion` TEXT)");
        // Unique on id_conductor, so a plain insert of a second row with the same id_conductor
        // fails with a constraint error.
        _db.execSQL("CREATE UNIQUE INDEX `index_conductor_id_conductor` ON `conductor` (`id_conductor`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `taximetro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_taximetro` INTEGER NOT NULL, `id_cooperativa` INTEGER NOT NULL, `label` TEXT, `costo_arranque` REAL NOT NULL, `minimo_espera` REAL NOT NULL, `costo_kilometro` REAL NOT NULL, `tarifa_minima` REAL NOT NULL, `inicio` TEXT, `final` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_taximetro_id_taximetro` ON `taximetro` (`id_taximetro`)");
        // Room keeps its schema identity hash in this table. INSERT OR REPLACE on the fixed id 42
        // keeps a single row however often creation runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a45d8353f803334b50b487b89f964bcf\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables. room_master_table stays, and its row is overwritten by
        // the INSERT OR REPLACE on the next createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `conductor`");
        _db.execSQL("DROP TABLE IF EXISTS `taximetro`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks registered on the builder run after the tables exist. The list is null when
        // none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before the user callbacks
        // run, so those callbacks see a database that is fully wired.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected `conductor` schema. Column arguments are name, affinity, notNull and
        // primary-key position: 1 for id and 0 for every other column. The map capacity of 27
        // matches the 27 columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsConductor = new HashMap<String, TableInfo.Column>(27);
        _columnsConductor.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConductor.put("id_conductor", new TableInfo.Column("id_conductor", "INTEGER", true, 0));
        _columnsConductor.put("id_cooperativa", new TableInfo.Column("id_cooperativa", "INTEGER", true, 0));
        _columnsConductor.put("id_vehiculo", new TableInfo.Column("id_vehiculo", "INTEGER", true, 0));
        _columnsConductor.put("nombre", new TableInfo.Column("nombre", "TEXT", false, 0));
        _columnsConductor.put("identificacion", new TableInfo.Column("identificacion", "TEXT", false, 0));
        _columnsConductor.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
        _columnsConductor.put("gcmcode", new TableInfo.Column("gcmcode", "TEXT", false, 0));
        _columnsConductor.put("turnos_dias", new TableInfo.Column("turnos_dias", "TEXT", false, 0));
        _columnsConductor.put("amonestacion", new TableInfo.Column("amonestacion", "TEXT", false, 0));
        _columnsConductor.put("id_estado", new TableInfo.Column("id_estado", "INTEGER", true, 0));
        _columnsConductor.put("ubicacion", new TableInfo.Column("ubicacion", "TEXT", false, 0));
        _columnsConductor.put("numero_vehiculo", new TableInfo.Column("numero_vehiculo", "TEXT", false, 0));
        _columnsConductor.put("modelo_vehiculo", new TableInfo.Column("modelo_vehiculo", "TEXT", false, 0));
        _columnsConductor.put("cooperativa_nombre", new TableInfo.Column("cooperativa_nombre", "TEXT", false, 0));
        _columnsConductor.put("cooperativa_pbx", new TableInfo.Column("cooperativa_pbx", "TEXT", false, 0));
        _columnsConductor.put("multi_carreras", new TableInfo.Column("multi_carreras", "INTEGER", true, 0));
        _columnsConductor.put("carrera_pactada", new TableInfo.Column("carrera_pactada", "INTEGER", true, 0));
        _columnsConductor.put("mostrar_direccion", new TableInfo.Column("mostrar_direccion", "INTEGER", true, 0));
        _columnsConductor.put("sms_desde_dispositivo", new TableInfo.Column("sms_desde_dispositivo", "INTEGER", true, 0));
        _columnsConductor.put("sms_unidad_en_camino", new TableInfo.Column("sms_unidad_en_camino", "TEXT", false, 0));
        _columnsConductor.put("sms_unidad_en_sitio", new TableInfo.Column("sms_unidad_en_sitio", "TEXT", false, 0));
        _columnsConductor.put("costo_transaccion", new TableInfo.Column("costo_transaccion", "REAL", true, 0));
        _columnsConductor.put("costo_taximetro", new TableInfo.Column("costo_taximetro", "REAL", true, 0));
        _columnsConductor.put("creditos", new TableInfo.Column("creditos", "REAL", true, 0));
        _columnsConductor.put("movil", new TableInfo.Column("movil", "TEXT", false, 0));
        _columnsConductor.put("actualizacion", new TableInfo.Column("actualizacion", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConductor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConductor = new HashSet<TableInfo.Index>(1);
        _indicesConductor.add(new TableInfo.Index("index_conductor_id_conductor", true, Arrays.asList("id_conductor")));
        final TableInfo _infoConductor = new TableInfo("conductor", _columnsConductor, _foreignKeysConductor, _indicesConductor);
        // Reads the table's actual columns, foreign keys and indices from the open file. equals
        // compares all three against the expected description.
        final TableInfo _existingConductor = TableInfo.read(_db, "conductor");
        // On any difference, such as a column left nullable by a hand-written migration, opening
        // fails with both schemas in the message.
        if (! _infoConductor.equals(_existingConductor)) {
          throw new IllegalStateException("Migration didn't properly handle conductor(com.belrolix.models.unidad.UnidadRoom).\n"
                  + " Expected:\n" + _infoConductor + "\n"
                  + " Found:\n" + _existingConductor);
        }
        // Same check for `taximetro`, with 10 expected columns and its unique id_taximetro index.
        final HashMap<String, TableInfo.Column> _columnsTaximetro = new HashMap<String, TableInfo.Column>(10);
        _columnsTaximetro.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTaximetro.put("id_taximetro", new TableInfo.Column("id_taximetro", "INTEGER", true, 0));
        _columnsTaximetro.put("id_cooperativa", new TableInfo.Column("id_cooperativa", "INTEGER", true, 0));
        _columnsTaximetro.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsTaximetro.put("costo_arranque", new TableInfo.Column("costo_arranque", "REAL", true, 0));
        _columnsTaximetro.put("minimo_espera", new TableInfo.Column("minimo_espera", "REAL", true, 0));
        _columnsTaximetro.put("costo_kilometro", new TableInfo.Column("costo_kilometro", "REAL", true, 0));
        _columnsTaximetro.put("tarifa_minima", new TableInfo.Column("tarifa_minima", "REAL", true, 0));
        _columnsTaximetro.put("inicio", new TableInfo.Column("inicio", "TEXT", false, 0));
        _columnsTaximetro.put("final", new TableInfo.Column("final", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaximetro = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaximetro = new HashSet<TableInfo.Index>(1);
        _indicesTaximetro.add(new TableInfo.Index("index_taximetro_id_taximetro", true, Arrays.asList("id_taximetro")));
        final TableInfo _infoTaximetro = new TableInfo("taximetro", _columnsTaximetro, _foreignKeysTaximetro, _indicesTaximetro);
        final TableInfo _existingTaximetro = TableInfo.read(_db, "taximetro");
        if (! _infoTaximetro.equals(_existingTaximetro)) {
          throw new IllegalStateException("Migration didn't properly handle taximetro(com.belrolix.models.taximetro.TaximetroRoom).\n"
                  + " Expected:\n" + _infoTaximetro + "\n"
                  + " Found:\n" + _existingTaximetro);
        }
      }
    }, "a45d8353f803334b50b487b89f964bcf", "a2344c58a3722d6dbbfbcb9958cc1c85");
    // Helper configuration takes the database name from the Room configuration and uses the
    // RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen on the builder creates the actual helper. Room uses the framework SQLite
    // helper when none was set.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two tables are tracked, so writes to any other table notify no observers.
    return new InvalidationTracker(this, "conductor","taximetro");
  }

  @Override
  public void clearAllTables() {
    // The thread check comes before the writable connection is opened or any SQL runs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, on failure,
      // neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `conductor`");
      _db.execSQL("DELETE FROM `taximetro`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception and rolls back if setTransactionSuccessful was
      // not reached. The checkpoint then flushes the write-ahead log into the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the file is compacted only when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UnidadDao unidadDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO exists. The second
    // null check inside the lock stops two threads from each creating one.
    if (_unidadDao != null) {
      return _unidadDao;
    } else {
      synchronized(this) {
        if(_unidadDao == null) {
          _unidadDao = new UnidadDao_Impl(this);
        }
        return _unidadDao;
      }
    }
  }

  @Override
  public TaximetroDao taximetroDao() {
    // Same lazy, locked creation as unidadDao, for the taximetro DAO.
    if (_taximetroDao != null) {
      return _taximetroDao;
    } else {
      synchronized(this) {
        if(_taximetroDao == null) {
          _taximetroDao = new TaximetroDao_Impl(this);
        }
        return _taximetroDao;
      }
    }
  }
}
