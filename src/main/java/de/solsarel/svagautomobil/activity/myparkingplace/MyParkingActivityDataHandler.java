/*
 * Moves parking data between a MyParkingData record and the fields and widgets of a
 * MyParkingPlaceActivity. presentMyParkingPlaceData fills empty inputs and the four photo buttons
 * from a stored record, loading thumbnails from app-private files through fetchThumbnail.
 * gatherParkingData copies the activity's current note, paths and coordinates back into
 * activity.parkingData. Both work through the activity's thumbnailPaths and imagePaths arrays,
 * whose indexes 0 to 3 match photo buttons 1 to 4.
 */
package de.solsarel.svagautomobil.activity.myparkingplace;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import de.solsarel.svagautomobil.persistence.entity.MyParkingData;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyParkingActivityDataHandler {
	/**
	 * Returns null when the file cannot be opened or read, because any exception is printed and
	 * swallowed, so callers must check for null.
	 */
	protected static BitmapDrawable fetchThumbnail(
			MyParkingPlaceActivity activity, String path) {
		BitmapDrawable drawable = null;
		FileInputStream stream = null;
		try {
			stream = activity.openFileInput(path);
			drawable = new BitmapDrawable(stream);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return drawable;
	}

	static void presentMyParkingPlaceData(MyParkingPlaceActivity activity,
			MyParkingData data) {
		// An id of 0 means there is no stored record, so nothing is presented and the activity
		// keeps its current state.
		if (data.id != 0L) {
			activity.latitude = data.latitude;
			activity.longitude = data.longitude;
			// Only empty inputs are filled, so text the user has already entered is kept; a
			// parking time of 0 leaves the field empty.
			if ("".equals(activity.parkingTimeInput.getText().toString())) {
				if (activity.parkingData.parkingTime != 0L) {
					// Day, month and four-digit year, then hours and minutes on a 24-hour clock.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd.MM.yyyy, HH:mm");
					String text = formatter.format(new Date(
							activity.parkingData.parkingTime));
					activity.parkingTimeInput.setText(text);
				}
			}
			if ("".equals(activity.parkingNoteInput.getText().toString())) {
				activity.parkingNoteInput.setText(data.parkingNote);
			}
			presentPhotoButton(activity, activity.thumbnailPaths[0],
					activity.parkingData.photo1ThumbnailPath,
					activity.imagePaths[0], activity.parkingData.photo1Path,
					activity.photoBtn1);
			presentPhotoButton(activity, activity.thumbnailPaths[1],
					activity.parkingData.photo2ThumbnailPath,
					activity.imagePaths[1], activity.parkingData.photo2Path,
					activity.photoBtn2);
			presentPhotoButton(activity, activity.thumbnailPaths[2],
					activity.parkingData.photo3ThumbnailPath,
					activity.imagePaths[2], activity.parkingData.photo3Path,
					activity.photoBtn3);
			presentPhotoButton(activity, activity.thumbnailPaths[3],
					activity.parkingData.photo4ThumbnailPath,
					activity.imagePaths[3], activity.parkingData.photo4Path,
					activity.photoBtn4);
		}
	}

	private static void presentPhotoButton(MyParkingPlaceActivity activity,
			String path, String storedThumbnailPath, String imagePath,
			String photoPath, ImageButton imageButton) {
		// fall back to the stored thumbnail when the activity has none yet
		if ("".equals(path) || path.equals(storedThumbnailPath)) {
			path = storedThumbnailPath;
		}
		// An empty path after the fallback means there is no thumbnail, and the button keeps its
		// current background.
		if (!"".equals(path)) {
			BitmapDrawable drawable = fetchThumbnail(activity, path);
			if (drawable != null) {
				imageButton.setBackgroundDrawable(drawable);
			}
		}
		// The slot comes from the button's id, and its thumbnailPaths entry is overwritten even
		// when the path is empty.
		int slot = MyParkingPlaceActivityDialogFactory
				.getIndexForSelectedPhotoButton(imageButton.getId());
		activity.thumbnailPaths[slot] = path;
		// A stored photo path only fills a slot that has no image yet, so a newly taken photo is
		// not replaced.
		if (!"".equals(photoPath) && "".equals(imagePath)) {
			activity.imagePaths[slot] = photoPath;
		}
	}

	/**
	 * Overwrites the note, all eight photo and thumbnail paths and the coordinates of
	 * activity.parkingData, leaving id and parkingTime unchanged.
	 */
	static void gatherParkingData(MyParkingPlaceActivity activity) {
		activity.parkingData.parkingNote = activity.parkingNoteInput.getText()
				.toString();
		activity.parkingData.photo1Path = activity.imagePaths[0];
		activity.parkingData.photo2Path = activity.imagePaths[1];
		activity.parkingData.photo3Path = activity.imagePaths[2];
		activity.parkingData.photo4Path = activity.imagePaths[3];
		activity.parkingData.photo1ThumbnailPath = activity.thumbnailPaths[0];
		activity.parkingData.photo2ThumbnailPath = activity.thumbnailPaths[1];
		activity.parkingData.photo3ThumbnailPath = activity.thumbnailPaths[2];
		activity.parkingData.photo4ThumbnailPath = activity.thumbnailPaths[3];
		activity.parkingData.latitude = activity.latitude;
		activity.parkingData.longitude = activity.longitude;
	}
}
