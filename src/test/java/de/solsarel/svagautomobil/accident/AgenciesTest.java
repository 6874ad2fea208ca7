/*
 * Tests the foreign-agencies and green-card-bureaus screens, which take their lists from one of
 * three sources. These are the app's file on first use, the stored rows when the last web-service
 * call is less than a day old, and a local HTTP server when it is older. storedRows writes one row
 * per table plus the flags and timestamps in shared preferences before any activity starts, and
 * serve() answers both JSON paths from an array the test can change while the server runs. Loading
 * ends on another thread, so countries() and send() poll through Ui.waitFor until the spinner
 * fills or an intent is started.
 */
package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.ForeignAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity;
import de.solsarel.svagautomobil.persistence.entity.ForeignAgenciesData;
import de.solsarel.svagautomobil.persistence.entity.GreenCardAgencyData;

/** Agencies abroad and green-card bureaus. */
@RunWith(RobolectricTestRunner.class)
public class AgenciesTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000. A timestamp 2 * DAY in the past is beyond the
     * refresh age.
     */
    static final long DAY = 86400000L;
    /**
     * An agencies answer holding a single entry, with the field names the web service uses.
     */
    static final String AGENCY_BE = "[{\"Land\":\"Belgien\",\"Name\":\"Agence BE\",\"Telefon\":\"+32 2 555\",\"Mail\":\"be@agentur.example\"}]";
    /**
     * A single bureau object, not an array; the tests either wrap it in brackets or append it
     * after another entry.
     */
    static final String BUREAU_B = "{\"LKZ\":\"B\",\"Land\":\"Belgien\",\"Name\":\"Büro B\",\"Telefon\":\"+32 1\"}";

    @Test
    public void foreignAgenciesFromTheFileAndSentThreeWays() {
        Activity tips = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentShowTipsBtn);
        Activity a = open(open(tips, R.id.show_tips_ausland_btn), R.id.claim_info_ausland_button1);
        List<String> countries = countries(a, R.id.agenciesSpinner);
        // The file gives eight countries and all eight are stored in the table. The first entry's
        // details show as soon as the list has loaded.
        assertEquals(8, countries.size());
        assertEquals("Österreich", countries.get(0));
        assertEquals(8, db(a).listAll(ForeignAgenciesData.class).size());
        assertEquals("Schadenregulierung Alpen GmbH", text(a, R.id.agencies_data_text_name));

        ((Spinner) a.findViewById(R.id.agenciesSpinner)).setSelection(1);
        // setSelection only posts the change, so the main looper has to run before the detail
        // texts are updated.
        idle();
        assertEquals("Régulation Sinistres France SARL", text(a, R.id.agencies_data_text_name));
        assertEquals("+33 1 5550200", text(a, R.id.agencies_data_text_telefon));
        assertEquals("sinistres@agentur-fr.example", text(a, R.id.agencies_data_text_mail));

        // Each send() opens the dialog again and takes one started intent, so the SMS, e-mail and
        // contact checks never see each other's intents.
        Intent sms = send(a, R.id.agencies_data_open_dialog, R.id.send_agency_data_send_sms);
        assertEquals("sms:", sms.getDataString());
        // The SMS body is the name, telephone and mail of the selected agency, joined by newlines.
        assertEquals("Régulation Sinistres France SARL\n+33 1 5550200\nsinistres@agentur-fr.example",
                sms.getStringExtra("sms_body"));

        // E-mail goes through a chooser, and the HTML mail itself travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = send(a, R.id.agencies_data_open_dialog, R.id.send_agency_data_send_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals(a.getString(R.string.claim_info_foreign_agency_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("E-Mail: sinistres@agentur-fr.example"));

        Intent contact = send(a, R.id.agencies_data_open_dialog, R.id.send_agency_data_save_vcard);
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Régulation Sinistres France SARL", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+33 1 5550200", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("sinistres@agentur-fr.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // offline: no e-mail, the error toast
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the e-mail button shows the error toast, and assertNull confirms
        // that no intent was queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.agencies_data_open_dialog).performClick();
        click(dialog(), R.id.send_agency_data_send_email);
        assertEquals(a.getString(R.string.claim_info_data_email_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void greenCardBureausFromTheFileWithGermanyFirst() {
        Activity tips = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentShowTipsBtn);
        Activity a = open(open(tips, R.id.show_tips_ausland_btn), R.id.claim_info_ausland_button2);
        // This spinner lists country codes rather than names: seven codes with "D" first.
        List<String> codes = countries(a, R.id.green_card_agenciesSpinner);
        assertEquals(7, codes.size());
        assertEquals("D", codes.get(0));
        assertEquals("Deutschland", text(a, R.id.green_card_agencies_data_text_land));
        assertEquals("Deutsches Büro Grüne Karte e.V.", text(a, R.id.green_card_agencies_data_text_telefon));
        assertEquals("+49 40 5550010", text(a, R.id.green_card_agencies_data_text_mail));

        ((Spinner) a.findViewById(R.id.green_card_agenciesSpinner)).setSelection(2);
        idle();
        assertEquals("Schweiz", text(a, R.id.green_card_agencies_data_text_land));

        Intent sms = send(a, R.id.green_card_agencies_data_open_dialog, R.id.send_agency_data_send_sms);
        // For a bureau the SMS body is country, name and telephone, one per line.
        assertEquals("Schweiz\nGrüne-Karte-Büro Schweiz\n+41 44 5550012", sms.getStringExtra("sms_body"));
        Intent mail = send(a, R.id.green_card_agencies_data_open_dialog, R.id.send_agency_data_send_email)
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.claim_info_green_card_agency_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Land: Schweiz"));
        Intent contact = send(a, R.id.green_card_agencies_data_open_dialog, R.id.send_agency_data_save_vcard);
        assertEquals("Grüne-Karte-Büro Schweiz", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void withinADayTheStoredRowsStay() {
        // A timestamp of now is within the day, so each spinner shows only the single stored row.
        storedRows(System.currentTimeMillis());
        assertEquals(List.of("Testland"), countries(start(ForeignAgenciesActivity.class), R.id.agenciesSpinner));
        assertEquals(List.of("D"), countries(start(GreenCardAgenciesActivity.class), R.id.green_card_agenciesSpinner));
    }

    @Test
    public void afterADayTheListsComeFromTheWebService() throws Exception {
        // Two days old forces a refresh. The server answers the agencies path with the Belgian
        // entry and the bureaus path with "D" and then "B".
        storedRows(System.currentTimeMillis() - 2 * DAY);
        HttpServer server = serve(new String[] {AGENCY_BE,
                "[{\"LKZ\":\"D\",\"Land\":\"Deutschland\",\"Name\":\"Büro D\",\"Telefon\":\"+49 1\"}," + BUREAU_B + "]"});
        try {
            Activity a = start(ForeignAgenciesActivity.class);
            assertEquals(List.of("Belgien"), countries(a, R.id.agenciesSpinner));
            assertEquals("Agence BE", text(a, R.id.agencies_data_text_name));
            Activity g = start(GreenCardAgenciesActivity.class);
            // The bureaus appear in the order of the answer, "D" before "B".
            assertEquals(List.of("D", "B"), countries(g, R.id.green_card_agenciesSpinner));
            assertEquals("Büro D", text(g, R.id.green_card_agencies_data_text_telefon));
        } finally {
            // stop(0) frees port 80 at once, so the next test that serves can bind it.
            server.stop(0);
        }
    }

    @Test
    public void afterADayABrokenAnswerKeepsTheStoredRowsAndTheNextStartAsksAgain() throws Exception {
        storedRows(System.currentTimeMillis() - 2 * DAY);
        // The agencies entry carries only a country, and the bureau answer is cut-off JSON. The
        // test expects both to be turned down, so the stored rows stay and a
        // could-not-be-retrieved toast appears.
        String[] answers = {"[{\"Land\":\"Belgien\"}]", "[{\"LKZ\":\"B\","};
        HttpServer server = serve(answers);
        try {
            assertEquals(List.of("Testland"), countries(start(ForeignAgenciesActivity.class), R.id.agenciesSpinner));
            assertEquals(List.of("D"), countries(start(GreenCardAgenciesActivity.class), R.id.green_card_agenciesSpinner));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.claim_info_data_could_not_be_retrived),
                    ShadowToast.getTextOfLatestToast());

            // The server's handler reads this array on each request, so changing it here changes
            // what the next request gets.
            answers[0] = AGENCY_BE;
            answers[1] = "[" + BUREAU_B + "]"; // no "D"
            // After the broken answers these starts ask the server again and take the new lists,
            // which shows that the failed attempt did not count as a completed call.
            assertEquals(List.of("Belgien"), countries(start(ForeignAgenciesActivity.class), R.id.agenciesSpinner));
            assertEquals(List.of("B"), countries(start(GreenCardAgenciesActivity.class), R.id.green_card_agenciesSpinner));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void afterADayWithoutAnAnswerTheStoredRowsStay() {
        // No server is started in this test, so nothing answers on port 80. The stored rows stay,
        // and the toast reports that the data could not be retrieved.
        storedRows(System.currentTimeMillis() - 2 * DAY);
        assertEquals(List.of("Testland"), countries(start(ForeignAgenciesActivity.class), R.id.agenciesSpinner));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.claim_info_data_could_not_be_retrived),
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("D"), countries(start(GreenCardAgenciesActivity.class), R.id.green_card_agenciesSpinner));
    }

    /** Serves answers[0] as the agencies' list and answers[1] as the bureaus' list, on port 80 of this machine. */
    private static HttpServer serve(String[] answers) throws Exception {
        // Binding is retried once a second; i counts the failed attempts, and the 31st failure (i
        // == 30) rethrows its BindException.
        HttpServer server = null;
        // port 80 may be held for a moment by another run on this machine
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (i == 30) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // A request whose path ends in agencies.json gets answers[0], and any other path under
        // this context gets answers[1]. ISO-8859-1 makes each umlaut one byte, and the
        // Content-Length sent is the byte count of that encoding.
        server.createContext("/apps/kfzapps/", exchange -> {
            byte[] bytes = answers[exchange.getRequestURI().getPath().endsWith("agencies.json") ? 0 : 1]
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The caller owns the started server and has to stop it in a finally block.
        server.start();
        return server;
    }

    /** One stored row in each table, loaded at the given time; the green-card one is "D", as always. */
    private static void storedRows(long loaded) {
        // The preference file name and keys must match what the two activities read. Both lists
        // get their not-called flag set to true and the same load time.
        Activity home = home();
        ForeignAgenciesData f = new ForeignAgenciesData();
        f.land = "Testland";
        f.name = "Test";
        db(home).saveOrUpdate(f);
        GreenCardAgencyData g = new GreenCardAgencyData();
        g.lkz = "D";
        g.name = "Test";
        db(home).saveOrUpdate(g);
        home.getSharedPreferences("SVAGAutomobilPrefsFile", 0).edit()
                .putBoolean("agency_web_service_not_called", true)
                .putLong("agency_web_service_call_timestamp", loaded)
                .putBoolean("green_agency_web_service_not_called", true)
                .putLong("green_agency_web_service_call_timestamp", loaded).commit();
    }

    private static Activity start(Class<? extends Activity> c) {
        // setup() takes the activity through its start-up lifecycle, which is when its list
        // loading begins.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Waits for the list to be loaded and gives the spinner's entries. */
    static List<String> countries(Activity a, int spinnerId) {
        Spinner spinner = a.findViewById(spinnerId);
        // Waits for an adapter that is not empty, so a list that stays empty fails after 20 s
        // instead of returning an empty result.
        waitFor(() -> spinner.getAdapter().getCount() > 0);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            list.add((String) spinner.getAdapter().getItem(i));
        }
        return list;
    }

    /** Opens the send dialog, presses a button and gives the intent the task starts. */
    static Intent send(Activity a, int openId, int buttonId) {
        a.findViewById(openId).performClick();
        click(dialog(), buttonId);
        Intent[] out = new Intent[1];
        // The assignment inside the condition keeps the intent that was found. Polling is needed
        // because the intent may only be started after work on another thread has finished.
        waitFor(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        return out[0];
    }
}
