/*
 * Robolectric tests for the toolbox's two web-page screens: each is opened the way the launcher
 * does, the URL it loads is checked, and certificate errors and the back key are driven through
 * its WebViewClient and dialog. clickOnPage shows a fragment in MainActivity, clicks a button and
 * returns the intent that click started, and each test builds the page activity from that intent.
 * sslError feeds an error to the page's client and press answers the latest dialog. Both idle the
 * main looper afterwards, so posted work and dialog callbacks have run before the asserts. Handler
 * counts proceed and cancel calls, so a test can see when the page made its decision.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.MainActivity;
import de.solsarel.svagautomobil.activity.fragment.ToolBoxFragment;

/** The toolbox's web pages, their certificate errors and back key. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxWebPagesTest {

    /** Shows a page fragment in the launcher as the menu does and clicks one of its buttons. */
    /** Clicks the button on the page fragment and checks that it starts the given screen. */
    public static Intent clickOnPage(Class<?> fragment, int button, Class<?> opens) {
        // The fragment travels as its class name in the extra, so MainActivity shows it as it
        // would when chosen from the menu.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_FRAGMENT, fragment.getName());
        Activity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        main.findViewById(button).performClick();
        // This takes the next activity that the click started and that has not yet been read. If
        // the click started nothing, the getComponent call below throws instead of the assert
        // failing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only the target class is compared. The extras of the returned intent are left for the
        // caller's activity to use.
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Counts what the page asks of the handler. */
    static class Handler extends SslErrorHandler {
        /**
         * Both counts start at zero for each new handler, and sslError makes a new one on every
         * call, so the counts always belong to a single error.
         */
        int proceeded, cancelled;
        @Override public void proceed() { proceeded++; }
        @Override public void cancel() { cancelled++; }
    }

    private static Handler sslError(Activity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        Handler handler = new Handler();
        // The SslError argument is null, so the client is reached with no certificate details at
        // all.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        // Idling runs whatever the client posted, such as showing the dialog, before the handler
        // is returned.
        ShadowLooper.idleMainLooper();
        return handler;
    }

    private static void press(int button) {
        // This acts on the latest dialog only, so it has to follow the sslError call that opened
        // that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The penalty calculator cancels at once, before any press. Its dialog only informs, and the
     * positive button closes it without proceeding.
     */
    @Test
    public void penaltyCalculatorLoadsItsPageAndCancelsOnCertificateError() {
        Intent intent = clickOnPage(ToolBoxFragment.class, R.id.calculator_btn, PenaltyCalculatorActivity.class);
        Activity activity = Robolectric.buildActivity(PenaltyCalculatorActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.penalty_calculator_url), shadowOf(webView).getLastLoadedUrl());

        Handler handler = sslError(activity);
        assertEquals(1, handler.cancelled);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), message(alert));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, handler.proceeded);
        assertFalse(alert.isShowing());
    }

    /**
     * The kilometre report leaves the handler untouched until the user answers the dialog. Both
     * the positive and the negative answer end in a cancel.
     */
    @Test
    public void kilometreReportCancelsOnCertificateErrorAndGoesBackInItsHistory() {
        Intent intent = clickOnPage(ToolBoxFragment.class, R.id.kilometer_report_btn, KilometersReportActivity.class);
        Activity activity = Robolectric.buildActivity(KilometersReportActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.kilometers_report_url), shadowOf(webView).getLastLoadedUrl());

        Handler handler = sslError(activity);
        // A sum of zero shows that nothing was decided while the dialog is still open.
        assertEquals(0, handler.proceeded + handler.cancelled);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, handler.cancelled);
        assertEquals(0, handler.proceeded);
        // A fresh handler, so the counts below belong to the second error alone.
        handler = sslError(activity);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, handler.cancelled);
        assertEquals(0, handler.proceeded);

        // the shadow keeps no history of its own: the form page, then the page it led to
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        // With two entries the WebView can go back, so the first back key pages back instead of
        // finishing. The shadow's goBack drops that entry, so the second back key finds no history
        // and finishes the activity.
        shadowOf(webView).pushEntryToHistory("https://www.svag-automobil.example/kilometerstand/2");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPagesKeepThePageTheUserWasOnWhenHeComesBack() {
        String next = "https://www.svag-automobil.example/kilometerstand/2";
        // Both screens are built without an intent, so each starts from its own page before the
        // test navigates it elsewhere.
        for (Class<? extends Activity> cls : Arrays.asList(PenaltyCalculatorActivity.class, KilometersReportActivity.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(cls).setup();
            WebView webView = page.get().findViewById(R.id.webView);
            webView.loadUrl(next);
            // This is the full stop and restart cycle of a user returning from another app. A
            // reload of the start URL here would replace the page the test loaded.
            page.pause().stop().restart().start().resume();
            assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        }
    }
}
