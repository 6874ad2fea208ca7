// Stand-in for the Google Play services fused location client, which needs the Play services
// app and cannot be had here. It answers from the platform LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newest last known fix over the enabled providers, or null when there is none. A missing
     * location permission fails the task with a SecurityException.
     */
    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            if (locationManager != null) {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            }
        } catch (SecurityException e) {
            // Callers log the message, and Log.d throws on a null message.
            return new Task<>(null, e.getMessage() != null ? e
                    : new SecurityException("Location permission not granted", e));
        }
        return new Task<>(newest, null);
    }
}
