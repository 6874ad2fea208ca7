package de.solsarel.svagautomobil.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.ToolBoxFragment;
import de.solsarel.svagautomobil.persistence.entity.CityLetters;

/** The licence plate finders, the plate list's one-day refresh and its fall-backs. */
@RunWith(RobolectricTestRunner.class)
public class LicencePlateFinderTest {

    /**
     * One hour in milliseconds, 3,600,000, so 25 * HOUR is a day and an hour.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private static EntityWrapper db() {
        return ((PersistenceApplicationContext) RuntimeEnvironment.getApplication()).getEntityWrapper();
    }

    private static void store(String letters, String city) {
        CityLetters row = new CityLetters();
        row.letters = letters;
        row.city = city;
        // saveOrUpdate writes the row straight to the database the finder reads.
        db().saveOrUpdate(row);
    }

    /** The list was fetched before, at the given time. */
    private static void fetchedAt(long time) {
        // Marks the list as already fetched at the given time. commit() writes synchronously, so
        // the finder sees the values at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("web_service_not_called", false).putLong("web_service_call_timestamp", time).commit();
    }

    /** Starts the activity and waits until its list thread has reported back. */
    private static Activity open(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The test polls for up to 400 × 25 ms, about 10 s, and idles the main looper each time so
        // the thread's result can be delivered and the dialog dismissed. With no dialog shown, it
        // returns at once.
        for (int i = 0; i < 400 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static String choose(Activity activity, String letters) {
        Spinner spinner = activity.findViewById(R.id.cityLettersSpinner);
        // Every entry equal to the letters is selected. With no match, the selection stays as it
        // was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (letters.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before the city text is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.result_city_text)).getText().toString();
    }

    /** Serves the plate list on port 80: each call is counted and answered once the gate is open. */
    private static HttpServer serve(AtomicInteger calls, CountDownLatch gate, String body) throws Exception {
        HttpServer server = null;
        // Port 80 can still be held by a server from an earlier test. The bind is retried every
        // 100 ms, and the BindException is thrown once i reaches 100.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException busy) { // another test's server
                if (i == 100) throw busy;
                Thread.sleep(100);
            }
        }
        server.createContext("/apps/kfzapps/KFZ-KZ.json", exchange -> {
            // The call is counted before the gate is awaited, so a request still held at the gate
            // counts already.
            calls.incrementAndGet();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The body is sent as ISO-8859-1 bytes, and its exact length goes into the header.
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static int choices(Activity activity) {
        return ((Spinner) activity.findViewById(R.id.cityLettersSpinner)).getCount();
    }

    @Test
    public void firstUseFromTheToolboxTakesTheFileAndShowsTheCity() throws Exception {
        Intent intent = ToolBoxWebPagesTest.clickOnPage(ToolBoxFragment.class, R.id.license_finder_btn,
                LicenceNumberFinderActivity2.class);
        Activity activity = open(LicenceNumberFinderActivity2.class, intent);
        // With neither server nor rows, 34 rows are stored and all appear in the spinner.
        assertEquals(34, db().listAll(CityLetters.class).size());
        assertEquals(34, choices(activity));
        assertEquals("Hamburg", choose(activity, "HH"));
    }

    @Test
    public void afterADayWithoutAnswerTheStoredRowsStay() throws Exception {
        store("XY", "Testhausen");
        // The list is 25 hours old, so a refresh is due. With no server answering, the one stored
        // row stays as the only choice.
        fetchedAt(System.currentTimeMillis() - 25 * HOUR);
        Activity activity = open(LicenceNumberFinderActivity2.class, null);
        assertEquals(1, choices(activity));
        assertEquals("Testhausen", choose(activity, "XY"));
    }

    @Test
    public void afterADayTheServersListReplacesTheStoredOneButNotAgainWithinTheDay() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // A gate of zero lets the answer through at once. The whole list has one entry with both
        // plate letters and city.
        HttpServer server = serve(calls, new CountDownLatch(0), "[{\"KFZ-KZ\":\"TE\",\"Ort\":\"Tessin\"}]");
        try {
            store("XY", "Testhausen");
            store("TE", "Tessin");
            fetchedAt(System.currentTimeMillis() - 25 * HOUR);
            Activity activity = open(LicenceNumberFinderActivity2.class, null);
            // The server is called once, and its one entry replaces the two stored rows.
            assertEquals(1, calls.get());
            assertEquals(1, choices(activity));
            assertEquals("Tessin", choose(activity, "TE"));

            activity = open(LicenceNumberFinderActivity2.class, null);
            // A second visit within the day makes no further call and keeps the one row.
            assertEquals(1, calls.get());
            assertEquals(1, choices(activity));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anAnswerThatIsNoWholeListTakesTheFileFirstKeepsTheRowsLaterAndIsAskedAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The answer's only entry has no city, so it is not a whole list.
        HttpServer server = serve(calls, new CountDownLatch(0), "[{\"KFZ-KZ\":\"TE\"}]");
        try {
            Activity activity = open(LicenceNumberFinderActivity2.class, null);
            // On first use, such an answer leaves the 34 rows.
            assertEquals(34, choices(activity));
            assertEquals("Hamburg", choose(activity, "HH"));

            activity = open(LicenceNumberFinderActivity2.class, null);
            // A later visit asks the server again, so the count reaches 2, and the 34 rows stay.
            assertEquals(2, calls.get());
            assertEquals(34, choices(activity));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void leavingWhileTheListLoadsClosesItsProgressDialog() throws Exception {
        // A closed gate holds the request, so the progress dialog is still showing when the screen
        // is destroyed.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = serve(new AtomicInteger(), gate, "[]");
        try {
            ActivityController<LicenceNumberFinderActivity2> finder =
                    Robolectric.buildActivity(LicenceNumberFinderActivity2.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            finder.pause().stop().destroy();
            // Destroying the screen while the list loads dismisses its dialog.
            assertFalse(progress.isShowing());
        } finally {
            // The gate is opened, and the test waits for up to 10 s until the thread has reset
            // web_service_not_called. The server is stopped only then, so the thread's request
            // does not run into the next test.
            gate.countDown();
            SharedPreferences prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
            for (int i = 0; i < 400 && prefs.getBoolean("web_service_not_called", true); i++) {
                Thread.sleep(25); // the list thread reports back to the left screen
                ShadowLooper.idleMainLooper();
            }
            server.stop(0);
        }
    }

    @Test
    public void declaredFinderShowsTheCityFromTheStoredRows() {
        store("XY", "Testhausen");
        store("HH", "Hamburg");
        // This finder is built with no intent and shows cities from the rows stored just before.
        Activity activity = Robolectric.buildActivity(LicenseNumberFinderActivity.class).setup().get();
        assertEquals("Hamburg", choose(activity, "HH"));
    }
}
