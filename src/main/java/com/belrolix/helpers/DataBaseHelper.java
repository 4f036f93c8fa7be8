/*
 * Wraps one SQLite database through a nested SQLiteOpenHelper whose file name, version and create
 * script come from static fields that every constructor call overwrites. The constructor records
 * the table and columns both in those statics, which onCreate and onUpgrade read, and in instance
 * fields, which createTable reads. Callers must call open() before insert, update, delete or
 * query, and must reopen after createTable, which always leaves the connection closed. The insert
 * and delete methods return 0, and the query methods return null, when the connection is missing
 * or the call fails.
 */
package com.belrolix.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrolix.core.config.Config;

/**
 * Database access tools
 */
public class DataBaseHelper {

    private static final String TAG = "DATABASE_HELPER";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which drops
     * TABLE_NAME and creates it again, so its rows are lost.
     */
    private static final int DATABASE_VERSION = 20;
    private static String DATABASE_NAME = Config.DB_NAME;
    public static String TABLE_NAME = "TAREAS";

    /**
     * Each entry is a column definition joined with ", " into the CREATE TABLE statement; entries
     * with no type, such as the first two, give columns with no declared type.
     */
    public static String[] CAMPOS = {"ID_TAREA", "ID_PUNTO", "TAREA VARCHAR", "PUNTO VARCHAR", "COORDENADAS VARCHAR", "OBSERVACION VARCHAR", "FECHA VARCHAR", "HORA VARCHAR", "LABEL VARCHAR"};

    /**
     * Null whenever the connection is closed; open() only connects when this is null, and insert,
     * insertString and delete do nothing while it is null.
     */
    private SQLiteDatabase db = null;
    private OpenHelper openHelper = null;
    // This model's own table and columns for createTable: the statics change whenever another
    // model is built, on any thread.
    private String tabla = null;
    private String[] campos = null;

    private Context context = null;

    /**
     * Configura la tabla, sus campos y el nombre de la base de datos
     */
    public DataBaseHelper(Context context, String tabla, String[] campos, String DB_NAME) {

        this.context = context;
        // These statics must be set before the OpenHelper below is built, because its constructor
        // reads DATABASE_NAME and its onCreate reads TABLE_NAME and CAMPOS.
        DataBaseHelper.TABLE_NAME = tabla;
        DataBaseHelper.CAMPOS = campos;
        this.tabla = tabla;
        this.campos = campos;

        DataBaseHelper.DATABASE_NAME = DB_NAME;

        openHelper = new OpenHelper(this.context);

        if (Config.DEBUG_STATUS) Log.i(TAG, "Script: " + openHelper.getStringCreateScript());

    }

    /**
     * Closes any open connection first, then creates this instance's table; executeCreateTable
     * closes again, so the caller must call open() afterwards.
     */
    public void createTable() {

        if (openHelper == null) {

            openHelper = new OpenHelper(this.context);

        }

        if (db == null) {
            executeCreateTable(this.tabla);
        } else {
            this.close();
            executeCreateTable(this.tabla);
        }

    }

    /**
     * Creates the table under the given name, but always with this instance's own columns.
     */
    public void createTable(String tabla) {

        if (openHelper == null) {

            openHelper = new OpenHelper(this.context);

        }

        if (db == null) {
            executeCreateTable(tabla);
        } else {
            this.close();
            executeCreateTable(tabla);
        }

    }

    /**
     * Opening for writing can itself run onCreate or onUpgrade for the static table when the file
     * is new or the version changed. Errors are printed and dropped, and the connection is closed
     * either way.
     */
    public void executeCreateTable(String tabla) {

        try {

            db = openHelper.getWritableDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tabla + " (_id integer primary key autoincrement, " + CommonHelper.implode(this.campos, ", ") + ");");

        } catch (Exception e) {

            e.printStackTrace();

        }

