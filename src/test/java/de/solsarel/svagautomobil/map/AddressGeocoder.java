package de.solsarel.svagautomobil.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test shadow of the platform Geocoder: knows one address, at the fix that {@link #placeDevice}
 * gives the device, and no address elsewhere.
 */
@Implements(Geocoder.class)
public class AddressGeocoder {
    public static final String ADDRESS = "Domkloster 4, 50667 Köln";
    private static final double LAT = 50.9413, LNG = 6.9583;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (latitude == LAT && longitude == LNG) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, ADDRESS);
            found.add(address);
        }
        return found;
    }

    /** Grants the location permission and gives the device a last known fix at the address. */
    public static void placeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the address service that the screen started and delivers its answer. */
    public static void runStartedService() {
        Robolectric.buildIntentService(FetchAddressIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }
}
