package de.solsarel.svagautomobil.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates the files the camera writes its photos to.
 */
public class PhotoUtil {
	/**
	 * Creates a new empty file named JPEG_&lt;yyyyMMdd_HHmmss&gt;_&lt;random digits&gt;.jpg in the app's external
	 * pictures folder, which the FileProvider exposes through its external-files-path.
	 */
	public static File createImageFile(Context context) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
	}
}
