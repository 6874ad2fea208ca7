package de.solsarel.svagautomobil.context;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.myparkingplace.MyParkingPlaceActivity;

/**
 * Builds the app's simple alerts and confirmation dialogs.
 */
public class AlertDialogFactory {

    public static AlertDialog createAlert(Context context, String message) {
        return createAlert(context, message, "");
    }

    /**
     * An alert with one OK button. An empty message or title is left out.
     */
    public static AlertDialog createAlert(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        if (!"".equals(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

    /**
     * Asks whether to call; yes opens the dialer with the number, no does nothing.
     */
    public static AlertDialog createPhoneCallDialog(final Context context, String message, final String phoneNumber) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }

    /**
     * Asks whether the current fix replaces the stored parking place; yes takes it.
     */
    public static AlertDialog createParkingPlaceMarkerDialog(final MyParkingPlaceActivity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.latitude = activity.currentLatitude;
                        activity.longitude = activity.currentLongitude;
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
