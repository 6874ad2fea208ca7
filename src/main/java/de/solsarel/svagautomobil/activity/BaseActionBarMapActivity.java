package de.solsarel.svagautomobil.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Base of the screens that use the current location and the camera. It asks for the permissions
 * that their @WithPermissions methods need.
 */
public abstract class BaseActionBarMapActivity extends BaseActivity {

	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = requiredPermissions();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, 0);
				break;
			}
		}
	}

	/**
	 * The permissions this screen asks for: location, camera and storage.
	 */
	protected String[] requiredPermissions() {
		return PERMISSIONS;
	}
}
