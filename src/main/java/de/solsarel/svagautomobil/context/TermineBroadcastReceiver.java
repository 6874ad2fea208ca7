/*
 * Handles a due-date alarm for one vehicle, whose id comes in the vehicleId extra. Month, year and
 * licence plate for that id are read from shared preferences and built into a German due message.
 * The message is shown as a toast, the device vibrates for one second, and a notification is
 * posted that opens VehicleDataActivity for the vehicle. The receiver then records in preferences
 * that the alarm was delivered and clears isTermineDateSet on the stored vehicle, so the date
 * counts as no longer set.
 */
package de.solsarel.svagautomobil.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.Toast;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

import java.util.List;

public class TermineBroadcastReceiver extends BroadcastReceiver {

    public static final int TERMINE_REMINDER_CAR1_ID = 1235;
    public static final int TERMINE_REMINDER_CAR2_ID = 1236;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        // A missing extra gives id 0, and the preference keys below then end in "_0".
        long id = intent.getLongExtra("vehicleId", 0);
        SharedPreferences prefs = ctx.getSharedPreferences(
                "SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
        // Preference keys end in the vehicle id; for id 3 this reads "vehicle_termine_month_3",
        // and a missing entry gives 0.
        int month = prefs.getInt("vehicle_termine_month_"
                + id, 0);
        int year = prefs.getInt(
                "vehicle_termine_year_" + id, 0);
        String lincenseNumber = prefs
                .getString("vehicle_license_number_" + id, "");

        StringBuilder msg = new StringBuilder();
        msg.append(ctx.getString(R.string.termine_time_expired_msg));
        // The plate is added in parentheses only when it is non-empty.
        msg.append(lincenseNumber.equalsIgnoreCase("") ? "" : " ("
                + lincenseNumber + ")");
        msg.append(" ist ");
        // Single-digit months get a leading zero, so month 3 prints as "03" and month 11 as "11".
        msg.append((month < 10) ? "0" + month : month);
        msg.append(".");
        msg.append(year);
        msg.append(" fällig.");

            Toast.makeText(ctx, ctx.getText(R.string.attention_msg)
                    + msg.toString(), Toast.LENGTH_LONG).show();

            Vibrator v = (Vibrator) ctx
                    .getSystemService(Context.VIBRATOR_SERVICE);

            v.vibrate(1000);

            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            long mwhen = System.currentTimeMillis();

            Intent vehicleIntent = new Intent(ctx,
                    VehicleDataActivity.class);

            vehicleIntent.putExtra("vehicle_id_extra", id);
            vehicleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code comes from the current time, so each alarm gets its own pending
            // intent instead of reusing an earlier one with another vehicle's extra.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                    (int) System.currentTimeMillis(), vehicleIntent, 0);

            Notification notification = new Notification(R.drawable.icon,
                    msg.toString(), mwhen);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg.toString());

            SharedPreferences.Editor prefsEdit = ctx
                    .getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE).edit();

            // The notification id is the vehicle id, so a later alarm for the same vehicle
            // replaces its earlier notification.
            notificationManager.notify((int) id, notification);


            prefsEdit
                    .putBoolean(
                            "vehicle_termine_alarm_delivered_"
                                    + id, true);

            prefsEdit.commit();

            PersistenceApplicationContext ctxApp = (PersistenceApplicationContext) ctx
                    .getApplicationContext();

            EntityWrapper entityWrapper = ctxApp.getEntityWrapper();

            // Only the first vehicle that matches the id is updated, and nothing happens if none
            // is found.
            List<VehicleData> vehicles = entityWrapper.findBy("id = " + id,
                    VehicleData.class);

            if (vehicles != null && vehicles.size() > 0) {
                VehicleData vdata = vehicles.get(0);
                vdata.isTermineDateSet = false;

                entityWrapper.saveOrUpdate(vdata);
            }
        }

}
