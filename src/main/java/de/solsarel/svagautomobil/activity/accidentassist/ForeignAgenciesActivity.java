/*
 * Shows one foreign agency for the country chosen in a spinner, using ForeignAgenciesData rows
 * stored through the EntityWrapper. On each start a background thread checks a flag and a
 * timestamp in shared preferences. From these it rebuilds the rows from a bundled JSON resource,
 * rebuilds them from a web service, or leaves them alone. A Handler on the main thread receives
 * the result, dismisses the progress dialog, updates the preferences and refills the spinner.
 * Picking a country shows the first matching row and links its phone and mail, and a managed
 * dialog then sends or saves that agency through asynchronous tasks.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.ForeignAgenciesData;
import de.solsarel.svagautomobil.utils.AgencyActions;
import de.solsarel.svagautomobil.utils.NetUtils;
import de.solsarel.svagautomobil.utils.StringUtils;
import de.solsarel.svagautomobil.utils.UtilityAsyncClasses;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains foreign agencies accessible from the main aid page
 * 
 */
public class ForeignAgenciesActivity extends BaseActivity implements View.OnClickListener {

	private static final String WEB_SERVICE_URL = "http://www.vendor-online.example/apps/kfzapps/agencies.json";

	/**
	 * Preference key for a flag that the handler sets after the first load attempt; while it is
	 * false, data come from the raw file instead of the web service.
	 */
	private static final String FOREIGN_AGENCY_CREATED_FROM_FILE = "agency_web_service_not_called";

	/**
	 * Preference key for the millisecond time of the last load that reported success; the default
	 * of 0 makes the data count as expired.
	 */
	private static final String FOREIGN_AGENCY_CREATED_FROM_FILE_TIMESTAMP = "agency_web_service_call_timestamp";

	/**
	 * Equals 86,400,000 milliseconds; the int product fits before it widens to long.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	Spinner agenciesCountrySpinner;

	EntityWrapper entityWrapper;

	List<String> countryList;

	String country = "";

	List<ForeignAgenciesData> foreignAgenciesList = new ArrayList<ForeignAgenciesData>();

	/**
	 * The agency currently shown. The send dialog is created only once, but its listener reads
	 * this field at click time, so it always acts on the latest selection.
	 */
	public ForeignAgenciesData foreighAgenciesData = null;

	TextView agencyDataName, agencyDataMail, agencyDataTelefon;

	ArrayAdapter<String> countryListAdapter;

	private ProgressDialog progressDialog;

