// Stand-in for the Google Play services location API, which needs the Play services app and
// cannot be had here. Only the member the app calls is provided.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
