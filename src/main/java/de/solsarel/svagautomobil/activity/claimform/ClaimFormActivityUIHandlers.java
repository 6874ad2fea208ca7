/*
 * Holds the event handlers for the claim form screen; each keeps the activity it was built with
 * and works on that activity's fields. Clicks and touches start other activities, ask the activity
 * to show a dialog by a ClaimFormActivityDialogFactory id, or store a picked date or photo target
 * on the activity. The send handler checks two consent boxes and connectivity, gathers the form,
 * stops if no vehicle is present, and otherwise saves or compares master data and then sends. The
 * photo path records the pressed button, shows the camera-or-album dialog, and starts a capture or
 * picker whose result comes back to the activity.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.appinfo.ServiceProviderInfoActivity;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.CameraProviderResolver;
import de.solsarel.svagautomobil.context.InternetConnectionResolver;
import de.solsarel.svagautomobil.ui.image.ImageUtility;

import java.io.File;

public class ClaimFormActivityUIHandlers {

    /**
     * Dispatches on the clicked view's id; any id not listed falls through the switch and does
     * nothing.
     */
    static class ClaimFormActionItemClickListener implements View.OnClickListener {
        private final ClaimFormActivity activity;

        ClaimFormActionItemClickListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.cf_read_note_btn:
                    activity.startActivity(new Intent(activity, ServiceProviderInfoActivity.class));
                    break;
                case R.id.cf_delete_data_btn:
                    activity.showDialog(ClaimFormActivityDialogFactory.DELETE_CLAIM_DATA_DIALOG);
                    break;
                case R.id.claimform_add_vehicle_text:
                    activity.startActivity(new Intent(activity, VehicleDataActivity.class));
                    break;
                // Both car buttons open the same CarDamageSelectActivity and differ only in the
                // "isInsuranceHoldersCar" extra: true for selectCar1Btn, false for selectCar2Btn.
                case R.id.selectCar1Btn:
                    final Intent intent = new Intent(activity,
                            CarDamageSelectActivity.class);
                    intent.putExtra("isInsuranceHoldersCar", true);
                    activity.startActivity(intent);
                    break;
                case R.id.selectCar2Btn:
                    final Intent intent2 = new Intent(activity,
                            CarDamageSelectActivity.class);
                    intent2.putExtra("isInsuranceHoldersCar", false);
                    activity.startActivity(intent2);
                    break;
            }
        }
    }

    static class ClaimFormActionItemTouchListener implements View.OnTouchListener {
        private final ClaimFormActivity activity;

        ClaimFormActionItemTouchListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            // Only a finger-up on the send text starts sending. The checks run in order: both
            // consent boxes, then network, then vehicles. The first one that fails shows its own
            // dialog, and nothing is sent.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (R.id.cf_send_claim_form_data_txt == view.getId()) {

                    if (isReadNoteChecked()) {
                        if (InternetConnectionResolver.isInternetConnectionEnabled(activity)) {

                            // Gathering runs first because the steps below read activity.claimData
                            // and activity.vehicles.
                            ClaimFormActivityDataHandler.gatherClaimData(activity);

                            if (activity.vehicles.size() == 0) {
                                activity.showDialog(ClaimFormActivityDialogFactory.CLAIM_FORM_NO_CAR_PRESENT_DIALOG);
                                return false;
                            } else {
                                // If no master data is stored yet, it is filled from this claim
                                // and saved, so the comparison below runs against data that
                                // exists.
                                if (activity.isMasterDataEmpty()) {
                                    activity.fillMasterData(activity.claimData);
                                    activity.entityWrapper.saveOrUpdate(activity.masterData);
                                }
                                if (activity.isDataDifferent(activity.claimData)) {
                                    // replacement
                                    activity.fillMasterData(activity.claimData);
                                    // Each of the dialog's buttons sends the claim, so it is
                                    // not sent here as well.
                                    activity.createReplaceDataDialog(true).show();
                                } else {
                                    // send data to server
                                    activity.sendClaimFormData();
                                }
                            }

                        } else {
                            activity.showDialog(ClaimFormActivityDialogFactory.NO_CONNECTION_DIALOG);
                        }
                    } else {
                        activity.showDialog(ClaimFormActivityDialogFactory.EMAIL_NOTE_DIALOG);
                    }
                }
            }
            return true;
        }

        /**
         * Looks up both checkboxes on each call rather than keeping them; the result is true only
         * when both are ticked.
         */
        private boolean isReadNoteChecked() {
            final CheckBox readNoteChk1 = (CheckBox) activity.findViewById(R.id.sv_consultant_chk1);
            final CheckBox readNoteChk2 = (CheckBox) activity.findViewById(R.id.sv_consultant_chk2);
            return readNoteChk1.isChecked() && readNoteChk2.isChecked();
        }
    }

    static class DateFieldTouchListener implements View.OnTouchListener {
        private final ClaimFormActivity activity;

        DateFieldTouchListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            // The picker opens once per tap rather than on down or move.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.showDialog(ClaimFormActivityDialogFactory.DATE_PICKER_DIALOG_ID);
            }
            return true;
        }
    }

    /**
     * Stores the picked date on the activity in the picker's own form (month counted from 0) and
     * shows it as month-day-year without zero padding: monthOfYear 2, dayOfMonth 5 and year y
     * display as "3-5-y".
     */
    static class DateChangeListener implements DatePickerDialog.OnDateSetListener {
        private final ClaimFormActivity activity;

        DateChangeListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(final DatePicker picker, final int year, final int monthOfYear, final int dayOfMonth) {

            activity.year = year;
            activity.monthOfYear = monthOfYear;
            activity.dayOfMonth = dayOfMonth;

            activity.dateText.setText(new StringBuilder()
                    // January of each year starts from 0,
                    // so always +1
                    .append(monthOfYear + 1).append("-").append(dayOfMonth).append("-").append(year));
        }
    }

    /**
     * Unlike the date field, this does not check the action, so down, move and up each call
     * showDialog. Returning true consumes the event, so the EditText's own touch handling, such as
     * focus and keyboard, does not run.
     */
    static class DriverTypeFieldTouchListener implements View.OnTouchListener {
        private final ClaimFormActivity activity;

        DriverTypeFieldTouchListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            activity.showDialog(ClaimFormActivityDialogFactory.DRIVER_TYPE_PICKER_DIALOG_ID);
            return true;
        }
    }

    /**
     * Same behaviour as the driver type field, but it opens the damage type picker.
     */
    static class DamageTypeFieldTouchListener implements View.OnTouchListener {
        private final ClaimFormActivity activity;

        DamageTypeFieldTouchListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            activity.showDialog(ClaimFormActivityDialogFactory.DAMAGE_TYPE_PICKER_DIALOG_ID);
            return true;
        }
    }

    /**
     * Each click asks the activity to fetch the address again.
     */
    static class LocationRefreshClickListener implements View.OnClickListener {
        private final ClaimFormActivity activity;

        LocationRefreshClickListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.fetchAddress();
        }
    }

    /**
     * One listener for all four photo buttons. The clicked button's id goes into cameraTrigger
     * before the dialog opens, so the activity still knows which slot started the photo after the
     * dialog closes. Without a camera, an alert is shown and the dialog is not opened.
     */
    static class PhotoButtonClickListener implements View.OnClickListener {
        private final ClaimFormActivity activity;

        PhotoButtonClickListener(final ClaimFormActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            if (CameraProviderResolver.isCameraAvailable(activity)) {

                activity.cameraTrigger = view.getId();
                activity.showDialog(ClaimFormActivityDialogFactory.PRE_CAMERA_DIALOG);
            } else {
                AlertDialogFactory.createAlert(activity, activity.getString(R.string.camera_not_available), "").show();
            }
        }
    }

    /**
     * Built by createPreCameraDialog for its three buttons. It dismisses the dialog first on any
     * click, so cancel needs no case of its own and ends in default.
     */
    static class PreCameraDialogButtonClickListener implements View.OnClickListener {
        private final ClaimFormActivity activity;
        private final Dialog dialog;

        PreCameraDialogButtonClickListener(final ClaimFormActivity activity, final Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(final View v) {
            dialog.dismiss();
            switch (v.getId()) {
                case R.id.camera_photo_btn:
                    startCamera();
                    break;
                case R.id.album_photo_btn:
                    openPhotoAlbum();
                    break;
                default:
                    break;
            }
        }

        /**
         * Asks for any image type through a chooser; the result comes back to the activity with
         * request code SELECT_PICTURE.
         */
        private void openPhotoAlbum() {

            final Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

            activity.startActivityForResult(Intent.createChooser(photoPickerIntent, activity.getString(R.string.select_image)),
                    ClaimFormActivity.SELECT_PICTURE);
        }

        /**
         * Creates a new file, named by ImageUtility, in the external storage root and passes its
         * Uri to the camera as EXTRA_OUTPUT, so the photo is written to that file. imageFile and
         * outputFileUri are kept on the activity so the TAKE_PICTURE result can find the file.
         */
        private void startCamera() {

            activity.imageFile = new File(Environment.getExternalStorageDirectory(), ImageUtility.generateImageName());

            activity.outputFileUri = Uri.fromFile(activity.imageFile);
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.outputFileUri);
            activity.startActivityForResult(cameraIntent, ClaimFormActivity.TAKE_PICTURE);
        }
    }
}