        this.close();

    }


    /**
     * CONSULTS
     */

    public String getIDName() {

        // The name of the autoincrement key column that every create statement here adds.
        if (openHelper != null)
            return openHelper.getID();

        return null;

    }

    /**
     * GENERIC
     *
     * @param table
     * @param values
     * @return
     */
    public long insert(String table, ContentValues values) {

        // Holds the new row id from insertOrThrow; it stays 0 when the connection is closed.
        long registerId = 0;

        if (db != null) {

            try {

                registerId = db.insertOrThrow(table, null, values);

                if (Config.DEBUG_STATUS)
                    Log.i(TAG, "Insertando registro en la tabla " + table + ", id = " + registerId);

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        }

        return registerId;

    }

    /**
     * The table name is used only in the log; the statement is run as given, and nothing happens
     * when the connection is closed.
     */
    public void insertString(String table, String sql) {

        if (db != null) {

            if (Config.DEBUG_STATUS)
                Log.i(TAG, "Insertando registro en la tabla " + table);

            try {

                db.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Does nothing when already connected, so repeated calls share one connection.
     */
    public void open() {

        if (db == null) {

            if (Config.DEBUG_STATUS)
                Log.i(TAG, "Abriendo DB");

            if (openHelper == null) {

                openHelper = new OpenHelper(this.context);

            }

            db = openHelper.getWritableDatabase();

        }

    }

    public void open(Context applicationContext) {

        if (db == null) {

            if (Config.DEBUG_STATUS)
                Log.i(TAG, "Abriendo DB");

            if (openHelper == null) {

                openHelper = new OpenHelper(this.context);

            }

            db = openHelper.getWritableDatabase();

        }

    }



    /**
     * Resetting db to null lets open() connect again later.
     */
    public void close() {

        if (db != null && db.isOpen()) {

            if (Config.DEBUG_STATUS)
                Log.i(TAG, "Cerrando DB");

            db.close();
            db = null;

        }

    }

    public long update(String table, ContentValues values, Long id) {
        // db must be open, otherwise this throws. Returns the number of rows updated, 0 when no
        // row matched.
        long rows = db.update(table, values, "_id =" + id, null);

        if (Config.DEBUG_STATUS) Log.i(TAG, "Actualizando registro en la tabla " + table + ", id = " + id);

        return rows;
    }

    /**
     * The where clause is passed as given with no arguments; true when at least one row changed.
     * The connection must be open, otherwise this throws.
     */
    public boolean update(String table, ContentValues values, String parametro_value) {

        int rows = db.update(table, values, parametro_value, null);

        return (rows > 0) ? true : false;
    }



    /**
     * Passing a null where deletes every row of the table; the count of deleted rows is returned,
     * 0 when closed or on error.
     */
    public long delete(String table, String where, String[] args) {
        long rows = 0;
        if (db != null) {

            try {


                if (Config.DEBUG_STATUS)
                    Log.i(TAG, "Eliminando registros en la tabla " + table + " >> " + where);

                rows = db.delete(table, where, args);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return rows;

    }

    /**
     * A closed connection throws inside the try, so null comes back both then and on a bad query;
     * the caller owns the cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor mCursor = null;

        try {

            mCursor = db.rawQuery(sql, args);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return mCursor;
    }


    /**
     * Same null rules as rawQuery; the caller closes the returned cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {

        Cursor mCursor = null;

        try {

            if (Config.DEBUG_STATUS)
                Log.i(TAG, "Ejecutando query: " + table + " " + selection + " " + selectionArgs);

            mCursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCursor;
    }

    public void recreate() {

        if (openHelper == null) {

            openHelper = new OpenHelper(this.context);

        }

        // Runs the drop and create directly on the current connection, so open() must have been
        // called first; the version numbers are not read by onUpgrade.
        openHelper.onUpgrade(db, 1, 2);

    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            if (Config.DEBUG_STATUS) Log.i(TAG, "Ejecutando sentencia de inicio...");

            // Runs only when the database file is first created, so only the table set at that
            // moment is made here; tables of later models need createTable.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id integer primary key autoincrement, " + CommonHelper.implode(CAMPOS, ", ") + ");");

        }

        public String getStringCreateScript() {

            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id integer primary key autoincrement, " + CommonHelper.implode(CAMPOS, ", ") + ");";

        }

        /**
         * Drops the table and creates it again when the version number changes
         *
         * @param db
         * @param oldVersion
         * @param newVersion
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (Config.DEBUG_STATUS)
                Log.w(TAG, "Upgrading database, this will drop tables and recreate.");

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            onCreate(db);

        }

        public String getID() {
            return "_id";
        }

    }

}
