/*
 * SQLiteOpenHelper for the file svag_automobil.db at schema version 3, whose tables are defined by
 * eight per-table helper classes. A new file gets all eight tables. When an older version is
 * found, all eight tables are dropped and recreated, which discards their rows, and the start page
 * is flagged as on a first run. The remaining methods hand out the writable database or statements
 * compiled on it.
 */
package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.activity.fragment.SVAGStartPageFragment;
import de.solsarel.svagautomobil.persistence.CarDamageDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.CityNamesDatabaseHelper;
import de.solsarel.svagautomobil.persistence.ClaimDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.LocationMarkerDatabaseHelper;
import de.solsarel.svagautomobil.persistence.MasterDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.MyParkingDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.PhoneNumberDatabaseHelper;
import de.solsarel.svagautomobil.persistence.VehicleDataDatabaseHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 *  The database's name
	 */
	private static final String DATABASE_NAME = "svag_automobil.db";
	
	/**
	 * The database's version
	 */
	private static final int DATABASE_VERSION = 3;
	
	/**
	 * Constructor
	 */
	DatabaseHelper(Context context) {
		// A null cursor factory gives the default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, during the first
        // getWritableDatabase call.
        db.execSQL(MasterDataDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(LocationMarkerDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(ClaimDataDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(PhoneNumberDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(MyParkingDataDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(CityNamesDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(VehicleDataDatabaseHelper.supplyCreateTableSQL());
        db.execSQL(CarDamageDataDatabaseHelper.supplyCreateTableSQL());
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when the stored version is below 3; every table is dropped first so that onCreate
        // below can recreate them without clashing with the existing ones.
        db.execSQL(MasterDataDatabaseHelper.supplyDropTableSQL());
        db.execSQL(LocationMarkerDatabaseHelper.supplyDropTableSQL());
        db.execSQL(ClaimDataDatabaseHelper.supplyDropTableSQL());
        db.execSQL(PhoneNumberDatabaseHelper.supplyDropTableSQL());
        db.execSQL(MyParkingDataDatabaseHelper.supplyDropTableSQL());
        db.execSQL(CityNamesDatabaseHelper.supplyDropTableSQL());
        db.execSQL(VehicleDataDatabaseHelper.supplyDropTableSQL());
        db.execSQL(CarDamageDataDatabaseHelper.supplyDropTableSQL());
        onCreate(db);
        // Flags the start page as on a first run, since the previous data is gone.
        SVAGStartPageFragment.setFirstRun(true);
	}
	
	public SQLiteStatement compileStatement(final String sql) {
	    // getWritableDatabase opens the database and first creates or upgrades it when needed.
	    return getWritableDatabase().compileStatement(sql);
	}
	
	public SQLiteDatabase getDatabase() {
	    return getWritableDatabase();
	}

}
