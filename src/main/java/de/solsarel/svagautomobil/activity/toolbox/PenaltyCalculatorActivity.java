package de.solsarel.svagautomobil.activity.toolbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

/**
 * Activity for Webpage view, used to view the Penalty Calculator.
 *
 */
public class PenaltyCalculatorActivity extends BaseActivity {

    // The Webview
    private WebView webView;
    // Progress Dialog
    private ProgressDialog progressDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call super on create and set the content view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content_page);
        setCustomTitleBar();
        webView = (WebView) findViewById(R.id.webView);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_bar_text));
        // Not cancelable, so the back key cannot dismiss the spinner. It is dismissed only when a
        // page finishes loading or the activity stops.
        progressDialog.setCancelable(false);
    }

    /*
        * (non-Javadoc)
        *
        * @see android.app.Activity#onStart()
        */
    @Override
    protected void onStart() {
        super.onStart();
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set up in onStart, so each return to the foreground attaches a new client;
        // the calculator page loads on the first start only, so a return keeps what was typed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // dismiss() keeps the dialog instance, so the next onPageStarted can show it again.
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error. The alert only informs the
                // user; its button does not resume loading.
                handler.cancel();
                AlertDialog.Builder dialog = new AlertDialog.Builder(PenaltyCalculatorActivity.this);
                dialog.setMessage(R.string.notification_error_ssl_cert_invalid);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
        // Call the webView with the URL of the penalty calculator
        String url = getString(R.string.penalty_calculator_url);
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    /*
        * (non-Javadoc)
        *
        * @see android.app.Activity#onStop()
        */
    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the spinner window is not left over the activity while it is in the
        // background.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getCustomTitleBarText() {
        return getString(R.string.penalty_calculator_title);
    }
}
