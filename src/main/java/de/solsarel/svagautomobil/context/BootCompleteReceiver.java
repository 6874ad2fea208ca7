/*
 * Re-creates the inspection and date reminders for each stored car, reading all of their data from
 * the shared preferences file. Only reminders whose delivered flag is stored as false are rebuilt;
 * a missing flag defaults to true and counts as delivered. For each pending reminder it builds a
 * one-shot broadcast intent to the matching receiver, with the vehicle id as an extra. It then
 * passes that intent and the stored date parts to the static setReminder of the reminder screens.
 */
package de.solsarel.svagautomobil.context;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.solsarel.svagautomobil.activity.masterdata.InspectionReminderActivity;
import de.solsarel.svagautomobil.activity.masterdata.InspectionReminderBaseActivity;
import de.solsarel.svagautomobil.activity.masterdata.TermineReminderActivity;
import de.solsarel.svagautomobil.activity.masterdata.TermineReminderBaseActivity;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(ApplicationContext.PREFS_NAME, Context.MODE_PRIVATE);

        // Start the alarm again for each car.
        for (String carId : CarPreferencesUtil.getCarIds(context)) {
            // Keys end with the car id, so the flag for car 7 is stored under
            // vehicle_termine_alarm_delivered_7.
            Boolean termineAlarmDelivered = prefs.getBoolean("vehicle_termine_alarm_delivered_"+carId, true);
            if (!termineAlarmDelivered) {
                String licenseNrString = prefs.getString("vehicle_license_number_"+carId, "");
                Integer month = prefs.getInt("vehicle_termine_month_"+carId, 0);
                Integer year = prefs.getInt("vehicle_termine_year_"+carId, 0);
                Integer weeksBefore = prefs.getInt("vehicle_termine_weeks_before_"+carId, 0);
                Intent alarmIntent = new Intent(context, TermineBroadcastReceiver.class);
                // The car id must be a decimal string; otherwise parseLong and parseInt throw
                // NumberFormatException, and the loop stops for all later cars.
                alarmIntent.putExtra("vehicleId", Long.parseLong(carId));
                // The reminder screens' per-vehicle request code, so each vehicle keeps its own
                // PendingIntent and deleting the vehicle cancels it. FLAG_ONE_SHOT allows it to be
                // sent only once.
                PendingIntent sender = PendingIntent.getBroadcast(context, TermineReminderActivity.getRequestIdForVehicle(Long.parseLong(carId)), alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                // The month is passed one lower than stored, so a stored 3 goes in as 2; the date
                // reminder takes no day.
                TermineReminderBaseActivity.setReminder(context, Integer.parseInt(carId), sender, (month-1), year, weeksBefore, licenseNrString);
            }

            Boolean inspectionAlarmDelivered = prefs.getBoolean("vehicle_inspection_alarm_delivered_"+carId, true);
            if (!inspectionAlarmDelivered) {
                String licenseNrString = prefs.getString("vehicle_license_number_"+carId, "");
                Integer day = prefs.getInt("vehicle_inspection_day_"+carId, 0);
                Integer month = prefs.getInt("vehicle_inspection_month_"+carId, 0);
                Integer year = prefs.getInt("vehicle_inspection_year_"+carId, 0);
                Integer weeksBefore = prefs.getInt("vehicle_inspection_weeks_before_"+carId, 0);
                Intent alarmIntent = new Intent(context, CarInspectionBroadcastReceiver.class);
                alarmIntent.putExtra("vehicleId", Long.parseLong(carId));
                // Same per-vehicle request code scheme as above, taken from the inspection screen.
                PendingIntent sender = PendingIntent.getBroadcast(context, InspectionReminderActivity.getRequestIdForVehicle(Long.parseLong(carId)), alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                // Unlike the date reminder, this one also passes the stored day; the month is
                // again lowered by one.
                InspectionReminderBaseActivity.setReminder(context, Integer.parseInt(carId), sender, day, (month-1), year, weeksBefore, licenseNrString);
            }
        }
    }
}
