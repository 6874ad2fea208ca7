/*
 * Handles the inspection alarm for the vehicle id carried in the intent's vehicleId extra. The
 * inspection date and license number are read from shared preferences under keys ending in that id
 * and formatted into a German due-date sentence that the toast and the notification share. Tapping
 * the notification opens the vehicle screen for that id. The vehicle row is then looked up through
 * the persistence layer's entity wrapper and saved with its inspection flag cleared.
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

/**
 * Runs when an inspection reminder falls due. It shows a toast, vibrates, posts a notification,
 * marks the reminder delivered and clears the vehicle's inspection flag.
 */
public class CarInspectionBroadcastReceiver extends BroadcastReceiver {
 public final static int INSPECTION_REMINDER_CAR1_ID = 1237;
 public final static int INSPECTION_REMINDER_CAR2_ID = 1238;
 @Override
 public void onReceive(Context context, Intent intent) {
  //
  // get parameters
  //
  long vehicleId = intent.getLongExtra("vehicleId", 0);

  // A missing vehicleId extra yields 0, so all keys then end in _0.
  SharedPreferences prefs = context.getSharedPreferences(ApplicationContext.PREFS_NAME, Context.MODE_PRIVATE);

  //
  // bring up toast
  //

  final int day = prefs.getInt("vehicle_inspection_day_" + vehicleId, 0);
  final int month = prefs.getInt("vehicle_inspection_month_" + vehicleId, 0);
  final int year = prefs.getInt("vehicle_inspection_year_" + vehicleId, 0);
  final String licenseNr = prefs.getString("vehicle_license_number_" + vehicleId, "");
  String toastText = context.getString(R.string.inspection_time_expired_msg);
// Pads to two digits: month 3 becomes 03 and 11 stays 11; the day is padded the same way.
String month2 = month < 10 ? "0"+month : month+"";   
            String day2 = day < 10 ? "0"+day : day+"";   
  // An empty license number adds nothing; otherwise it appears in parentheses after the message.
  String licenseNrString = licenseNr.equalsIgnoreCase("") ? "" : " (" + licenseNr + ")";
  toastText = toastText + licenseNrString + " ist am " + day2 + "." + month2 + "." + year + " fällig.";
  Toast.makeText(context, context.getText(R.string.attention_msg) + toastText, Toast.LENGTH_LONG).show();

  //
  // vibrate
  //
  Vibrator vibrator;
  vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  vibrator.vibrate(1000);

  //
  // fire notification
  //
  NotificationManager manager;
  Notification notification;
  manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  int icon = R.drawable.icon;
  long when = System.currentTimeMillis();

  //context, notificationText, time
  notification = new Notification(icon, toastText, when);

  Intent i = new Intent(context, VehicleDataActivity.class);

  // Put in VEHICLE_ID extra
  i.putExtra("vehicle_id_extra", vehicleId);
  // FLAG_ACTIVITY_CLEAR_TOP brings an existing VehicleDataActivity in the task to the top and
  // finishes the activities above it.
  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

  // use System.currentTimeMillis() to have a unique ID for the pending intent
  notification.contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);
  notification.extras.putCharSequence(Notification.EXTRA_TEXT, toastText);

  // FLAG_AUTO_CANCEL removes the notification once it is tapped.
  notification.flags = Notification.FLAG_AUTO_CANCEL;
  SharedPreferences.Editor edit = context.getSharedPreferences(ApplicationContext.PREFS_NAME, Context.MODE_PRIVATE).edit();
  // The id is vehicleId plus 10000, so vehicle 7 posts as 10007; a repeat alarm for the same
  // vehicle replaces its notification instead of adding another.
  manager.notify((int) (vehicleId + 10000), notification);

  edit.putBoolean("vehicle_inspection_alarm_delivered_" + vehicleId, true);
  // commit writes synchronously, so the delivered flag is stored before the receiver returns;
  // BootCompleteReceiver skips reminders flagged true.
  edit.commit();

  // reset the inspection date flag of the vehicle
  EntityWrapper wrapper = ((PersistenceApplicationContext) context.getApplicationContext()).getEntityWrapper();
  List<VehicleData> vehicles = wrapper.findBy("id = " + vehicleId, VehicleData.class);
  // A null or empty result leaves the database unchanged; otherwise only the first match is
  // updated.
  if (vehicles != null && vehicles.size() > 0) {
   VehicleData oldBean = vehicles.get(0);
   oldBean.isInspectionDateSet = false;
   wrapper.saveOrUpdate(oldBean);
  }
 }
}
