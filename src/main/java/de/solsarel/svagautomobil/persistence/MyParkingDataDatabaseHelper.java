/*
 * Stores parking details in the parking_data table: a time, a note, four photo paths with
 * thumbnails, and a latitude/longitude pair. Loading maps the first row of a plain select onto
 * MyParkingData. A second loader reuses the same query to pull only the id and coordinates into a
 * LocationMarker. Saving and deleting go through three precompiled statements kept in static
 * fields, so compileSQLStatements must run first, and close releases them. An id of 0 means not
 * yet stored: save then inserts and records the new id, and delete does nothing.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.LocationMarker;
import de.solsarel.svagautomobil.persistence.entity.MyParkingData;

public class MyParkingDataDatabaseHelper {

    /**
     * _id is the 13th and last placeholder because WHERE follows the twelve SET assignments;
     * fillUpdateStatement binds in the same order.
     */
    private static final String UPDATE_STATEMENT_SQL = "UPDATE parking_data SET parking_time = ?, parking_note = ?, photo1_path = ?, photo2_path = ?, photo3_path = ?, photo4_path = ?, photo1_thumb_path = ?, photo2_thumb_path = ?, photo3_thumb_path = ?, photo4_thumb_path = ?, latitude = ?, longitude = ? WHERE _id = ?";
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO parking_data (parking_time, parking_note, photo1_path, photo2_path, photo3_path, photo4_path, photo1_thumb_path, photo2_thumb_path, photo3_thumb_path, photo4_thumb_path, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Index 11 is latitude and 12 is longitude. Both loaders read these positions, so the column
     * order must not change without updating them.
     */
    private static final String SELECT_STATEMENT_SQL = "SELECT _id, parking_time, parking_note, photo1_path, photo2_path, photo3_path, photo4_path, photo1_thumb_path, photo2_thumb_path, photo3_thumb_path, photo4_thumb_path, latitude, longitude FROM parking_data";
    private static final String DELETE_STATEMENT_SQL = "DELETE FROM parking_data WHERE _id = ?";

    private static SQLiteStatement UPDATE_STATEMENT;

    private static SQLiteStatement INSERT_STATEMENT;

    private static SQLiteStatement DELETE_STATEMENT;

    private static final String TABLE_NAME = "parking_data";
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * FLOAT columns get REAL affinity in SQLite, so coordinates round-trip as doubles through
     * bindDouble and getDouble.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, parking_time INTEGER, " +
                    "parking_note TEXT, " +
                    "photo1_path TEXT, photo2_path TEXT, photo3_path TEXT, photo4_path TEXT, " +
                    "photo1_thumb_path TEXT, photo2_thumb_path TEXT, photo3_thumb_path TEXT, photo4_thumb_path TEXT, " +
                    " latitude FLOAT, longitude FLOAT)";


    public static MyParkingData loadParkingData(SQLiteDatabase database) {
        final MyParkingData myParkingData = new MyParkingData();
        Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);
        // Only the first row counts; with no rows, the new MyParkingData comes back exactly as
        // created.
        if (cursor.moveToFirst()) {
            myParkingData.id = cursor.getLong(0);
            myParkingData.parkingTime = cursor.getLong(1);
            myParkingData.parkingNote = cursor.getString(2);
            myParkingData.photo1Path = cursor.getString(3);
            myParkingData.photo2Path = cursor.getString(4);
            myParkingData.photo3Path = cursor.getString(5);
            myParkingData.photo4Path = cursor.getString(6);
            myParkingData.photo1ThumbnailPath = cursor.getString(7);
            myParkingData.photo2ThumbnailPath = cursor.getString(8);
            myParkingData.photo3ThumbnailPath = cursor.getString(9);
            myParkingData.photo4ThumbnailPath = cursor.getString(10);
            myParkingData.latitude = cursor.getDouble(11);
            myParkingData.longitude = cursor.getDouble(12);
        }
        cursor.close();

        return myParkingData;
    }


    /**
     * Runs the full select but copies only columns 0, 11 and 12, so the marker carries the id and
     * coordinates of the first parking row. On an empty table the new marker is returned
     * unchanged.
     */
    public static LocationMarker loadLastKnownLocation(SQLiteDatabase database) {
        final LocationMarker locationMarker = new LocationMarker();
        Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);
        if (cursor.moveToFirst()) {
            locationMarker.id = cursor.getLong(0);
            locationMarker.latitude = cursor.getDouble(11);
            locationMarker.longitude = cursor.getDouble(12);
        }
        cursor.close();

        return locationMarker;
    }


    public static void saveParkingData(SQLiteDatabase database, MyParkingData myParkingData) {
        // A non-zero id is taken as an existing row and overwritten; 0 means the record has never
        // been stored.
        if (myParkingData.id != 0) {
            fillUpdateStatement(myParkingData);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(myParkingData);
            // Storing the generated row id switches later saves of this same object to the update
            // path.
            myParkingData.id = INSERT_STATEMENT.executeInsert();
        }

    }

    public static void deleteParkingData(SQLiteDatabase database, MyParkingData myParkingData) {
        // Nothing is deleted for an unsaved record. After a delete, the object's id is left
        // unchanged.
        if (myParkingData.id != 0) {
            DELETE_STATEMENT.bindLong(1, myParkingData.id);
            DELETE_STATEMENT.execute();
        }
    }

    /**
     * Binds every placeholder each time, so no value from the previous save carries into this one.
     * The string fields must be non-null for bindString.
     */
    private static void fillUpdateStatement(MyParkingData myParkingData) {
        UPDATE_STATEMENT.bindLong(1, myParkingData.parkingTime);
        UPDATE_STATEMENT.bindString(2, myParkingData.parkingNote);
        UPDATE_STATEMENT.bindString(3, myParkingData.photo1Path);
        UPDATE_STATEMENT.bindString(4, myParkingData.photo2Path);
        UPDATE_STATEMENT.bindString(5, myParkingData.photo3Path);
        UPDATE_STATEMENT.bindString(6, myParkingData.photo4Path);
        UPDATE_STATEMENT.bindString(7, myParkingData.photo1ThumbnailPath);
        UPDATE_STATEMENT.bindString(8, myParkingData.photo2ThumbnailPath);
        UPDATE_STATEMENT.bindString(9, myParkingData.photo3ThumbnailPath);
        UPDATE_STATEMENT.bindString(10, myParkingData.photo4ThumbnailPath);
        UPDATE_STATEMENT.bindDouble(11, myParkingData.latitude);
        UPDATE_STATEMENT.bindDouble(12, myParkingData.longitude);
        UPDATE_STATEMENT.bindLong(13, myParkingData.id);
    }

    /**
     * Mirrors fillUpdateStatement without the id; positions 1 to 12 match the column list in
     * INSERT_STATEMENT_SQL.
     */
    private static void fillInsertStatement(MyParkingData myParkingData) {
        INSERT_STATEMENT.bindLong(1, myParkingData.parkingTime);
        INSERT_STATEMENT.bindString(2, myParkingData.parkingNote);
        INSERT_STATEMENT.bindString(3, myParkingData.photo1Path);
        INSERT_STATEMENT.bindString(4, myParkingData.photo2Path);
        INSERT_STATEMENT.bindString(5, myParkingData.photo3Path);
        INSERT_STATEMENT.bindString(6, myParkingData.photo4Path);
        INSERT_STATEMENT.bindString(7, myParkingData.photo1ThumbnailPath);
        INSERT_STATEMENT.bindString(8, myParkingData.photo2ThumbnailPath);
        INSERT_STATEMENT.bindString(9, myParkingData.photo3ThumbnailPath);
        INSERT_STATEMENT.bindString(10, myParkingData.photo4ThumbnailPath);
        INSERT_STATEMENT.bindDouble(11, myParkingData.latitude);
        INSERT_STATEMENT.bindDouble(12, myParkingData.longitude);
    }


    /**
     * All three statements are compiled against the given database and stay usable only while it
     * is open. Must run before any save, delete or close.
     */
    public static void compileSQLStatements(SQLiteDatabase database) {
        UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
        DELETE_STATEMENT = database.compileStatement(DELETE_STATEMENT_SQL);
    }


    /**
     * Requires compileSQLStatements to have run first, since each line dereferences a static
     * statement field.
     */
    public static void close() {
        UPDATE_STATEMENT.close();
        INSERT_STATEMENT.close();
        DELETE_STATEMENT.close();

    }

    public static String supplyCreateTableSQL() {
        return CREATE_TABLE_SQL;
    }

    public static String supplyDropTableSQL() {
        return DROP_TABLE_SQL;
    }
}
