/*
 * Robolectric tests of the vehicle data and vehicle list screens. They cover adding a vehicle,
 * whose plate is upper-cased when stored, and editing it in place. They check the list screen's
 * rows and the intents started by a row and by the add button, and the dialog shown when the plate
 * is empty, on both a new and a stored vehicle. They also check that reminder fields need a plate,
 * and that deleting a vehicle cancels both alarms armed through the reminder screens and empties
 * the car id list.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.alarms;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.app;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.db;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.idle;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.open;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.storeVehicle;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.text;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.touch;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class VehicleDataActivityTest {

    /**
     * Launched without an id extra, the screen edits a new, unsaved vehicle.
     */
    private static VehicleDataActivity newVehicle() {
        return Robolectric.buildActivity(VehicleDataActivity.class).setup().get();
    }

    @Test
    public void aVehicleIsAddedAndEdited() {
        VehicleDataActivity add = newVehicle();
        type(add, R.id.mDataLicensePlateTxt, "m-xy 12");
        type(add, R.id.mDataCarManufacturerTxt, "VW");
        type(add, R.id.mDataCarMotoroilTxt, "5W-30");
        type(add, R.id.mDataCarTiresTxt, "205/55 R16");
        type(add, R.id.mDataVehicleNumberTxt, "WVW0001");
        add.findViewById(R.id.vehicle_data_save_btn).performClick();
        // A save with a plate finishes the screen right away.
        assertTrue(add.isFinishing());

        VehicleData stored = db().listAll(VehicleData.class).get(0);
        // Typed as m-xy 12, stored as M-XY 12.
        assertEquals("M-XY 12", stored.licenseNumber);
        assertEquals("VW", stored.manufacturer);
        assertEquals("5W-30", stored.motorOil);
        assertEquals("205/55 R16", stored.tireSize);
        assertEquals("WVW0001", stored.vehicleNumber);

        // Opening with the stored id fills the fields from the row and makes the delete button
        // visible.
        VehicleDataActivity edit = open(VehicleDataActivity.class, stored.id).get();
        assertEquals("M-XY 12", text(edit, R.id.mDataLicensePlateTxt));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.vehicle_data_delete_btn).getVisibility());
        type(edit, R.id.mDataCarManufacturerTxt, "Audi");
        edit.findViewById(R.id.vehicle_data_save_btn).performClick();
        List<VehicleData> all = db().listAll(VehicleData.class);
        // Saving an opened vehicle updates its row instead of adding a second one.
        assertEquals(1, all.size());
        assertEquals("Audi", all.get(0).manufacturer);
    }

    @Test
    public void theVehiclesScreenListsPlatesAndOpensThem() {
        storeVehicle("M-A 1");
        VehicleData second = storeVehicle("M-B 2");
        VehiclesActivity list = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        // Each child of the root layout is one vehicle row, in the order the vehicles were stored.
        ViewGroup rows = list.findViewById(R.id.vehicles_screen_root_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("M-B 2", ((TextView) rows.getChildAt(1).findViewById(R.id.vehicles_page_item_title)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals(second.id.longValue(), shadowOf(list).getNextStartedActivity().getLongExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, 0));
        list.findViewById(R.id.add_vehicle_button).performClick();
        // The add button starts the data screen with no id extra, that is, for a new vehicle.
        assertFalse(shadowOf(list).getNextStartedActivity().hasExtra(VehicleDataActivity.VEHICLE_ID_EXTRA));
    }

    @Test
    public void anEmptyPlateAsksToKeepOrDiscardTheEntry() {
        VehicleDataActivity keep = newVehicle();
        type(keep, R.id.mDataCarManufacturerTxt, "Opel");
        keep.findViewById(R.id.vehicle_data_save_btn).performClick();
        // The positive answer keeps the entry, and after idling the screen is still open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(keep.isFinishing());

        VehicleDataActivity discard = newVehicle();
        type(discard, R.id.mDataCarManufacturerTxt, "Fiat");
        discard.findViewById(R.id.vehicle_data_save_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(discard.getString(R.string.vehicle_data_license_missing_alert), shadowOf(ask).getMessage().toString());
        // The negative answer discards the entry and finishes the screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(discard.isFinishing());

        List<VehicleData> all = db().listAll(VehicleData.class);
        // Only the kept entry is in the database, and the discarded one left no row.
        assertEquals(1, all.size());
        assertEquals("Opel", all.get(0).manufacturer);
    }

    @Test
    public void aStoredVehicleStaysWhenItsPlateIsClearedAndTheEntryLeft() {
        VehicleData v = storeVehicle("K-E 5");
        VehicleDataActivity edit = open(VehicleDataActivity.class, v.id).get();
        type(edit, R.id.mDataLicensePlateTxt, "");
        edit.findViewById(R.id.vehicle_data_save_btn).performClick();
        // Discarding an edit of a stored vehicle finishes the screen but does not delete its row,
        // as the count of one shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(1, db().listAll(VehicleData.class).size());
    }

    @Test
    public void theReminderFieldsNeedAPlateFirst() {
        VehicleDataActivity a = newVehicle();
        // With no plate typed, touching the field shows an alert instead of starting the reminder
        // screen.
        touch(a, R.id.mDataCarTUVTxt);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheRowAndCancelsItsAlarms() {
        VehicleData v = storeVehicle("K-D 4");
        v.termineDate = v.inspectionDate = new Calendar.Builder().setDate(2031, Calendar.JUNE, 30).build().getTimeInMillis();
        db().saveOrUpdate(v);
        // Ticking each reminder screen's checkbox arms one alarm, and no pause is needed for that.
        open(TermineReminderActivity.class, v.id).get().findViewById(R.id.termine_reminder_chk).performClick();
        open(InspectionReminderActivity.class, v.id).get().findViewById(R.id.inspection_reminder_chk).performClick();
        assertEquals(2, alarms().getScheduledAlarms().size());

        VehicleDataActivity edit = open(VehicleDataActivity.class, v.id).get();
        // Deletion needs no confirmation, since the checks below run right after the click.
        edit.findViewById(R.id.vehicle_data_delete_btn).performClick();

        assertTrue(edit.isFinishing());
        assertTrue(db().listAll(VehicleData.class).isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The vehicle's id is also removed from the car id list in preferences.
        assertTrue(CarPreferencesUtil.getCarIds(app()).isEmpty());
    }
}
