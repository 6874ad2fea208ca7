/*
 * Tests the accident-help pages under Robolectric, using the Ui helpers to open each page from the
 * main activity's menu or buttons as a user would. Web pages are checked through the URL their web
 * view last loaded and the action bar title. Advice pages are checked through fold-out sections
 * that open on touch events, and through the intents their links and buttons start. The web view
 * client that the shadow captures is called directly, once with a certificate error and once with
 * mailto, tel, callto and https links, to see how each is handled.
 */
package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.CallCentralActivity;
import de.solsarel.svagautomobil.activity.accidentassist.ForeignAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.KaskoInfoActivity;
import de.solsarel.svagautomobil.persistence.entity.MasterData;

/** Call central, tips and advice pages, web pages. */
@RunWith(RobolectricTestRunner.class)
public class AdviceAndWebTest {

    /**
     * Five %s slots in this order: name, street, zip code, city, telephone; the e-mail parameter
     * is always left empty.
     */
    static final String FORM = "https://www.gdv-dl.de/index.php?id=175&rb_Injured=Ja&txt_Injured_Name=%s"
            + "&txt_Injured_Street=%s&txt_Injured_Zip_Code_City=%s&txt_Injured_City=%s"
            + "&txt_Injured_Telephone_No=%s&txt_Injured_E_Mail=";

    @Test
    public void callCentralFillsTheFormWithMasterData() {
        Activity accident = page(R.id.app_ctx_menu_accident_btn);
        MasterData m = new MasterData();
        m.firstName = "Erika";
        m.lastName = "Muster";
        m.street = "Hauptstr. 5";
        m.city = "70173 Stuttgart";
        m.telephone = "0711 4711";
        db(accident).saveOrUpdate(m);
        Activity a = open(accident, R.id.accidentCallCentralBtn);
        // The stored city "70173 Stuttgart" is expected split at its space into zip "70173" and
        // city "Stuttgart". First and last name are joined by a space, and every space in the
        // values shows as %20 in the URL.
        assertEquals(String.format(FORM, "Erika%20Muster", "Hauptstr.%205", "70173", "Stuttgart", "0711%204711"), url(a, R.id.web_content_view));
    }

