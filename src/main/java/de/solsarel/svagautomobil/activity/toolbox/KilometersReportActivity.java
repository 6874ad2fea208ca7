/*
 * Shows the kilometre report web form in a WebView with JavaScript enabled. A spinner dialog
 * prepared in onCreate is shown by the WebViewClient at each page start and hidden at each page
 * finish, and onStop hides it if still open. onStart reads the first stored ClaimData, or a new
 * empty one when none is stored, and loads the form URL from resources only while the WebView
 * holds no page, so returning to the activity keeps the current page. Back steps through the
 * WebView's history before closing the activity.
 */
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

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;

import java.util.ArrayList;
import java.util.List;

/**
 * Zeigt das Webformular zur Kilometermeldung an.
 */
public class KilometersReportActivity extends BaseActivity {
	private EntityWrapper entityWrapper;
	private List<ClaimData> claimDataList = new ArrayList<ClaimData>();
	private ClaimData claimData;
	private WebView webView;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content_page);
		
		setCustomTitleBar();
		
		// Entitywrapper für DB-Zugriff
        entityWrapper = ((PersistenceApplicationContext)getApplicationContext()).getEntityWrapper();
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_bar_text));
        // Not cancelable, so the back key cannot close the dialog while a page loads; only
        // onPageFinished or onStop do.
        progressDialog.setCancelable(false);
		
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read again on every onStart, so data stored elsewhere in the meantime is picked up.
		claimDataList = entityWrapper.listAll(ClaimData.class);

		// When listAll returns null, claimData keeps its previous value, which is null before the
		// first successful read.
		if(claimDataList != null){
			if(claimDataList.size() > 0)
				claimData = claimDataList.get(0);
			else
				claimData = new ClaimData();
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links inside the form load in this WebView rather than being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Both buttons cancel the request, so a page with an invalid certificate is never
				// shown; the dialog only tells the user why.
				AlertDialog.Builder alert = new AlertDialog.Builder(KilometersReportActivity.this);
				
				alert.setMessage(R.string.notification_error_ssl_cert_invalid);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				alert.create().show();
			}
		});

		String url = getString(R.string.kilometers_report_url);

		// getUrl is null only before the first load, so later onStart calls keep the loaded page
		// and its history.
		if(webView.getUrl() == null)
			webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The dialog is attached to this activity's window, so it is closed when the activity
		// leaves the screen during a load.
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	private void fillFormWithData(){
		if(claimData != null){
			webView.loadUrl("javascript:  document.getElementById('vorname').value='"+ claimData.firstName +"';");
			webView.loadUrl("javascript:  document.getElementById('nachname').value='"+ claimData.lastName +"';");
			webView.loadUrl("javascript:  document.getElementById('strasse_nr').value='"+ claimData.street +"';");
			webView.loadUrl("javascript:  document.getElementById('kennzeichen').value='"+ claimData.licensePlateNumber +"';");

			String[] cityData = claimData.city.split(" ");
			
			if(cityData.length > 1){
				webView.loadUrl("javascript:  document.getElementById('plz').value='"+ cityData[0] +"';");
				String city = "";
				
				for(int i = 1; i <= cityData.length-1; i++){
					if(i == cityData.length-1){
						city += cityData[i];
					}else{
						city += cityData[i]+ " ";
					}
				}
				webView.loadUrl("javascript:  document.getElementById('wohnort').value='"+ city +"';");
			}else
				webView.loadUrl("javascript:  document.getElementById('plz').value='"+ claimData.city +"';");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Walks back through pages visited inside the form before leaving the activity.
		if(webView.canGoBack() == true)
			webView.goBack();
		else
			finish();
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.kilometers_report_title);
	}
}
