/*
 * Builds the dialog shown before taking a photo for one of the four photo buttons, offering
 * cancel, take-photo and show-photo choices, and maps a photo button id to its slot.
 */
package de.solsarel.svagautomobil.activity.myparkingplace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;

class MyParkingPlaceActivityDialogFactory {

    static final int PRE_CAMERA_DIALOG = 1;

    /**
     * The show button is enabled only when the slot of the button in context.cameraTrigger holds
     * an image path. cameraTrigger must be one of the four photo button ids, since the -1 returned
     * for any other id is not a valid array index. All three buttons share one listener that is
     * given the context and the dialog.
     */
    static Dialog createPreCameraDialog(MyParkingPlaceActivity context) {
        final AlertDialog dialog;
        final Button preCameraCancelButton, preCameraPhotoButton, preCameraShowPhotoButton;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.pre_camera_dialog, null);
        preCameraCancelButton = (Button) layout.findViewById(R.id.parking_cancel_photo_btn);
        preCameraPhotoButton = (Button) layout.findViewById(R.id.parking_camera_photo_btn);
        preCameraShowPhotoButton = (Button) layout.findViewById(R.id.parking_show_photo_btn);


        if ("".equals(context.imagePaths[MyParkingPlaceActivityDialogFactory.getIndexForSelectedPhotoButton(context.cameraTrigger)])) {
            preCameraShowPhotoButton.setEnabled(false);
        } else {
            preCameraShowPhotoButton.setEnabled(true);
        }

        builder.setView(layout);
        dialog = builder.create();
        MyParkingPlaceActivityUIHandlers.PreCameraDialogButtonClickListener buttonListener = new
                MyParkingPlaceActivityUIHandlers.PreCameraDialogButtonClickListener(context, dialog);

        preCameraCancelButton.setOnClickListener(buttonListener);
        preCameraPhotoButton.setOnClickListener(buttonListener);
        preCameraShowPhotoButton.setOnClickListener(buttonListener);

        return dialog;
    }

    /**
     * Maps a photo button id to its slot, 0 to 3, and returns -1 for any other id.
     */
    public static int getIndexForSelectedPhotoButton(int btnResourceId) {
        int result = -1;
        switch (btnResourceId) {
            case R.id.parking_photo_btn1:
                result = 0;
                break;
            case R.id.parking_photo_btn2:
                result = 1;
                break;
            case R.id.parking_photo_btn3:
                result = 2;
                break;
            case R.id.parking_photo_btn4:
                result = 3;
                break;
        }
        return result;
    }
}
