/*
 * Robolectric tests of moving data from the old database file into the new tables, which starting
 * MainActivity sets off. Before each test the app is marked as started before, reminders are
 * written under the old preference keys, and every old table gets rows through the old helper.
 * Each test then starts MainActivity and reads back through db(). The checks cover field mapping,
 * the owner's link to the moved vehicle, deletion of the old file and renamed reminder keys. A
 * second vehicle, and a plate table that already has rows, are checked separately.
 */
package de.solsarel.svagautomobil.context;

import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.app;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.solsarel.svagautomobil.activity.MainActivity;
import de.solsarel.svagautomobil.activity.fragment.SVAGStartPageFragment;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;
import de.solsarel.svagautomobil.persistence.entity.CityLetters;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;
import de.solsarel.svagautomobil.persistence.entity.LocationMarker;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.MyParkingData;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** A later start of the app over the file an older version left: svag_automobil.db, version 3. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Before
    public void writeOldDatabaseAndStartedBefore() {
        // The old screens' reminders, months one-based: TÜV 06.2031, inspection 15.09.2031.
        app().getSharedPreferences(ApplicationContext.PREFS_NAME, 0).edit()
                .putBoolean(SVAGStartPageFragment.FIRST_RUN_CHECK, false)
                .putBoolean("vehicle1_termine_alarm_delivered", false).putInt("vehicle1_termine_month", 6)
                .putBoolean("vehicle1_inspection_alarm_delivered", false).putInt("vehicle1_inspection_month", 9).commit();
        // The stored flag and the fragment's own setting are both set, so the start page treats
        // this as a later start.
        SVAGStartPageFragment.setFirstRun(false);
        // The old helper creates the old schema; the rows go in with bound values.
        SQLiteDatabase old = ApplicationContext.getOldDatabaseHelper().getDatabase();
        // The owner row below links to this vehicle through vehicle1_id 5. The test then checks
        // that the link follows the vehicle's id in the new table.
        old.execSQL("INSERT INTO vehicles_data (_id, license_number, manufacturer, termine_time, termine_weeks) VALUES (?,?,?,?,?)",
                new Object[] {5, "D-OLD 1", "Ford", 1900000000000L, 2});
        old.execSQL("INSERT INTO master_data (first_name, sv_consultant_email, vehicle1_id, vehicle2_id) VALUES (?,?,?,?)",
                new Object[] {"Max", "b@sv.example", 5, 0});
        old.execSQL("INSERT INTO location_marker (latitude, longitude) VALUES (?,?)", new Object[] {50.5, 7.25});
        old.execSQL("INSERT INTO claim_data (first_name, accident_location) VALUES (?,?)", new Object[] {"Max", "Kreuzung"});
        // button_id goes in as the text "7", and the test reads it back as the integer 7.
        old.execSQL("INSERT INTO phone_numbers (phone_label, phone_number, button_id) VALUES (?,?,?)", new Object[] {"Pannenhilfe", "0800 1", "7"});
        old.execSQL("INSERT INTO parking_data (parking_time, parking_note, latitude, longitude) VALUES (?,?,?,?)",
                new Object[] {1420000000000L, "Ebene 2", 50.1, 8.6});
        // The two damage rows differ in the holder's-car flag, so each can be found by that flag
        // afterwards.
        String damage = "INSERT INTO car_damage (is_insurance_holders_car, is_left_back, is_road_worth, note) VALUES (?,?,?,?)";
        old.execSQL(damage, new Object[] {1, 1, 1, "Heck"});
        old.execSQL(damage, new Object[] {0, 0, 0, "Front"});
    }

    @Test
    public void theHomePageMovesOldDataIntoTheNewTablesAndDeletesTheOldFile() {
        // Setup runs the create, start and resume steps, and the move happens during them.
        // Everything below reads its results.
        Robolectric.buildActivity(MainActivity.class).setup();

        MasterData owner = db().listAll(MasterData.class).get(0);
        assertEquals("Max", owner.firstName);
        assertEquals("b@sv.example", owner.svConsultantEmail);
        VehicleData car = db().listAll(VehicleData.class).get(0);
        assertEquals("D-OLD 1", car.licenseNumber);
        assertEquals(1900000000000L, car.termineDate.longValue());
        assertEquals(2, car.termineWeeksBefore.intValue());
        assertEquals(car.id, owner.vehicle1ID);
        assertEquals(7.25, db().listAll(LocationMarker.class).get(0).longitude, 0);
        assertEquals("Kreuzung", db().listAll(ClaimData.class).get(0).accidentLocation);
        PhoneEntity phone = db().listAll(PhoneEntity.class).get(0);
        assertEquals("0800 1", phone.phoneNumber);
        assertEquals(7, phone.button.intValue());
        assertEquals("Ebene 2", db().listAll(MyParkingData.class).get(0).parkingNote);
        // The old 1 and 0 columns come back as boolean fields.
        List<CarDamageData> damage = db().findBy("is_insurance_holders_car = 1", CarDamageData.class);
        assertTrue(damage.get(0).isLeftBackSelected && damage.get(0).isRoadWorth);
        assertEquals("Front", db().findBy("is_insurance_holders_car = 0", CarDamageData.class).get(0).note);
        // A successful move ends by deleting the old file.
        assertFalse(app().getDatabasePath("svag_automobil.db").exists());
        SharedPreferences prefs = app().getSharedPreferences(ApplicationContext.PREFS_NAME, 0);
        // The old key vehicle1_termine_month becomes vehicle_termine_month_1 and keeps its value
        // of 6.
        assertEquals(6, prefs.getInt("vehicle_termine_month_1", 0));
        assertEquals(9, prefs.getInt("vehicle_inspection_month_1", 0));
    }

    @Test
    public void aSecondVehicleMovesWithItsReminderSwitches() {
        // This runs after the @Before method, so the owner row already exists and the update below
        // gives it a second vehicle.
        SQLiteDatabase old = ApplicationContext.getOldDatabaseHelper().getDatabase();
        old.execSQL("INSERT INTO vehicles_data (_id, license_number, is_termine_on, is_inspection_on) VALUES (?,?,?,?)",
                new Object[] {2, "D-OLD 2", 1, 1});
        old.execSQL("UPDATE master_data SET vehicle2_id = ?", new Object[] {2});

        Robolectric.buildActivity(MainActivity.class).setup();

        // The second vehicle is found under its old _id of 2.
        VehicleData car = db().findById(2, VehicleData.class);
        assertEquals("D-OLD 2", car.licenseNumber);
        assertTrue(car.isTermineDateSet && car.isInspectionDateSet);
    }

    @Test
    public void nothingIsMovedWhenThePlateTableIsFilled() {
        // Any row in the new plate table is enough to skip the move.
        CityLetters letters = new CityLetters();
        letters.letters = "D";
        db().saveOrUpdate(letters);

        Robolectric.buildActivity(MainActivity.class).setup();

        // Nothing was moved, so the new owner table is empty and the old file is still there.
        assertTrue(db().listAll(MasterData.class).isEmpty());
        assertTrue(app().getDatabasePath("svag_automobil.db").exists());
    }
}
