/*
 * Tests the positioning screen, reached from the accident page and from the roadside page, with
 * the GPS provider switched on or off in the shadow LocationManager. AddressGeocoder is installed
 * as a Robolectric shadow through @Config. Its static helpers placeDevice and runStartedService
 * are called before and after opening the page, so the address text is checked only after the
 * started service has run. With GPS off, both pages only show an alert and start no activity.
 */
package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.map.AddressGeocoder;

/** Positioning from the accident and roadside pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressGeocoder.class)
public class PositioningTest {

    @Test
    public void withGpsOnShowsPositionAndAddress() {
        gps(true);
        AddressGeocoder.placeDevice();
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentPositioningBtn);
        // The coordinates are expected with four decimals, filled into the positioning_coordinates
        // string.
        assertEquals(a.getString(R.string.positioning_coordinates, "50.9413", "6.9583"), text(a, R.id.positioning_coordinates_txt));
        AddressGeocoder.runStartedService();
        assertEquals(AddressGeocoder.ADDRESS, text(a, R.id.positioning_address_txt));

        a = open(page(R.id.app_ctx_menu_roadassistance_btn), R.id.sv_roadside_assistence_positioning_btn);
        assertEquals(a.getString(R.string.positioning_coordinates, "50.9413", "6.9583"), text(a, R.id.positioning_coordinates_txt));
    }

    @Test
    public void withGpsOffThePagesOnlyAlert() {
        gps(false);
        int[][] pages = {{R.id.app_ctx_menu_accident_btn, R.id.accidentPositioningBtn},
                {R.id.app_ctx_menu_roadassistance_btn, R.id.sv_roadside_assistence_positioning_btn}};
        for (int[] p : pages) {
            Activity page = page(p[0]);
            click(page, p[1]);
            assertEquals(page.getString(R.string.gps_not_available), message(dialog()));
            // The alert is the only effect of the click: no positioning activity is queued.
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void withoutFixOrAddressTheScreenSaysSo() {
        gps(true);
        AddressGeocoder.placeDevice();
        // With no last known GPS location, the coordinates field shows the not-found text instead
        // of numbers.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentPositioningBtn);
        assertEquals(a.getString(R.string.location_not_found_alert), text(a, R.id.positioning_coordinates_txt));

        Location elsewhere = new Location(LocationManager.GPS_PROVIDER);
        elsewhere.setLatitude(50.0);
        elsewhere.setLongitude(8.0);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, elsewhere);
        // A new instance picks up the changed last location. After the service runs, the address
        // field shows the no-address text.
        a = Robolectric.buildActivity(a.getClass()).setup().get();
        AddressGeocoder.runStartedService();
        assertEquals(a.getString(R.string.no_address_found), text(a, R.id.positioning_address_txt));
    }

    private static void gps(boolean on) {
        // Only the GPS provider is switched; the pages look at no other provider here.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
