/*
 * Keeps a single stored geographic position in the SQLite table location_marker. Saving always
 * reloads the first stored row, overwrites its coordinates and updates it, or inserts a row when
 * none exists, so repeated saves keep one row. As with the claim helper, the compiled insert and
 * update statements are static and shared: compileSQLStatements must run before
 * saveLocationMarker, and close releases them.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import de.solsarel.svagautomobil.persistence.entity.LocationMarker;

public class LocationMarkerDatabaseHelper {

	private static final String TABLE_NAME = "location_marker";

	/**
	 * Columns declared FLOAT get REAL affinity in SQLite, so coordinates are stored as 8-byte
	 * doubles and read back with getDouble.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, latitude FLOAT, longitude FLOAT)";

	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private static final String SELECT_STATEMENT_SQL = "SELECT _id, latitude, longitude FROM " + TABLE_NAME;

	private static final String INSERT_STATEMENT_SQL = "INSERT INTO " + TABLE_NAME + " (latitude, longitude) VALUES (?, ?)";

	private static final String UPDATE_STATEMENT_SQL = "UPDATE " + TABLE_NAME + " SET latitude = ?, longitude = ? WHERE _id = ?";

	private static SQLiteStatement UPDATE_STATEMENT;

	private static SQLiteStatement INSERT_STATEMENT;

	/**
	 * Reads the first row, if any; on an empty table it returns a LocationMarker holding only its
	 * constructor's values, and the cursor is closed either way.
	 */
	public static LocationMarker loadLastKnownLocation(final SQLiteDatabase database) {
		LocationMarker locationMarker = new LocationMarker();
		Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);
		if (cursor.moveToFirst()) {
			locationMarker.id = cursor.getLong(0);
			locationMarker.latitude = cursor.getDouble(1);
			locationMarker.longitude = cursor.getDouble(2);
		}
		cursor.close();
		return locationMarker;
	}

	public static void saveLocationMarker(final SQLiteDatabase database, final Location updatedLocation) {
		// Reloading gives the id of any existing row, so the marker passed on below carries the
		// right _id without the caller tracking it.
		LocationMarker updatedMarker = loadLastKnownLocation(database);
		updatedMarker.latitude = updatedLocation.getLatitude();
		updatedMarker.longitude = updatedLocation.getLongitude();
		// An id of 0 means no row was found, e.g. the first save on an empty table inserts _id 1,
		// and every later save updates that row.
		if (updatedMarker.id != 0) {
			fillUpdateStatement(updatedMarker);
			UPDATE_STATEMENT.execute();
		} else {
			fillInsertStatement(updatedMarker);
			// The new row id is not kept, since the next save finds it again through
			// loadLastKnownLocation.
			INSERT_STATEMENT.executeInsert();
		}
	}

	/**
	 * Must run before saveLocationMarker; the statements stay tied to this database until close.
	 */
	public static void compileSQLStatements(SQLiteDatabase database) {
		UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
		INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
	}

	private static void fillUpdateStatement(LocationMarker updatedMarker) {
		UPDATE_STATEMENT.bindDouble(1, updatedMarker.latitude);
		UPDATE_STATEMENT.bindDouble(2, updatedMarker.longitude);
		UPDATE_STATEMENT.bindLong(3, updatedMarker.id);
	}

	private static void fillInsertStatement(LocationMarker updatedMarker) {
		INSERT_STATEMENT.bindDouble(1, updatedMarker.latitude);
		INSERT_STATEMENT.bindDouble(2, updatedMarker.longitude);
	}

	public static void close() {
		UPDATE_STATEMENT.close();
		INSERT_STATEMENT.close();
	}

	public static String supplyCreateTableSQL() {
		return CREATE_TABLE_SQL;
	}

	public static String supplyDropTableSQL() {
		return DROP_TABLE_SQL;
	}

}
