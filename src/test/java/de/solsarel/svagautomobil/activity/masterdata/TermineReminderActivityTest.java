/*
 * Robolectric tests of the termine reminder screen. The main test starts from an unsaved vehicle
 * screen with a lower-case plate and follows the intent that touching the mDataCarTUVTxt field
 * starts. It ticks the reminder, picks weeks position 0 and a date, and pauses. It then checks the
 * stored vehicle, the alarm time and the car id list before handing the alarm intent to
 * TermineBroadcastReceiver. The other tests cover opening without a vehicle, and switching an
 * armed reminder off on a later visit, which must cancel the alarm and clear the flag.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.context.TermineBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class TermineReminderActivityTest {

    @Test
    public void aTuevReminderIsStoredArmedAndDelivered() {
        // No id extra, so this is the screen for a new vehicle that has not been stored yet.
        VehicleDataActivity vehicle = Robolectric.buildActivity(VehicleDataActivity.class).setup().get();
        type(vehicle, R.id.mDataLicensePlateTxt, "b-tv 3");
        touch(vehicle, R.id.mDataCarTUVTxt);
        Intent reminder = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(TermineReminderActivity.class.getName(), reminder.getComponent().getClassName());
        // The id comes from the started intent, and later lookups by it succeed, so the vehicle
        // screen has stored the new vehicle before starting the reminder screen.
        long id = reminder.getLongExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, 0);

        ActivityController<TermineReminderActivity> screen = Robolectric.buildActivity(TermineReminderActivity.class, reminder).setup();
        TermineReminderActivity t = screen.get();
        t.findViewById(R.id.termine_reminder_chk).performClick();
        ((Spinner) t.findViewById(R.id.spinner_termine_reminder_weeks)).setSelection(0);
        // Runs the posted spinner selection callback before the date is picked.
        idle();
        touch(t, R.id.termine_reminder_input);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the month and year of this date are checked for a termine reminder, as the
        // assertions below show.
        picker.updateDate(2031, Calendar.JUNE, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.pause();

        VehicleData stored = db().findById(id, VehicleData.class);
        assertTrue(stored.isTermineDateSet);
        assertEquals(0, stored.termineWeeksBefore.intValue());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(stored.termineDate);
        assertEquals(Calendar.JUNE, due.get(Calendar.MONTH));
        assertEquals(2031, due.get(Calendar.YEAR));
        // Noon on the 1st of the month, weeks before + 1 weeks earlier.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // 1 June 2031 minus (0 + 1) weeks is 25 May, at hour 12.
        assertEquals(25, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MAY, at.get(Calendar.MONTH));
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Collections.singletonList(Long.toString(id)), CarPreferencesUtil.getCarIds(app()));

        // The receiver is called directly with the alarm's saved intent, since Robolectric does
        // not fire alarms.
        new TermineBroadcastReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());

        // The plate appears upper-cased and the date as month.year without a day, unlike the
        // inspection message.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" (B-TV 3) ist 06.2031 fällig."));
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The termine notification uses the bare vehicle id, whereas the inspection one adds
        // 10000.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
        assertTrue(shadowOf(n).getContentText().toString().endsWith(" (B-TV 3) ist 06.2031 fällig."));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VehicleDataActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getLongExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, 0));
        assertTrue(app().getSharedPreferences("SVAGAutomobilPrefsFile", 0).getBoolean("vehicle_termine_alarm_delivered_" + id, false));
        // Delivery clears the termine flag on the stored vehicle.
        assertFalse(db().findById(id, VehicleData.class).isTermineDateSet);
    }

    @Test
    public void theScreenOpensEmptyWithoutAVehicle() {
        assertEquals("", text(Robolectric.buildActivity(TermineReminderActivity.class).setup().get(), R.id.termine_reminder_input));
    }

    @Test
    public void switchingTheReminderOffLaterCancelsItsAlarm() {
        VehicleData v = storeVehicle("HH-X 5");
        v.termineDate = new Calendar.Builder().setDate(2031, Calendar.JUNE, 30).build().getTimeInMillis();
        db().saveOrUpdate(v);
        ActivityController<TermineReminderActivity> first = open(TermineReminderActivity.class, v.id);
        first.get().findViewById(R.id.termine_reminder_chk).performClick();
        // The alarm outlives the destroyed screen, as the count of one shows.
        first.pause().stop().destroy();
        assertEquals(1, alarms().getScheduledAlarms().size());

        ActivityController<TermineReminderActivity> later = open(TermineReminderActivity.class, v.id);
        CheckBox box = later.get().findViewById(R.id.termine_reminder_chk);
        // The reopened screen shows the reminder as ticked, read back from what the first visit
        // left behind.
        assertTrue(box.isChecked());
        box.performClick();
        // By the time the screen is paused the cancel has taken effect: no alarm remains and the
        // flag is false.
        later.pause();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(db().findById(v.id, VehicleData.class).isTermineDateSet);
    }
}
