/*
 * Robolectric tests of four reminder screens that are launched here without any intent extra: the
 * Car1 termine and inspection screens, the Car2 inspection screen and the bare termine base
 * screen. The tests store vehicles so that ids 1 and 2 exist, check the date each screen shows,
 * tick its checkbox, and read the scheduled alarm's intent and the per-vehicle preference keys.
 * One test revisits the Car1 screens to show that a second visit keeps one alarm per kind and that
 * ticking again removes both.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.alarms;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.app;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.db;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.idle;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.storeVehicle;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Calendar;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.context.CarInspectionBroadcastReceiver;
import de.solsarel.svagautomobil.context.TermineBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** The older per-car screens: declared, started by nothing, each fixed to vehicle 1 or 2. */
@RunWith(RobolectricTestRunner.class)
public class OldReminderScreensTest {

    /**
     * Midnight of 30 June 2031 in the default time zone, used as termine and inspection date.
     */
    private static final long JUNE_30_2031 = new Calendar.Builder().setDate(2031, Calendar.JUNE, 30).build().getTimeInMillis();

    /**
     * The intent stored in the PendingIntent of the next scheduled alarm, which is what the
     * receiver would get when it fires.
     */
    private static Intent armedIntent() {
        return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void theCar1TuevScreenArmsTheAlarmForVehicle1() {
        VehicleData v = storeVehicle("B-ONE 1");
        v.termineDate = JUNE_30_2031;
        db().saveOrUpdate(v);
        Activity screen = Robolectric.buildActivity(TermineReminderActivityCar1.class).setup().get();
        // The termine date shows only month and year, while the inspection screens show the full
        // date.
        assertEquals("06.2031", text(screen, R.id.termine_reminder_input));
        screen.findViewById(R.id.termine_reminder_chk).performClick();

        Intent fired = armedIntent();
        assertEquals(TermineBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(1L, fired.getLongExtra("vehicleId", 0));
        // The month is stored one-based: Calendar.JUNE is 5, and the preference holds 6.
        assertEquals(6, app().getSharedPreferences("SVAGAutomobilPrefsFile", 0).getInt("vehicle_termine_month_1", 0));
    }

    @Test
    public void aLaterVisitReplacesAndSwitchesOffTheAlarmsSetBefore() {
        VehicleData v = storeVehicle("B-ONE 1");
        v.termineDate = v.inspectionDate = JUNE_30_2031;
        db().saveOrUpdate(v);
        ActivityController<?> tuev = Robolectric.buildActivity(TermineReminderActivityCar1.class).setup();
        tuev.get().findViewById(R.id.termine_reminder_chk).performClick();
        tuev.pause().stop().destroy();
        ActivityController<?> inspection = Robolectric.buildActivity(InspectionReminderCar1Activity.class).setup();
        inspection.get().findViewById(R.id.inspection_reminder_chk).performClick();
        inspection.pause().stop().destroy();
        // The clock moves five minutes before the later visit, so that visit runs at a different
        // current time than the arming did.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));

        Activity later = Robolectric.buildActivity(TermineReminderActivityCar1.class).setup().get();
        ((Spinner) later.findViewById(R.id.spinner_termine_reminder_weeks)).setSelection(0);
        idle();
        // Reopening and changing the weeks keeps one alarm per kind rather than adding a third.
        assertEquals(2, alarms().getScheduledAlarms().size());
        later.findViewById(R.id.termine_reminder_chk).performClick();
        // A click on each fresh screen now switches its reminder off, leaving no alarm at all.
        Robolectric.buildActivity(InspectionReminderCar1Activity.class).setup().get().findViewById(R.id.inspection_reminder_chk).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theBareTuevScreenOpensEmpty() {
        Activity screen = Robolectric.buildActivity(TermineReminderBaseActivity.class).setup().get();
        assertEquals("", text(screen, R.id.termine_reminder_input));
    }

    @Test
    public void theCar2InspectionScreenArmsTheAlarmForVehicle2() {
        // Vehicle 1 is stored first so that this one gets id 2, the vehicle the Car2 screen reads.
        storeVehicle("B-ONE 1");
        VehicleData v = storeVehicle("B-TWO 2");
        v.inspectionDate = JUNE_30_2031;
        db().saveOrUpdate(v);
        Activity screen = Robolectric.buildActivity(InspectionReminderCar2Activity.class).setup().get();
        assertEquals("30.06.2031", text(screen, R.id.inspection_reminder_input));
        screen.findViewById(R.id.inspection_reminder_chk).performClick();

        Intent fired = armedIntent();
        assertEquals(CarInspectionBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(2L, fired.getLongExtra("vehicleId", 0));
        // The inspection day is stored as the plain day of month, 30 here.
        assertEquals(30, app().getSharedPreferences("SVAGAutomobilPrefsFile", 0).getInt("vehicle_inspection_day_2", 0));
    }
}
