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
import java.util.List;

import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void remindersNotYetDeliveredAreSetAgainAfterBoot() {
        // As the reminder screens store them: vehicle 7 has both pending, vehicle 8's has fired.
        CarPreferencesUtil.setTerminePreferencesForCar(app(), 7, "K-AB 7", Calendar.JUNE, 2031, 2);
        CarPreferencesUtil.setInspectionPreferencesForCar(app(), 7, "K-AB 7", 15, Calendar.SEPTEMBER, 2031, 0);
        CarPreferencesUtil.setTerminePreferencesForCar(app(), 8, "K-CD 8", Calendar.JULY, 2031, 0);
        CarPreferencesUtil.setTermineAlarmDelivered(app(), 8);

        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ScheduledAlarm> armed = alarms().getScheduledAlarms();
        assertEquals(2, armed.size());
        for (ScheduledAlarm alarm : armed) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(7L, fired.getLongExtra("vehicleId", 0));
            if (fired.getComponent().getClassName().equals(TermineBroadcastReceiver.class.getName())) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(11, at.get(Calendar.DAY_OF_MONTH));
                assertEquals(Calendar.MAY, at.get(Calendar.MONTH));
                new TermineBroadcastReceiver().onReceive(app(), fired);
                assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" (K-AB 7) ist 06.2031 fällig."));
            } else {
                assertEquals(CarInspectionBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
            }
        }
    }
}
