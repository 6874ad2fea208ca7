/*
 * Maps VehicleData objects to rows of one SQLite table using hand-written SQL. loadVehicleData
 * reads one row by _id, and saveVehicleData inserts or updates depending on whether the object's
 * id is still 0. The insert and update statements are compiled once into static fields that every
 * caller shares, so compileSQLStatements must run before any save, and close ends their use. The
 * create and drop SQL is only handed back for the caller to execute. The non-id columns appear in
 * the same order in every statement, and the numeric cursor indexes and bind positions depend on
 * that order.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.VehicleData;

public class VehicleDataDatabaseHelper {
    private static final String TABLE_NAME = "vehicles_data";

    /**
     * The single ? takes the id as a string. Cursor index 0 is _id and indexes 1 to 10 follow this
     * column list, so reordering it means changing every getX index in loadVehicleData.
     */
    private static final String SELECT_STATEMENT_SQL = "SELECT _id, license_number, manufacturer, motor_oil, tire_size, termine_time, inspection_time, is_termine_on, termine_weeks, is_inspection_on, inspection_weeks FROM " + TABLE_NAME + " WHERE _id = ?";

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String UPDATE_STATEMENT_SQL = "UPDATE " + TABLE_NAME + " SET license_number = ?, manufacturer = ?, motor_oil = ?, tire_size = ?, termine_time = ?, inspection_time = ?, is_termine_on = ?, termine_weeks = ?, is_inspection_on = ?, inspection_weeks = ? WHERE _id = ?";
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO " + TABLE_NAME + " (license_number, manufacturer, motor_oil, tire_size, termine_time, inspection_time, is_termine_on, termine_weeks, is_inspection_on, inspection_weeks) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * _id INTEGER PRIMARY KEY makes _id the SQLite rowid, so the value executeInsert returns is
     * the new row's _id. The boolean switches are kept as INTEGER 1 or 0.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, license_number TEXT, manufacturer TEXT, motor_oil TEXT, tire_size TEXT, termine_time INTEGER, inspection_time INTEGER, is_termine_on INTEGER, termine_weeks INTEGER, is_inspection_on INTEGER, inspection_weeks INTEGER)";

    /**
     * Both fields stay null until compileSQLStatements runs, so a save or close before that throws
     * NullPointerException. The same statement objects are rebound on every save, so saves from
     * different threads must not interleave.
     */
    private static SQLiteStatement UPDATE_STATEMENT;
    private static SQLiteStatement INSERT_STATEMENT;

    /**
     * Loads the vehicle data from the data base and fills the object with data.
     *
     * @param vehicleId The id of the vehicles data as string.
     * @param database  The database.
     * @return The vehicle data.
     */
    public static VehicleData loadVehicleData(final SQLiteDatabase database, final String vehicleId) {
        // If no row has that _id, this fresh object is returned unchanged, with id 0 and both
        // weeks counts at -1. Id 0 is the same value saveVehicleData treats as a new vehicle.
        VehicleData result = new VehicleData();

        Cursor c = database.rawQuery(SELECT_STATEMENT_SQL, new String[]{vehicleId});
        // moveToFirst is false for an empty result. Only the first row is read, and since _id is
        // the primary key there is at most one.
        if (c.moveToFirst()) {
            result.id = c.getLong(0);
            result.licenseNumber = c.getString(1);
            result.manufacturer = c.getString(2);
            result.motorOil = c.getString(3);
            result.tireSize = c.getString(4);
            // The two time columns come back as the raw longs saveVehicleData bound; no unit
            // conversion happens here.
            result.termineDate = c.getLong(5);
            result.inspectionDate = c.getLong(6);

            // Indexes 7 to 10 are is_termine_on, termine_weeks, is_inspection_on and
            // inspection_weeks, in SELECT order. A switch is on only when the stored value is 1.
            result.isTermineDateSet = c.getInt(7) == 1;
            result.termineWeeksBefore = c.getInt(8);
            result.isInspectionDateSet = c.getInt(9) == 1;
            result.inspectionWeeksBefore = c.getInt(10);
        }
        c.close();

        return result;
    }

    /**
     * Saves the Vehicle data to the DB and returns the ID of the row.
     *
     * @param vehicleData The Vehicle data to save.
     * @param database    The DB.
     * @return The ID of the row.
     */
    public static long saveVehicleData(final SQLiteDatabase database, final VehicleData vehicleData) {
        // Example: with id 0 the INSERT path runs and result becomes the new rowid, say 5. The
        // object's own id field is not changed, so the caller must keep the returned value for a
        // later save to update instead of inserting a second row.
        long result = vehicleData.id;
        // Any nonzero id takes the UPDATE path, including one with no matching row; then no row
        // changes and the same id is still returned.
        if (vehicleData.id != 0) {
            fillUpdateStatement(vehicleData);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(vehicleData);
            // executeInsert returns -1 when no row was inserted.
            result = INSERT_STATEMENT.executeInsert();
        }

        return result;
    }

    /**
     * Compiles the SQL statements required for this table.
     *
     * @param database The DB.
     */
    public static void compileSQLStatements(final SQLiteDatabase database) {
        // Both statements are compiled against this database, so this must run before
        // saveVehicleData and again after close.
        UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
    }

    /**
     * bindString throws IllegalArgumentException for null, so the four string fields must be
     * non-null. The Long, Integer and Boolean fields are unboxed here and must be non-null as
     * well. Positions 1 to 10 follow the SET list of UPDATE_STATEMENT_SQL.
     */
    private static void fillUpdateStatement(final VehicleData vehicleData) {
        UPDATE_STATEMENT.bindString(1, vehicleData.licenseNumber);
        UPDATE_STATEMENT.bindString(2, vehicleData.manufacturer);
        UPDATE_STATEMENT.bindString(3, vehicleData.motorOil);
        UPDATE_STATEMENT.bindString(4, vehicleData.tireSize);
        UPDATE_STATEMENT.bindLong(5, vehicleData.termineDate);
        UPDATE_STATEMENT.bindLong(6, vehicleData.inspectionDate);
        UPDATE_STATEMENT.bindLong(7, vehicleData.isTermineDateSet ? 1 : 0);
        UPDATE_STATEMENT.bindLong(8, vehicleData.termineWeeksBefore);
        UPDATE_STATEMENT.bindLong(9, vehicleData.isInspectionDateSet ? 1 : 0);
        UPDATE_STATEMENT.bindLong(10, vehicleData.inspectionWeeksBefore);
        // id number for the where
        UPDATE_STATEMENT.bindLong(11, vehicleData.id);
    }

    /**
     * Binds the same ten values as fillUpdateStatement but no id, so SQLite assigns _id itself.
     */
    private static void fillInsertStatement(final VehicleData vehicleData) {
        INSERT_STATEMENT.bindString(1, vehicleData.licenseNumber);
        INSERT_STATEMENT.bindString(2, vehicleData.manufacturer);
        INSERT_STATEMENT.bindString(3, vehicleData.motorOil);
        INSERT_STATEMENT.bindString(4, vehicleData.tireSize);
        INSERT_STATEMENT.bindLong(5, vehicleData.termineDate);
        INSERT_STATEMENT.bindLong(6, vehicleData.inspectionDate);
        INSERT_STATEMENT.bindLong(7, vehicleData.isTermineDateSet ? 1 : 0);
        INSERT_STATEMENT.bindLong(8, vehicleData.termineWeeksBefore);
        INSERT_STATEMENT.bindLong(9, vehicleData.isInspectionDateSet ? 1 : 0);
        INSERT_STATEMENT.bindLong(10, vehicleData.inspectionWeeksBefore);
    }

    /**
     * Close the statements.
     */
    public static void close() {
        // The static fields still hold the closed statements afterwards, so compileSQLStatements
        // must run again before the next save.
        UPDATE_STATEMENT.close();
        INSERT_STATEMENT.close();
    }

    /**
     * CREATE has no IF NOT EXISTS, so executing it while the table exists raises an error;
     * executing supplyDropTableSQL first avoids that.
     */
    public static String supplyCreateTableSQL() {
        return CREATE_TABLE_SQL;
    }

    public static String supplyDropTableSQL() {
        return DROP_TABLE_SQL;
    }
}
