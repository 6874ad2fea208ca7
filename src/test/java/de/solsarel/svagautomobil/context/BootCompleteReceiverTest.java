/*
 * One Robolectric test of BootCompleteReceiver. It stores reminder preferences for two vehicles
 * through CarPreferencesUtil as the reminder screens do, then sends the boot broadcast and
 * inspects the alarms that were scheduled. Each alarm's pending intent is unpacked to find its
 * target receiver, its vehicle, its trigger time and its request code. The TÜV alarm is also fired
 * into TermineBroadcastReceiver to check the toast text.
 */
package de.solsarel.svagautomobil.context;

import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.alarms;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.solsarel.svagautomobil.activity.masterdata.InspectionReminderActivity;
import de.solsarel.svagautomobil.activity.masterdata.TermineReminderActivity;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void remindersNotYetDeliveredAreSetAgainAfterBootEachForItsOwnVehicle() {
        // As the reminder screens store them: vehicle 7 has both pending, vehicle 8 its
        // inspection only, its TÜV reminder has fired.
        CarPreferencesUtil.setTerminePreferencesForCar(app(), 7, "K-AB 7", Calendar.JUNE, 2031, 2);
        CarPreferencesUtil.setInspectionPreferencesForCar(app(), 7, "K-AB 7", 15, Calendar.SEPTEMBER, 2031, 0);
        CarPreferencesUtil.setTerminePreferencesForCar(app(), 8, "K-CD 8", Calendar.JULY, 2031, 0);
        // Vehicle 8's TÜV reminder is marked delivered, so only its inspection should be armed
        // again. That gives two alarms for vehicle 7 plus one for vehicle 8.
        CarPreferencesUtil.setTermineAlarmDelivered(app(), 8);
        CarPreferencesUtil.setInspectionPreferencesForCar(app(), 8, "K-CD 8", 20, Calendar.OCTOBER, 2031, 0);

        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ScheduledAlarm> armed = alarms().getScheduledAlarms();
        assertEquals(3, armed.size());
        Set<String> reminders = new HashSet<>();
        for (ScheduledAlarm alarm : armed) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // A missing extra reads as 0, which matches neither vehicle checked below.
            long vehicle = fired.getLongExtra("vehicleId", 0);
            // The key is the receiver's short name plus the vehicle id. The final size of 3 shows
            // that no receiver and vehicle pair was scheduled twice.
            reminders.add(fired.getComponent().getShortClassName() + vehicle);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // TÜV alarms are told from inspection alarms by the receiver they target.
            if (fired.getComponent().getClassName().equals(TermineBroadcastReceiver.class.getName())) {
                // the code the reminder screens and the vehicle's delete cancel with
                assertEquals(TermineReminderActivity.getRequestIdForVehicle(vehicle), shadowOf(alarm.operation).getRequestCode());
                // Vehicle 8's TÜV reminder was delivered, so any TÜV alarm must belong to vehicle
                // 7.
                assertEquals(7L, vehicle);
                assertEquals(11, at.get(Calendar.DAY_OF_MONTH));
                assertEquals(Calendar.MAY, at.get(Calendar.MONTH));
                // Firing the saved intent checks that the receiver builds its text from the plate
                // and the month and year stored for vehicle 7.
                new TermineBroadcastReceiver().onReceive(app(), fired);
                assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" (K-AB 7) ist 06.2031 fällig."));
            } else {
                assertEquals(CarInspectionBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
                assertEquals(InspectionReminderActivity.getRequestIdForVehicle(vehicle), shadowOf(alarm.operation).getRequestCode());
                // Each inspection alarm falls in the month stored for its own vehicle: September
                // for 7, October for 8.
                assertEquals(vehicle == 7 ? Calendar.SEPTEMBER : Calendar.OCTOBER, at.get(Calendar.MONTH));
            }
        }
        assertEquals(3, reminders.size());
    }
}
