/*
 * Static helpers that copy a user's steps under Robolectric. They build MainActivity, click menu
 * items, views and dialog buttons, turn each intent an activity started into a real activity, and
 * read texts, dialog messages and web view URLs. Every click or press runs the main looper
 * afterwards, so work posted by the click is done before the caller asserts. waitFor covers work
 * that finishes on other threads. dialog() always returns the latest dialog, so callers act on one
 * dialog before opening the next.
 */
package de.solsarel.svagautomobil.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.MainActivity;

/** Steps of a user in the accident-help screens, under Robolectric. */
final class Ui {

    static Activity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A page of the options menu, as MainActivity shows it. */
    static Activity page(int menuItemId) {
        Activity home = home();
        shadowOf(home).clickMenuItem(menuItemId);
        // Clicking the menu item only queues an intent; next() builds the page from it.
        return next(home);
    }

    static Intent started(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Starts the activity that from asked for, as the system would. */
    static Activity next(Activity from) {
        Intent intent = started(from);
        try {
            // The class comes from the intent's component name, and the same intent is passed to
            // the new activity so its extras reach it.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        // Running the main looper lets tasks posted by the click, such as showing a dialog, happen
        // before the method returns.
        idle();
    }

    static void click(AlertDialog d, int viewId) {
        d.findViewById(viewId).performClick();
        idle();
    }

    /** Fills the own-number form that the button opens and saves it. */
    static void save(Activity a, int button, String label, String number) {
        click(a, button);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dialogLabelnput)).setText(label);
        ((EditText) d.findViewById(R.id.dialogPhoneInput)).setText(number);
        click(d, R.id.saveNewNumberBtn);
    }

    static boolean touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at position 0,0 and with no modifier state.
        return v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    static String url(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    static Activity open(Activity from, int buttonId) {
        click(from, buttonId);
        return next(from);
    }

    static String text(Activity a, int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    static AlertDialog dialog() {
        // The cast means a latest dialog that is not an AlertDialog fails with ClassCastException
        // rather than with the "no dialog" message.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /** Asserts the dialog asks with message and that yes opens the dialer with number. */
    static void assertCallDialog(Activity a, String message, String number) {
        AlertDialog d = dialog();
        assertEquals(message, message(d));
        // Pressing the positive button should queue the dialer intent that is checked next.
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    static EntityWrapper db(Activity a) {
        // Works only if the application implements PersistenceApplicationContext; the result gives
        // access to the app's stored entities.
        return ((PersistenceApplicationContext) a.getApplication()).getEntityWrapper();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Deadline of 20000 ms. The condition is checked after each looper run, then the thread
        // sleeps 10 ms so other threads can go on.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Ui() {
    }
}
