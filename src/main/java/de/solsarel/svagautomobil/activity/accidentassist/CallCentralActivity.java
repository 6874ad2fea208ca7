/*
 * Builds a prefilled web form URL from the first stored MasterData record and shows it in an
 * in-app WebView. onCreate wires the view, the persistence wrapper and a spinner dialog; onStart
 * reloads the record, installs the WebView client and loads the URL that prepareUrl builds. The
 * client shows the spinner while a page loads, keeps links inside the WebView and cancels pages
 * with certificate errors. parseZipAndCity splits the single stored city field into postcode and
 * place name.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.MasterData;

import java.util.List;

public class CallCentralActivity extends BaseActivity{
	
	/**
	 * Each asterisk-wrapped placeholder occurs once and is swapped for a value by prepareUrl;
	 * rb_Injured is always set to "Ja" and the e-mail field is always left empty.
	 */
	private final String centralCallUrl = "https://www.gdv-dl.de/index.php?id=175&rb_Injured=*RB_INJURED*&txt_Injured_Name=*INJURED_NAME*&txt_Injured_Street=*INJURED_STREET*&txt_Injured_Zip_Code_City=*INJURED_ZIP*&txt_Injured_City=*INJURED_CITY*&txt_Injured_Telephone_No=*INJURED_PHONE*&txt_Injured_E_Mail=*INJURED_EMAIL*";
	private static final String RB_INJURED = "*RB_INJURED*";
	private static final String INJURED_NAME = "*INJURED_NAME*";
	private static final String INJURED_STREET = "*INJURED_STREET*";
	private static final String INJURED_ZIP = "*INJURED_ZIP*";
	private static final String INJURED_PHONE = "*INJURED_PHONE*";
	private static final String INJURED_CITY = "*INJURED_CITY*";
	private static final String INJURED_EMAIL = "*INJURED_EMAIL*";
	
	/**
	 * Set in onStart to the first stored record, or to a blank new MasterData when none exists.
	 */
	private MasterData masterData;
	private WebView webView;
	private EntityWrapper entityWrapper;
	private ProgressDialog progressDialog;
	
	/**
	 * Selectors for parseZipAndCity.
	 */
	private static final int CITY = 1;
	/**
	 * Any type other than CITY or ZIP makes parseZipAndCity return an empty string.
	 */
	private static final int ZIP = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcentral_page);
		
		setCustomTitleBar();
		
		// The application object must be a PersistenceApplicationContext, or this cast throws
		// ClassCastException.
		entityWrapper = ((PersistenceApplicationContext)getApplicationContext()).getEntityWrapper();
		
		webView = (WebView) findViewById(R.id.web_content_view);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.progress_bar_text));
		// The user cannot close the spinner while a page loads; onPageFinished closes it.
		progressDialog.setCancelable(false);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate means edits made elsewhere are picked up each time
		// the activity comes back, and the URL is rebuilt and reloaded.
		List<MasterData> masterDataList = entityWrapper.listAll(MasterData.class);
		if(masterDataList != null && masterDataList.size() > 0){
			masterData = masterDataList.get(0);
		} else {
			masterData = new MasterData();
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    webView.setWebViewClient(new WebViewClient() {
	    	
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		super.onPageStarted(view, url, favicon);
	    		progressDialog.show();
	    	}
	    	
	    	public void onPageFinished(WebView view, String url) {
	    		progressDialog.dismiss();
	    	}
	    	
	        // Loading the link here keeps navigation inside this WebView, and returning true tells
	        // it the load is already handled.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	               view.loadUrl(url);
	               return true;
	        }
	        
	        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
	        	
	        	// Any certificate error aborts the load; the dialog only informs, and OK just
	        	// closes it.
	        	handler.cancel();
	        	
	        	AlertDialog.Builder builder = new AlertDialog.Builder(CallCentralActivity.this);
	        	
	        	builder.setMessage(R.string.notification_error_ssl_cert_invalid);
	        	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	        	AlertDialog dialog = builder.create();
	        	dialog.show();
	        	
	           }
	        
	    });
		// The client is set first, so loading this first page already shows the spinner.
		webView.loadUrl(prepareUrl());
	}
	
	private String prepareUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(centralCallUrl);
		// Positions are looked up again for each placeholder because earlier replacements change
		// the string length. Values go in URL-encoded.
		sb.replace(sb.indexOf(RB_INJURED), sb.indexOf(RB_INJURED)+RB_INJURED.length(), "Ja");
		sb.replace(sb.indexOf(INJURED_NAME), sb.indexOf(INJURED_NAME)+INJURED_NAME.length(), Uri.encode(masterData.firstName+" "+masterData.lastName));
		sb.replace(sb.indexOf(INJURED_STREET), sb.indexOf(INJURED_STREET)+INJURED_STREET.length(), Uri.encode(masterData.street));
		// The postcode is not URL-encoded because parseZipAndCity leaves only digits.
		sb.replace(sb.indexOf(INJURED_ZIP), sb.indexOf(INJURED_ZIP)+INJURED_ZIP.length(), parseZipAndCity(ZIP, masterData.city));
		sb.replace(sb.indexOf(INJURED_PHONE), sb.indexOf(INJURED_PHONE)+INJURED_PHONE.length(), Uri.encode(masterData.telephone));
		sb.replace(sb.indexOf(INJURED_CITY), sb.indexOf(INJURED_CITY)+INJURED_CITY.length(), Uri.encode(parseZipAndCity(CITY, masterData.city)));
		sb.replace(sb.indexOf(INJURED_EMAIL), sb.indexOf(INJURED_EMAIL)+INJURED_EMAIL.length(), "");
		
		return sb.toString();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hiding keeps the dialog for reuse when the activity restarts and reloads the page;
		// onDestroy dismisses it for good.
		if(progressDialog.isShowing()){
			progressDialog.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.central_call_title);
	}
	
	/**
	 * Splits a combined field such as "12345 Berlin": CITY strips all digits and trims to
	 * "Berlin", ZIP keeps only the digits "12345". An empty string gives an empty result.
	 */
	private String parseZipAndCity(int type, String string){
		if(!string.equals("")){
			switch (type) {
			case CITY:
				return string.replaceAll("\\d", "").trim();
			case ZIP:	
				// "\\D+" already removes every run of non-digits, so "D-12345 Berlin" also becomes
				// "12345".
				return string.replaceAll("\\D+|\\s", "").trim();
			}
		}
		return "";
		
	}
	
}
