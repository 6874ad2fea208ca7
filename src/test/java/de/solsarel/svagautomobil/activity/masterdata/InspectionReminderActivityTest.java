/*
 * Robolectric tests of the inspection reminder screen. The main test starts from a stored
 * vehicle's data screen and follows the intent started by touching the inspection field. It ticks
 * the reminder, picks weeks position 1 and a due date, and pauses. It then checks the stored
 * vehicle, the car id list in preferences and the scheduled alarm, and hands the alarm's saved
 * intent to CarInspectionBroadcastReceiver to check toast, vibration, notification, delivered flag
 * and the vehicle's flags. The second test opens the screen without any intent.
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
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;
import de.solsarel.svagautomobil.context.CarInspectionBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

@RunWith(RobolectricTestRunner.class)
public class InspectionReminderActivityTest {

    @Test
    public void anInspectionReminderIsStoredArmedAndDelivered() {
        VehicleData v = storeVehicle("S-IN 9");
        // The termine flag is set beforehand so the end of the test can show that delivering the
        // inspection alarm leaves it untouched.
        v.isTermineDateSet = true;
        db().saveOrUpdate(v);
        VehicleDataActivity vehicle = open(VehicleDataActivity.class, v.id).get();
        touch(vehicle, R.id.mDataCarInspectionTxt);
        Intent reminder = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(InspectionReminderActivity.class.getName(), reminder.getComponent().getClassName());

        // The recorded intent is reused as the launch intent, so whatever the vehicle screen put
        // into it reaches the reminder screen.
        ActivityController<InspectionReminderActivity> screen = Robolectric.buildActivity(InspectionReminderActivity.class, reminder).setup();
        InspectionReminderActivity r = screen.get();
        r.findViewById(R.id.inspection_reminder_chk).performClick();
        ((Spinner) r.findViewById(R.id.spinner_inspection_reminder_weeks)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper; idling runs them before the
        // date is picked.
        idle();
        touch(r, R.id.inspection_reminder_input);
        // The date picker opened by the touch is the latest dialog; updateDate takes a zero-based
        // month constant.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, Calendar.SEPTEMBER, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Everything below is read after pausing the screen, so the values must be persisted by
        // then.
        screen.pause();

        VehicleData stored = db().findById(v.id, VehicleData.class);
        assertTrue(stored.isInspectionDateSet);
        assertEquals(1, stored.inspectionWeeksBefore.intValue());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(stored.inspectionDate);
        assertEquals(15, due.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.SEPTEMBER, due.get(Calendar.MONTH));
        // The car id list holds ids as strings and must contain this vehicle exactly once.
        assertEquals(Collections.singletonList(Long.toString(v.id)), CarPreferencesUtil.getCarIds(app()));
        // Noon of the day, position 1 = two weeks earlier.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // 15 September minus 14 days gives 1 September, at hour 12.
        assertEquals(1, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.SEPTEMBER, at.get(Calendar.MONTH));
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));

        // Robolectric never fires alarms, so the receiver is invoked directly with the intent
        // saved inside the alarm's PendingIntent.
        new CarInspectionBroadcastReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());

        // Toast and notification both end with the plate in parentheses and the full due date as
        // day.month.year.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" (S-IN 9) ist am 15.09.2031 fällig."));
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The inspection notification id is the vehicle id plus 10000, for example 10001 for
        // vehicle 1, keeping it apart from the termine notification, which uses the bare id.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) (v.id + 10000));
        assertTrue(shadowOf(n).getContentText().toString().endsWith(" (S-IN 9) ist am 15.09.2031 fällig."));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VehicleDataActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(v.id.longValue(), tap.getLongExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, 0));
        // Delivery is recorded per vehicle under a preference key ending in the vehicle id.
        assertTrue(app().getSharedPreferences("SVAGAutomobilPrefsFile", 0).getBoolean("vehicle_inspection_alarm_delivered_" + v.id, false));
        VehicleData after = db().findById(v.id, VehicleData.class);
        // Delivery clears the inspection flag while the termine flag set at the start stays true.
        assertFalse(after.isInspectionDateSet);
        assertTrue(after.isTermineDateSet);
    }

    @Test
    public void theScreenOpensEmptyWithoutAVehicle() {
        // Without a vehicle id extra the date field stays empty.
        assertEquals("", text(Robolectric.buildActivity(InspectionReminderActivity.class).setup().get(), R.id.inspection_reminder_input));
    }
}
