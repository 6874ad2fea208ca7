/*
 * Shows a web page whose address and title arrive as intent extras, in a WebView with JavaScript
 * and geolocation turned on. A nested client shows a spinner from each page's start to its finish.
 * It hands mailto:, callto: and tel: links to other apps through intents and loads every other
 * link in the same view. The title bar text is the passed title, applied after the first load has
 * been requested.
 */
package de.solsarel.svagautomobil.activity.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBar;
import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBarSetter;

public class WebViewActivity extends AppCompatActivity implements CustomWindowTitleBar {

    /**
     * Extra keys a caller puts on the starting intent: the page address and the title bar text.
     */
    public static final String CONST_URL = "const_url";
    public static final String CONST_TITLE = "const_title";
    private String url = "";
    private String title = "";
    private WebView mWebView;
    public ProgressDialog progressDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content_page);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null for an absent extra, so a missing key leaves the field
            // null instead of its empty-string default.
            url = intent.getStringExtra(CONST_URL);
            title = intent.getStringExtra(CONST_TITLE);
        }
        mWebView = (WebView) findViewById(R.id.webView);
        // Set before loadUrl below, so the start and finish of the very first page already drive
        // the spinner.
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.requestFocus(View.FOCUS_DOWN);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_bar_text));
        // Call the webView with the URL passed in the intent
        mWebView.loadUrl(url);
        setCustomTitleBar();
    }

    @Override
    public String getCustomTitleBarText() {
        return title;
    }

    @Override
    public void setCustomTitleBar() {
        CustomWindowTitleBarSetter.setTitleBar(this, getCustomTitleBarText());
    }

    public class MyWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
        }

        /**
         * Returning true for every URL means the WebView never navigates on its own; each link is
         * either sent out as an intent or loaded explicitly with view.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Check the MailTo pattern
            if (url.startsWith("mailto:")) {
                // Splits a mailto: address into recipient, subject, body and cc, which become the
                // extras of the email intent.
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(WebViewActivity.this, mt.getTo(),
                        mt.getSubject(), mt.getBody(), mt.getCc());

                startActivity(i);
                view.reload();
            } else if (url.startsWith("callto:")) {
                // Dial intents use the tel: scheme, so callto:0301234 becomes tel:0301234 before
                // it is parsed.
                url = url.replace("callto:", "tel:");
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(i);

            } else if (url.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(i);

            } else {
                view.loadUrl(url);
                Log.d("URL", url);

            }
            return true;
        }
    }

    /**
     * Builds an ACTION_SEND intent for one recipient and an optional single cc; EXTRA_EMAIL and
     * EXTRA_CC take string arrays, so each address is wrapped, and a null cc leaves the cc extra
     * null.
     */
    public static Intent newEmailIntent(Context context, String email, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                email
        });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        intent.setType("message/rfc822");
        return intent;
    }
    // start showing the progressdialog
    private void showProgressDialog() {
        // Shows the spinner only while the activity is not finishing, so a page that starts during
        // shutdown does not open a dialog on a closing window.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