    @Test
    public void callCentralWithoutMasterDataEmptiesThePlaceholders() {
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentCallCentralBtn);
        // With no master data the name slot still holds "%20", the space between two empty name
        // parts, while the other four slots are empty.
        assertEquals(String.format(FORM, "%20", "", "", "", ""), url(a, R.id.web_content_view));
    }

    @Test
    public void callCentralCancelsOnCertificateError() {
        Activity a = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentCallCentralBtn);
        WebView web = a.findViewById(R.id.web_content_view);
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // A null SslError is passed in; the test checks only that the client cancels the handler
        // and then shows the invalid-certificate dialog.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        assertTrue(cancelled[0]);
        assertEquals(a.getString(R.string.notification_error_ssl_cert_invalid), message(dialog()));
    }

    @Test
    public void tipsOpenTheAdvicePagesWithFoldOutSections() {
        Activity tips = open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentShowTipsBtn);

        Activity liability = open(tips, R.id.show_tips_liability_btn);
        View behaviour = liability.findViewById(R.id.accident_site_behavior_section);
        View claim = liability.findViewById(R.id.claim_info_section);
        // The titles react to an ACTION_UP touch event rather than a click, so the local touch()
        // is used here instead of click().
        touch(liability, R.id.accident_site_behavior_title);
        assertEquals(View.VISIBLE, behaviour.getVisibility());
        assertEquals(liability.getString(R.string.accident_site_behavior_text),
                ((TextView) ((ViewGroup) behaviour).getChildAt(0)).getText().toString());
        // Opening the claim section folds the behaviour section away again, so only one section on
        // this page is visible at a time.
        touch(liability, R.id.claim_info_title);
        assertEquals(View.GONE, behaviour.getVisibility());
        assertEquals(View.VISIBLE, claim.getVisibility());
        // the word "hier" opens the call central
        TextView info = liability.findViewById(R.id.claimInfoTextView);
        Spanned text = (Spanned) info.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the word, which is checked by cutting the
        // text between the span's start and end.
        assertEquals("hier", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(info);
        assertEquals(CallCentralActivity.class.getName(), started(liability).getComponent().getClassName());

        Activity kasko = open(tips, R.id.show_tips_kasko_btn);
        assertTrue(kasko instanceof KaskoInfoActivity);
        int[] titles = {R.id.workshop_tarif_title, R.id.car_damage_title, R.id.glass_damage_title, R.id.fire_damage_title};
        int[] sections = {R.id.workshop_tarif_section, R.id.car_damage_section, R.id.glass_damage_section, R.id.fire_damage_section};
        // Each kasko title is touched in turn, and afterwards exactly the matching section is
        // VISIBLE while the other three are GONE. For example, at t = 2 only the glass-damage
        // section shows.
        for (int t = 0; t < 4; t++) {
            touch(kasko, titles[t]);
            for (int s = 0; s < 4; s++) {
                assertEquals(s == t ? View.VISIBLE : View.GONE, kasko.findViewById(sections[s]).getVisibility());
            }
        }

        Activity abroad = open(tips, R.id.show_tips_ausland_btn);
        touch(abroad, R.id.claim_info_ausland_title);
        assertEquals(View.VISIBLE, abroad.findViewById(R.id.claim_info_ausland_section).getVisibility());
        click(abroad, R.id.claim_info_ausland_button1);
        assertEquals(ForeignAgenciesActivity.class.getName(), started(abroad).getComponent().getClassName());
        // started() takes the intent off the queue, so this second check sees only the intent of
        // the second button.
        click(abroad, R.id.claim_info_ausland_button2);
        assertEquals(GreenCardAgenciesActivity.class.getName(), started(abroad).getComponent().getClassName());
    }

    @Test
    public void webPagesLoadTheirUrlWithTheirTitle() {
        String site = "https://www.insurer.example/content/privatkunden/";
        String claim = site + "landingpages/auto-app/schaden-melden/index.html";
        // Each button is opened from a fresh home activity. The claim form is reached both from
        // home and from the accident page, and both must load the same URL.
        webPage(open(home(), R.id.svag_start_damage_button), claim, R.string.claim_form_title);
        webPage(open(home(), R.id.svag_start_foreign_damage_protection_button), site
                + "produkte/auto/auslandschadenschutz/?etcc_cmp=auslandschadenschutz&etcc_med=sv-auto-app",
                R.string.foreign_damage_protection_title);
        webPage(open(home(), R.id.svag_start_additional_insurance_button), site
                + "produkte/auto/zusatzfahrerversicherung/?etcc_cmp=zusatzfahrerversicherung&etcc_med=sv-auto-app",
                R.string.additional_insurance_protection_title);
        webPage(open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentClaimFormBtn), claim, R.string.claim_form_title);
    }

    @Test
    public void webPageLinksGiveMailAndDialIntents() {
        Activity a = open(home(), R.id.svag_start_damage_button);
        WebView web = a.findViewById(R.id.webView);
        // The link goes straight into the client captured by the shadow, just as a tapped link in
        // the page would reach it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:schaden@insurer.example?subject=Unfall");
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address becomes the only EXTRA_EMAIL entry, and its subject query parameter
        // becomes EXTRA_SUBJECT.
        assertEquals("schaden@insurer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Unfall", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", mail.getType());
        // The tel: and callto: schemes both lead to a dial intent whose data is given as tel:
        // followed by the same number.
        for (String link : new String[] {"tel:0711555", "callto:0711555"}) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            Intent dial = started(a);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0711555", dial.getDataString());
        }
        // other links stay in the view
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.insurer.example/x");
        // An https link starts no activity and is loaded in this same web view instead.
        assertEquals("https://www.insurer.example/x", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Shared check for the web-content pages. The cast means the page must be an AppCompatActivity
     * for its support action bar title to be read.
     */
    private static void webPage(Activity a, String url, int title) {
        assertEquals(url, url(a, R.id.webView));
        assertEquals(a.getString(title), ((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    /**
     * Looks the view up by id and sends it the ACTION_UP event that the fold-out titles react to.
     */
    static void touch(Activity a, int viewId) {
        Ui.touch(a.findViewById(viewId), MotionEvent.ACTION_UP);
    }
}
