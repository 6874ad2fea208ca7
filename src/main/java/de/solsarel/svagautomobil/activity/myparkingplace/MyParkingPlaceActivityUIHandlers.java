/*
 * Listeners that connect the parking-place screen's views and location updates to
 * MyParkingPlaceActivity by reading and writing its fields directly. Location fixes overwrite the
 * activity's current coordinates. The route and mark buttons read those coordinates, and the mark
 * button copies them into the saved latitude and longitude when no place is stored yet. Taking or
 * viewing a photo takes two steps. A photo button records its own view id in cameraTrigger and
 * opens the pre-camera dialog, whose buttons then launch the camera or open the stored image for
 * that id. Each listener keeps the activity it was constructed with.
 */
package de.solsarel.svagautomobil.activity.myparkingplace;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.CameraProviderResolver;
import de.solsarel.svagautomobil.ui.image.ImageUtility;

import java.io.File;

public class MyParkingPlaceActivityUIHandlers {

	/**
	 * Copies each location fix into the activity's current coordinates, replacing the previous
	 * values; the provider and status callbacks do nothing.
	 */
	static class LocationUpdateListener implements LocationListener {
		
		private MyParkingPlaceActivity activity;
		
		LocationUpdateListener(MyParkingPlaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(Location location) {
			
			activity.currentLatitude = location.getLatitude();
			activity.currentLongitude = location.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extra) { }
	}
	
	static class PhotoButtonClickListener implements View.OnClickListener {
		
		private MyParkingPlaceActivity activity;
		 
		PhotoButtonClickListener(MyParkingPlaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// When no camera is available, only an alert is shown and cameraTrigger keeps its
			// previous value.
			if (CameraProviderResolver.isCameraAvailable(activity)) {
				// The clicked photo button's id is remembered so that the dialog's show-photo
				// action later knows which entry of imagePaths to open.
				activity.cameraTrigger = v.getId();
				MyParkingPlaceActivityDialogFactory.createPreCameraDialog(activity).show();
			} else {
				AlertDialogFactory.createAlert(activity, activity.getString(R.string.camera_not_available), "").show();
			}
		}
	}
	
	static class PreCameraDialogButtonClickListener implements View.OnClickListener {
		
		private MyParkingPlaceActivity activity;
		private final Dialog dialog;
		
		PreCameraDialogButtonClickListener(MyParkingPlaceActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			// The dialog is dismissed first for any button, including ids the switch does not
			// handle, which then do nothing further.
			dialog.dismiss();

			switch(v.getId()) {
			case  R.id.parking_camera_photo_btn:
				startCamera();
				break;
			case  R.id.parking_show_photo_btn:
				showTakenPhoto();
				break;
			}
		}
		
		private void showTakenPhoto() {
			// Maps the id saved by PhotoButtonClickListener to an index into imagePaths, so that
			// listener must have run before this dialog was opened.
			int index = MyParkingPlaceActivityDialogFactory.getIndexForSelectedPhotoButton(activity.cameraTrigger);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(activity.imagePaths[index])), "image/*");
			activity.startActivity(intent);
		}

		private void startCamera() {
			 
		     // A new file name is generated for every capture, in the external storage root;
		     // imageFile and outputFileUri are activity fields, so they outlive this call.
		     activity.imageFile = new File(Environment.getExternalStorageDirectory(), ImageUtility.generateImageName());
		     activity.outputFileUri = Uri.fromFile(activity.imageFile);
		 
		     Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		     // EXTRA_OUTPUT asks the camera app to write the full picture to this URI.
		     takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.outputFileUri);
		     
		     // State is saved before handing control to the camera app.
		     activity.saveState();
		     // The camera's result is delivered back to the activity under the TAKE_PICTURE
		     // request code.
		     activity.startActivityForResult(takePictureIntent, MyParkingPlaceActivity.TAKE_PICTURE);
		 }
	}
	
	/**
	 * Dispatches the route, mark and delete buttons by view id; any other id is ignored.
	 */
	static class ClickHandler implements View.OnClickListener {
		
		private MyParkingPlaceActivity activity;
		private Location location;
		
		ClickHandler(MyParkingPlaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch(id) {
			case R.id.routeBtn:
				if (location != null) {
					activity.currentLatitude  = location.getLatitude();
					activity.currentLongitude = location.getLongitude();
				}
				
				if (activity.currentLatitude != -1e12 && activity.currentLongitude != -1e12 &&
						activity.latitude        != -1e12 && activity.longitude        != -1e12) {
					String geoUri = "geo:" + activity.currentLatitude + "," + activity.currentLongitude + "?q=Parkplatz@"
							+ activity.latitude + "," + activity.longitude;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, activity.getString(R.string.location_not_found_alert), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.markBtn:
				
				if (location != null) {
					activity.currentLatitude  = location.getLatitude();
					activity.currentLongitude = location.getLongitude();
				}
				
				if (activity.currentLatitude != -1e12 && activity.currentLongitude != -1e12) {
					// The current position is stored directly only when both saved coordinates are
					// unset; otherwise a dialog is shown and the existing place is left unchanged
					// here.
					if (activity.latitude == -1e12 && activity.longitude == -1e12) {
						activity.latitude  = activity.currentLatitude;
						activity.longitude = activity.currentLongitude;
						AlertDialogFactory.createAlert(activity, activity.getString(R.string.current_location_saved_alert), "").show();
					} else {
						Dialog dialog = AlertDialogFactory.createParkingPlaceMarkerDialog(activity, activity.getString(R.string.parking_place_dialog_text));
						dialog.show();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.location_not_found_alert), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.delete_parking_place_data_btn:
				// Opens the managed dialog that the activity provides for DELETE_DATA_DIALOG_ID;
				// this handler deletes nothing itself.
				activity.showDialog(MyParkingPlaceActivity.DELETE_DATA_DIALOG_ID);
				break;
			}
		}
		
	}
}
