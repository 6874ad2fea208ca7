/*
 * Creates and upgrades the app's SQLite schema from the create and drop statements held in the
 * inherited sqlStatements, and copies data out of an older database file. An upgrade drops every
 * table, rebuilds it through onCreate and puts the start page back into its first-run state, so
 * all stored rows are lost. migrateOldDataToNewTables reads master data, vehicles, last location,
 * claim, phones, parking and both damage records from the old database. It saves each one as a new
 * row through the entity wrapper, then deletes the old file. oldDatabaseExists checks the same
 * file name, so once a migration finishes it reports false.
 */
package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.codecentric.spa.sql.SQLGenerator;
import de.solsarel.svagautomobil.activity.fragment.SVAGStartPageFragment;
import de.solsarel.svagautomobil.persistence.CarDamageDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.ClaimDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.LocationMarkerDatabaseHelper;
import de.solsarel.svagautomobil.persistence.MasterDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.MyParkingDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.PhoneNumberDatabaseHelper;
import de.solsarel.svagautomobil.persistence.VehicleDataDatabaseHelper;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;
import de.solsarel.svagautomobil.persistence.entity.LocationMarker;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.MyParkingData;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

import java.io.File;
import java.util.List;

public class SVAGDatabaseHelper extends de.codecentric.spa.ctx.DatabaseHelper {

    /**
     * Creates a new instance.
     *
     * @param applicationContext application context
     * @param databaseName       name of the database
     * @param databaseVersion    version of the database
     */
    public SVAGDatabaseHelper(PersistenceApplicationContext applicationContext, String databaseName, int databaseVersion) {
        super(applicationContext, databaseName, databaseVersion);
    }

    /**
     * Is called on creating the Database.
     *
     * @param database SQLiteDatabase instance.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // With sqlStatements null or empty, no table is created.
        if (sqlStatements != null && !sqlStatements.isEmpty()) {
            for (SQLGenerator.SQLStatements sqlStatement : sqlStatements) {
                database.execSQL(sqlStatement.getCreateTableSQL());
            }
        }
    }

    /**
     * Is called on upgrading the Database.
     *
     * @param database   SQLiteDatabase instance.
     * @param oldVersion Original version
     * @param newVersion New Database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (sqlStatements != null && !sqlStatements.isEmpty()) {
            for (SQLGenerator.SQLStatements sqlStatement : sqlStatements) {
                // Every table is dropped before onCreate rebuilds it, so the upgrade keeps no
                // data.
                database.execSQL(sqlStatement.getDropTableSQL());
            }
        }

        onCreate(database);
        // The data is wiped, so the start page is set back to first-run handling.
        SVAGStartPageFragment.setFirstRun(true);
    }

    public static void migrateOldDataToNewTables(Context context, EntityWrapper entityWrapper) {
        SQLiteDatabase oldDatabase = ApplicationContext.getOldDatabaseHelper().getDatabase();

        // Without an old database helper database there is nothing to copy, and the old file is
        // left alone.
        if (oldDatabase == null) {
            return;
        }

        // Each helper's statements are compiled on the old database before its load method is
        // used, and the same pattern repeats for every data type below.
        MasterDataDatabaseHelper.compileSQLStatements(oldDatabase);
        VehicleDataDatabaseHelper.compileSQLStatements(oldDatabase);

        MasterData masterData = MasterDataDatabaseHelper.loadMasterData(oldDatabase);

        // A vehicle id of 0 means no first vehicle is stored.
        if (masterData != null && masterData.vehicle1ID != 0) {
            VehicleData vehicleData1 = VehicleDataDatabaseHelper.loadVehicleData(oldDatabase, masterData.vehicle1ID.toString());
            // Setting the id to 0 makes saveOrUpdate store the vehicle as a new row. The id it
            // then gets is written back into the master data, so an old id of 5 may become, for
            // example, 1 in the new table.
            vehicleData1.id = 0L;
            entityWrapper.saveOrUpdate(vehicleData1);
            masterData.vehicle1ID = vehicleData1.id;
        }

        if (masterData != null && masterData.vehicle2ID != 0) {
            VehicleData vehicleData2 = VehicleDataDatabaseHelper.loadVehicleData(oldDatabase, masterData.vehicle2ID.toString());
            vehicleData2.id = 0L;
            entityWrapper.saveOrUpdate(vehicleData2);
            masterData.vehicle2ID = vehicleData2.id;
        }

        // The master data is saved after its vehicles. Its vehicle1ID and vehicle2ID now hold the
        // ids the vehicles got in the new table.
        if (masterData != null) {
            masterData.id = 0L;
            entityWrapper.saveOrUpdate(masterData);
            // reset TERMINE alarm
            CarPreferencesUtil.setOldAlarms(context);
        }

        // location
        LocationMarkerDatabaseHelper.compileSQLStatements(oldDatabase);
        // Only the last known location is copied, not the whole location history.
        LocationMarker lastKnownLocation = LocationMarkerDatabaseHelper.loadLastKnownLocation(oldDatabase);
        if (lastKnownLocation != null) {
            lastKnownLocation.id = 0L;
            entityWrapper.saveOrUpdate(lastKnownLocation);
        }

        // claim data
        ClaimDataDatabaseHelper.compileSQLStatements(oldDatabase);
        ClaimData claimData = ClaimDataDatabaseHelper.loadClaimData(oldDatabase);
        if (claimData != null) {
            claimData.id = 0L;
            entityWrapper.saveOrUpdate(claimData);
        }

        // phones
        PhoneNumberDatabaseHelper.compileSQLStatements(oldDatabase);
        List<PhoneEntity> phoneNumbers = PhoneNumberDatabaseHelper.loadPhoneNumbers(oldDatabase);
        // A null or empty list copies nothing, and otherwise each phone gets id 0 and becomes its
        // own new row.
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            for (PhoneEntity phoneNumber : phoneNumbers) {
                phoneNumber.id = 0L;
                entityWrapper.saveOrUpdate(phoneNumber);
            }
        }

        // parking data
        MyParkingDataDatabaseHelper.compileSQLStatements(oldDatabase);
        MyParkingData myParkingData = MyParkingDataDatabaseHelper.loadParkingData(oldDatabase);
        if (myParkingData != null) {
            myParkingData.id = 0L;
            entityWrapper.saveOrUpdate(myParkingData);
        }

        // car damage data
        CarDamageDataDatabaseHelper.compileSQLStatements(oldDatabase);
        // The insurance holder's damage and the opponent's damage are loaded and saved separately,
        // and either one may be absent.
        CarDamageData insuranceHolderCarDamageData = CarDamageDataDatabaseHelper.loadInsuranceHoldersCarDamage(oldDatabase);
        if (insuranceHolderCarDamageData != null) {
            insuranceHolderCarDamageData.id = 0L;
            entityWrapper.saveOrUpdate(insuranceHolderCarDamageData);
        }
        CarDamageData opponentsCarDamageData = CarDamageDataDatabaseHelper.loadOpponentCarDamage(oldDatabase);
        if (opponentsCarDamageData != null) {
            opponentsCarDamageData.id = 0L;
            entityWrapper.saveOrUpdate(opponentsCarDamageData);
        }

        // The old file is deleted only after every copy; if a save throws, this line is not
        // reached and the old database stays.
        context.deleteDatabase("svag_automobil.db");
    }

    public static boolean oldDatabaseExists(Context ctx) {
        // The file is looked up in the app's database directory under the same name that the
        // migration deletes.
        File file = ctx.getApplicationContext().getDatabasePath("svag_automobil.db");
        return (file != null && file.exists());
    }

}
