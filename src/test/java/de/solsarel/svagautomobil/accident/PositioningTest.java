package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.map.FetchAddressIntentService;

/** Job 7: positioning from the accident and roadside pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PositioningTest.FixedGeocoder.class)
public class PositioningTest {

    /** The device's geocoder backend: one address with two lines for any position, or none. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @Test
    public void withGpsOnShowsPositionAndAddress() {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Königstraße 1");
        address.setAddressLine(1, "70173 Stuttgart");
        FixedGeocoder.answer = List.of(address);
        gps(true, 48.7784, 9.18);
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentPositioningBtn);
        assertEquals(a.getString(R.string.positioning_coordinates, "48.7784", "9.18"), text(a, R.id.positioning_coordinates_txt));
        resolveAddress(a);
        assertEquals("Königstraße 1" + System.lineSeparator() + "70173 Stuttgart", text(a, R.id.positioning_address_txt));

        a = open(page(R.id.app_ctx_menu_roadassistance_btn), R.id.sv_roadside_assistence_positioning_btn);
        assertEquals(a.getString(R.string.positioning_coordinates, "48.7784", "9.18"), text(a, R.id.positioning_coordinates_txt));
    }

    @Test
    public void withGpsOffThePagesOnlyAlert() {
        gps(false, 0, 0);
        int[][] pages = {{R.id.app_ctx_menu_accident_btn, R.id.accidentPositioningBtn},
                {R.id.app_ctx_menu_roadassistance_btn, R.id.sv_roadside_assistence_positioning_btn}};
        for (int[] p : pages) {
            Activity page = page(p[0]);
            click(page, p[1]);
            assertEquals(page.getString(R.string.gps_not_available), message(dialog()));
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void withoutFixOrAddressTheScreenSaysSo() {
        gps(true, 0, 0);
        LocationManager lm = locationManager();
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentPositioningBtn);
        assertEquals(a.getString(R.string.location_not_found_alert), text(a, R.id.positioning_coordinates_txt));

        FixedGeocoder.answer = new ArrayList<>();
        gps(true, 50.0, 8.0);
        a = Robolectric.buildActivity(a.getClass()).setup().get();
        resolveAddress(a);
        assertEquals(a.getString(R.string.no_address_found), text(a, R.id.positioning_address_txt));
    }

    /** Runs the address service that the screen started, as the system would. */
    private static void resolveAddress(Activity a) {
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(FetchAddressIntentService.class, service).create().handleIntent();
        idle();
    }

    private static void gps(boolean on, double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = locationManager();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
