/*
 * Static helpers for the Robolectric tests in these packages. They reach the test application and
 * its EntityWrapper, store vehicles with only a plate, and launch a screen for a given vehicle id.
 * They also read and write text views, send a lifted-finger touch, drain the main looper and
 * expose the shadow alarm manager.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** Shared steps of the master data, vehicle and reminder tests. */
public final class MasterDataSupport {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static EntityWrapper db() {
        // The test application must be a PersistenceApplicationContext, otherwise this cast
        // throws.
        return ((PersistenceApplicationContext) RuntimeEnvironment.getApplication()).getEntityWrapper();
    }

    /**
     * Callers read v.id right after this call, relying on saveOrUpdate setting the id on this same
     * object.
     */
    public static VehicleData storeVehicle(String plate) {
        VehicleData v = new VehicleData();
        v.licenseNumber = plate;
        db().saveOrUpdate(v);
        return v;
    }

    public static <A extends Activity> ActivityController<A> open(Class<A> screen, long vehicleId) {
        // The id goes in as a long extra, and setup() runs the screen up to the resumed state.
        Intent i = new Intent(app(), screen).putExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, vehicleId);
        return Robolectric.buildActivity(screen, i).setup();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger lifted on the view, as the screens' OnTouchListeners expect. */
    public static void touch(Activity a, int id) {
        // This sends a single ACTION_UP at 0,0 with zero times. The idle afterwards lets any work
        // the listener posted, such as showing a dialog or starting a screen, run before the
        // caller checks.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private MasterDataSupport() {
    }
}