	/**
	 * Id passed to showDialog; onCreateDialog builds the dialog on the first call, and later calls
	 * reuse it.
	 */
	static final int SEND_DATA_DIALOG = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agencies_layout);
		setCustomTitleBar();

		PersistenceApplicationContext applicationContext = (PersistenceApplicationContext) getApplicationContext();
		entityWrapper = applicationContext.getEntityWrapper();

		agenciesCountrySpinner = (Spinner) findViewById(R.id.agenciesSpinner);

		agencyDataName = (TextView) findViewById(R.id.agencies_data_text_name);
		agencyDataTelefon = (TextView) findViewById(R.id.agencies_data_text_telefon);
		agencyDataMail = (TextView) findViewById(R.id.agencies_data_text_mail);
	}

	protected void onStart() {
		super.onStart();

		// Show the progress bar.
		progressDialog = ProgressDialog.show(ForeignAgenciesActivity.this, getString(R.string.progress_bar_title), getString(
				R.string.progress_bar_text), true);

		// Call the thread which initializes the agencies.
		DatabaseInitializationThread databaseInitThread = new DatabaseInitializationThread();
		// The thread object, and with it its Handler, is created here on the main thread, so
		// handleMessage runs on the main thread. The posted message can't be handled before
		// onStart returns, so countryList and the adapter below already exist when it is.
		databaseInitThread.start();

		countryList = new ArrayList<String>();
		// The adapter wraps this exact list object; the handler changes it in place and then
		// notifies, so the field must not be reassigned after this point.
		countryListAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, countryList);
		agenciesCountrySpinner.setAdapter(countryListAdapter);
		CityLettersItemSelectedListener cityLettersItemListener = new CityLettersItemSelectedListener();
		agenciesCountrySpinner.setOnItemSelectedListener(cityLettersItemListener);

	}

	/**
	 * Runs createListOfAgencies off the main thread and posts what=1 if it returned true,
	 * otherwise what=0.
	 */
	private class DatabaseInitializationThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(createListOfAgencies() ? 1 : 0);
		}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The progress dialog is closed only here, so it stays up for the whole load,
				// including any network call.
				progressDialog.dismiss();
				// The first time this runs, we want to store that it ran
				// successfully, and the timestamp when the data were last loaded.
				SharedPreferences preference = getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				// The flag is set after the first run whatever the result, so only that first load
				// reads the raw file.
				if (preference.getBoolean(FOREIGN_AGENCY_CREATED_FROM_FILE, false) == false) {
					editor.putBoolean(FOREIGN_AGENCY_CREATED_FROM_FILE, true);
				}
				// The timestamp moves only on success. After a failed web call it keeps its old
				// value, so the next start finds the data still expired and tries again.
				if (msg.what == 1) {
					editor.putLong(FOREIGN_AGENCY_CREATED_FROM_FILE_TIMESTAMP, System.currentTimeMillis());
				}
				editor.commit();

				countryList.clear();
				// The list is rebuilt from the database even when nothing was reloaded, since rows
				// from earlier runs are still stored.
				countryList.addAll(createSpinnerOptionsFromDb());
				if (countryListAdapter != null && !isFinishing()) {
					countryListAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	class CityLettersItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (pos > -1) {
				country = countryList.get(pos);
				// The order matters: getAgenciesForCountry sets foreighAgenciesData, which
				// makeEmailAndPhoneClickable then reads.
				getAgenciesForCountry();
				makeEmailAndPhoneClickable();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SEND_DATA_DIALOG:
			dialog = createPreSendAgencyDataDialog();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.claim_info_foreign_agency_title);
	}

	/**
	 * Loads every row and filters in memory by land. When one country has several agencies, the
	 * spinner lists that country once per row, and each of those entries shows the same first
	 * match.
	 */
	private void getAgenciesForCountry() {
		List<ForeignAgenciesData> allAgencies = entityWrapper.listAll(ForeignAgenciesData.class);
		foreignAgenciesList = new ArrayList<ForeignAgenciesData>();
		if (allAgencies != null) {
			for (ForeignAgenciesData data : allAgencies) {
				if (country.equals(data.land)) {
					foreignAgenciesList.add(data);
				}
			}
		}
		foreighAgenciesData = foreignAgenciesList.get(0);
		setAgencyData(foreighAgenciesData);
	}

	private void makeEmailAndPhoneClickable() {
		// The phone number is matched literally, it may contain characters like '+' or '('
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(foreighAgenciesData.telefon));
		// Only the exact stored phone text is linked, with a tel: scheme; mail addresses use
		// Linkify's built-in matcher.
		Linkify.addLinks(agencyDataTelefon, pattern, "tel:");
		Linkify.addLinks(agencyDataMail, Linkify.EMAIL_ADDRESSES);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agencies_data_open_dialog:
			showDialog(SEND_DATA_DIALOG);
			break;
		}
	}

	private void setAgencyData(ForeignAgenciesData foreignAgenciesData) {
		agencyDataName.setText(foreignAgenciesData.name);
		agencyDataTelefon.setText(foreignAgenciesData.telefon);
		agencyDataMail.setText(foreignAgenciesData.email);
	}

	/**
	 * Adds one option per stored row in listAll order, keeping duplicates; a null result from
	 * listAll gives an empty list.
	 */
	private List<String> createSpinnerOptionsFromDb() {
		List<ForeignAgenciesData> foreignAgList;
		List<String> foreignAgListOptions;
		foreignAgList = entityWrapper.listAll(ForeignAgenciesData.class);
		foreignAgListOptions = new ArrayList<String>();
		if (foreignAgList != null) {
			for (ForeignAgenciesData data : foreignAgList) {
				foreignAgListOptions.add(data.land);
			}
		}
		return foreignAgListOptions;
	}

	private boolean createListOfAgencies() {
		// The end result of this logic should be that any database done before
		// 24 hours from now should be wiped out, and replaced with a new. This
		// database should be created from a web service when possible, otherwise
		// from a file stored in the raw dir. When the database was created will
		// be stored in the build in shared preferences storage.
		SharedPreferences preference = getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		long t = preference.getLong(FOREIGN_AGENCY_CREATED_FROM_FILE_TIMESTAMP, 0);
		// age is positive once more than DAY has passed since the timestamp. For example, data
		// loaded 25 hours ago give an age of 1 hour, so they reload; data loaded 23 hours ago give
		// −1 hour, so the method returns false and keeps the rows.
		long age = System.currentTimeMillis() - (t + DAY);
		if (age > 0) {
			if (getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE).getBoolean(FOREIGN_AGENCY_CREATED_FROM_FILE, false) == false) {
				// This method is called in all cases if we have never
				// accessed the web service.
				createFromFile();
				// Reports success without checking whether the file parsed, so the handler still
				// stamps the current time.
				return true;
			} else {
				// If we have accessed the web service we are only in this part
				// of the code when the data has expired
				String result = connect(WEB_SERVICE_URL);
				if (result == null || result.length() == 0) {
					// If the webservice is offline we don't want to delete any current
					// data, so we return.
					return false;
				} else {
					return createFromJson(result);
				}
			}
		} 
		return false;
	}

	/**
	 * Parses the whole array into memory first and only then deletes and saves. If getString
	 * throws JSONException for a missing key or bad syntax, the stored rows stay unchanged.
	 */
	private boolean createFromJson(String jsonString) {
		List<ForeignAgenciesData> agencies = new ArrayList<ForeignAgenciesData>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				ForeignAgenciesData foreignAgenciesData = new ForeignAgenciesData();
				JSONObject entry = jsonArray.getJSONObject(i);
				foreignAgenciesData.land = entry.getString("Land");
				foreignAgenciesData.name = entry.getString("Name");
				foreignAgenciesData.telefon = entry.getString("Telefon");
				foreignAgenciesData.email = entry.getString("Mail");
				agencies.add(foreignAgenciesData);
			}
		} catch (JSONException e) {
			// The stored agencies stay until a whole list has been read.
			e.printStackTrace();
			return false;
		}
		deleteForegnAgenciesDataFromDb();
		for (ForeignAgenciesData agency : agencies) {
			entityWrapper.saveOrUpdate(agency);
		}
		return true;
	}

	private void createFromFile() {
		// Unlike createFromJson, this deletes the old rows first and then saves each entry as soon
		// as it is parsed.
		deleteForegnAgenciesDataFromDb();
		JSONArray jsonArray;
		try {		
			// The raw resource is decoded as ISO-8859-1, the same charset connect uses for the web
			// response.
			String jsonString = StringUtils.convertStreamToString(getResources().openRawResource(R.raw.agencies),"iso-8859-1");
			jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				ForeignAgenciesData foreignAgenciesData = new ForeignAgenciesData();
				JSONObject entry = jsonArray.getJSONObject(i);
				foreignAgenciesData.land = entry.getString("Land");
				foreignAgenciesData.name = entry.getString("Name");
				foreignAgenciesData.telefon = entry.getString("Telefon");
				foreignAgenciesData.email = entry.getString("Mail");
				entityWrapper.saveOrUpdate(foreignAgenciesData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void deleteForegnAgenciesDataFromDb() {
		entityWrapper.deleteAll(ForeignAgenciesData.class);
	}

	/**
	 * When this method is called, a connection to the json web service gets
	 * opened and if successful a String with the json data is returned
	 * 
	 * @param url
	 *            The url
	 * @return A String containing the answer in json format. Otherwise null.
	 */
	public String connect(String url) {
		// Stays null when the request throws or the response has no entity; createListOfAgencies
		// treats null and empty alike.
		String jsonString = null;
		HttpClient httpclient = new DefaultHttpClient();
		final HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(get);
			// The status line is only logged, so the caller judges the result only by whether a
			// body came back.
			Log.i("STATUS_LINE", response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				jsonString = StringUtils.convertStreamToString(instream,"iso-8859-1");
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// connect runs on the background thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							getString(R.string.claim_info_data_could_not_be_retrived), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return jsonString;
	}

	public Dialog createPreSendAgencyDataDialog() {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		Context mContext = this;
		LayoutInflater inflater = getLayoutInflater();

		// Inflated with no parent; the AlertDialog built below becomes its container through
		// setView.
		View layout = inflater.inflate(R.layout.send_agency_data_dialog, null);

		builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		alertDialog = builder.create();

		Button cancelBtn = (Button) layout.findViewById(R.id.send_agency_data_cancel_button);
		Button sendEmailBtn = (Button) layout.findViewById(R.id.send_agency_data_send_email);
		Button sendSMSBtn = (Button) layout.findViewById(R.id.send_agency_data_send_sms);
		Button saveVcardBtn = (Button) layout.findViewById(R.id.send_agency_data_save_vcard);

		// One listener serves all four buttons and holds the dialog so that it can dismiss it.
		SendDialogButtonClickListener sendDialogButtonClickListener = new SendDialogButtonClickListener(alertDialog);

		cancelBtn.setOnClickListener(sendDialogButtonClickListener);
		sendEmailBtn.setOnClickListener(sendDialogButtonClickListener);
		sendSMSBtn.setOnClickListener(sendDialogButtonClickListener);
		saveVcardBtn.setOnClickListener(sendDialogButtonClickListener);

		return alertDialog;
	}

	class SendDialogButtonClickListener implements View.OnClickListener {
		Dialog dialog;

		public SendDialogButtonClickListener(Dialog dialog) {
			super();
			this.dialog = dialog;
		}

		public void onClick(View v) {

			UtilityAsyncClasses utilityAsync = new UtilityAsyncClasses();
			// The dialog is dismissed for every button, cancel included, before the action is
			// dispatched.
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.send_agency_data_cancel_button:
				// Cancel button clicked, dialog gets closed
				break;
			case R.id.send_agency_data_send_email:
				// Only email is gated on NetUtils.isOnline; the SMS and vCard tasks start without
				// a connectivity check.
				if (NetUtils.isOnline(getApplicationContext())) {
					utilityAsync.new ForeignAgencyDataAsyncTask(foreighAgenciesData, AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_EMAIL, ForeignAgenciesActivity.this).execute();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.claim_info_data_email_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.send_agency_data_send_sms:
				utilityAsync.new ForeignAgencyDataAsyncTask(foreighAgenciesData, AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_SMS, ForeignAgenciesActivity.this).execute();
				break;
			case R.id.send_agency_data_save_vcard:
				utilityAsync.new ForeignAgencyDataAsyncTask(foreighAgenciesData, AgencyActions.ACTION_SAVE_FOREIGN_AGENCY_USING_V_CARD, ForeignAgenciesActivity.this).execute();
				break;
			default:
				break;
			}
		}
	}
}
