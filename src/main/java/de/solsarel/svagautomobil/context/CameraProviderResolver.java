package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class to determine if a camera is available on the device.
 */
public class CameraProviderResolver {

    /**
     * Returns if a camera is available on the device
     */
    public static boolean isCameraAvailable(Context context) {
        // FEATURE_CAMERA stands for a camera facing away from the screen, so a device with only a
        // front camera returns false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
