/*
 * Builds the dialogs that the claim form screen shows, each from a static method that takes the
 * activity and reads or writes its fields directly. The integer constants are the ids the handlers
 * in this package pass to the activity's showDialog, so each picker or notice can be asked for by
 * number. Picker dialogs fill their lists from the activity's array adapters and copy the chosen
 * entry back into the matching text field. Confirmation dialogs either just close or act on the
 * activity, deleting stored claim data or resending the form after a connectivity check.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.context.InternetConnectionResolver;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;

class ClaimFormActivityDialogFactory {

    /**
     * Dialog ids given to showDialog; each value is distinct, so one number picks exactly one
     * dialog.
     */
    static final int DATE_PICKER_DIALOG_ID = 1;
    static final int DRIVER_TYPE_PICKER_DIALOG_ID = 2;
    static final int DAMAGE_TYPE_PICKER_DIALOG_ID = 3;
    static final int NOTICE_DIALOG = 4;
    static final int PRE_CAMERA_DIALOG = 5;
    static final int EMAIL_NOTE_DIALOG = 6;
    static final int DELETE_CLAIM_DATA_DIALOG = 7;
    static final int NO_CONNECTION_DIALOG = 8;
    static final int CLAIM_FORM_SENT_DIALOG = 9;
    static final int CLAIM_FORM_NOT_SENT_DIALOG = 10;
    static final int CLAIM_FORM_NO_CAR_PRESENT_DIALOG = 11;
    static final int CLAIM_FORM_SERTIFICATE_ERROR = 12;

    /**
     * Two-item list titled with the choose-car string; the items keep the given order, so index 0
     * is the first detail string and index 1 the second.
     */
    static Dialog createCarPickerDialog(final ClaimFormActivity activity, final String car1DetailString, final String car2DetailString) {

        final CharSequence[] cars = {car1DetailString, car2DetailString};

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.choose_car_dialog_title));
        builder.setItems(cars, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
            }
        });
        return builder.create();
    }

    /**
     * Copies the entries of driverTypeArrayAdapter into an array, and a tap on index i writes
     * items[i] into driverTypeTxt. The listener holds that copy, so entries added to the adapter
     * after the dialog is built do not appear in it.
     */
    static Dialog createDriverTypePickerDialog(final ClaimFormActivity activity) {

        final CharSequence[] items = getArrayItems(activity.driverTypeArrayAdapter);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.driver_type_dialog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                activity.driverTypeTxt.setText(items[item]);
            }
        });

        return builder.create();
    }

    /**
     * Same pattern as the driver type picker, but reading damageTypeArrayAdapter and writing the
     * chosen entry into damageTypeText.
     */
    static Dialog createDamageTypePickerDialog(final ClaimFormActivity activity) {

        final CharSequence[] items = getArrayItems(activity.damageTypeArrayAdapter);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.damage_type_dialog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                activity.damageTypeText.setText(items[item]);
            }
        });

        return builder.create();
    }

    /**
     * Uses a custom layout with three buttons in place of builder buttons. The dialog is created
     * before the listener because the listener needs the dialog object to dismiss it, whichever of
     * the three buttons is pressed.
     */
    static Dialog createPreCameraDialog(final ClaimFormActivity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.claim_form_camera_dialog, null);

        final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_photo_btn);
        final Button cameraBtn = (Button) dialogView.findViewById(R.id.camera_photo_btn);
        final Button albumBtn = (Button) dialogView.findViewById(R.id.album_photo_btn);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        final ClaimFormActivityUIHandlers.PreCameraDialogButtonClickListener listener = new ClaimFormActivityUIHandlers.PreCameraDialogButtonClickListener(activity, dialog);
        cancelBtn.setOnClickListener(listener);
        cameraBtn.setOnClickListener(listener);
        albumBtn.setOnClickListener(listener);

        return dialog;
    }

    /**
     * Non-cancelable notice: back or an outside tap cannot close it, only OK, which cancels it.
     */
    static AlertDialog createEmailNoteDialog(final ClaimFormActivity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(R.string.alert_send_email_msg))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Same non-cancelable OK notice, with the message for a form that has no vehicle.
     */
    static AlertDialog createNoCarSelectedDialog(final ClaimFormActivity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(R.string.alert_no_car_present_msg))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Not cancelable, so the user must answer. "Ja" deletes every stored ClaimData row through
     * entityWrapper, then has the activity clear the form via clearClaimData, then closes; "Nein"
     * only closes and leaves both the stored data and the fields as they are.
     */
    public static AlertDialog createDeleteDataDialog(final ClaimFormActivity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(R.string.alert_delete_data_msg))
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.entityWrapper.deleteAll(ClaimData.class);
                        activity.clearClaimData();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * "Erneut senden" retries the upload when a connection is available and otherwise shows
     * NO_CONNECTION_DIALOG instead; in both cases this dialog then closes. "Abbruch" only closes.
     */
    static AlertDialog createFormNotSentDialog(final ClaimFormActivity activity) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setMessage(activity.getString(R.string.request_status_not_ok))
                .setPositiveButton("Erneut senden", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (InternetConnectionResolver.isInternetConnectionEnabled(activity)) {
                            // send data to server
                            activity.sendClaimFormData();
                        } else {
                            activity.showDialog(ClaimFormActivityDialogFactory.NO_CONNECTION_DIALOG);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        // Hides the activity's progress spinner while this dialog is being built, so the spinner
        // does not stay over the failure message; the null check covers the case where no progress
        // dialog was ever created.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.hide();
        }
        return alertDialogBuilder.create();
    }

    /**
     * Spinner-style progress dialog that cannot be cancelled with back. It is returned without
     * being shown, so the caller decides when to show and hide it.
     */
    static ProgressDialog createProgressDialog(final ClaimFormActivity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.progress_bar_text));
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Copies the adapter entries into an array in adapter order; an empty adapter gives a
     * zero-length array and so a picker with no items.
     */
    private static CharSequence[] getArrayItems(final ArrayAdapter<CharSequence> adapter) {

        final CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        return items;
    }
}
