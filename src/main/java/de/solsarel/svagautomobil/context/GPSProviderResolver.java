/*
 * Reports whether the GPS location provider is enabled, by asking the LocationManager obtained
 * from the given context.
 */
package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.location.LocationManager;

public class GPSProviderResolver {

    public static boolean isGPSProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }
}
