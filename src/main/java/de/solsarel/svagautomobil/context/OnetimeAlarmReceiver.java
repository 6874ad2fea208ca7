/*
 * Signals the end of a parking time: it shows a toast, vibrates for one second and posts a
 * notification whose tap opens the parking screen. Each call uses the same notification id, so a
 * newer alarm replaces the older notification instead of stacking.
 */
package de.solsarel.svagautomobil.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.myparkingplace.MyParkingPlaceActivity;

public class OnetimeAlarmReceiver extends BroadcastReceiver {
    public final static int PARKING_NOTIFICATION_ID = 1234;

    @Override
    public void onReceive(Context context, Intent intent) {
        final NotificationManager manager;
        final Notification notification;

        //
        // bring up toast
        //
        Toast.makeText(context, context.getString(R.string.time_expired_message), Toast.LENGTH_LONG).show();

        //
        // vibrate
        //
        Vibrator vibrator;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        //
        // fire notification
        //
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String notificationText = context.getString(R.string.time_expired_message);
        final int icon = R.drawable.sv_icon_parking;
        final long when = System.currentTimeMillis();
        final String contentTitle = context.getString(R.string.parking_time_title);
        final String contentText = context.getString(R.string.time_expired_message);

        final Intent i = new Intent(context, MyParkingPlaceActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses MyParkingPlaceActivity if it is already at the top of
        // its task and delivers the intent to it instead of starting a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0: an equal intent from an earlier call matches the existing
        // PendingIntent, which is then reused.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, i, 0);
        //context, notificationText, time
        notification = new Notification(icon, notificationText, when);
        notification.contentIntent = pendingIntent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);

        // Auto-cancel clears the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(PARKING_NOTIFICATION_ID, notification);

    }
}
