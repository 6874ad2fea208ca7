package de.solsarel.svagautomobil.activity.accidentassist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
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
import de.solsarel.svagautomobil.persistence.entity.GreenCardAgencyData;
import de.solsarel.svagautomobil.utils.AgencyActions;
import de.solsarel.svagautomobil.utils.NetUtils;
import de.solsarel.svagautomobil.utils.StringUtils;
import de.solsarel.svagautomobil.utils.UtilityAsyncClasses;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activity allows the user to send green card agencies data to a third party.
 * <p/>
 * On 1st creation of this view the data of green card agencies is written into DB.<br/>
 * Following attempts read the data directly from DB.<br/>
 * With next attempt of reloading the activity further checks whether 24 hours have passed or not
 * since the data were downloaded and saved to DB. If 24 hours have passed - they are downloaded
 * again from the web service.<br/>
 * The data are saved as {@link GreenCardAgencyData}
 * 
 */
public class GreenCardAgenciesActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity";

	EntityWrapper entityWrapper;
	TextView greenCardAgencyDataLand, greenCardAgencyDataName, greenCardAgencyDataTelefon;
	private ProgressDialog progressDialog;
	Spinner greenCardAgenciesCountrySpinner;
	String countryCode = "";
	List<GreenCardAgencyData> greenCardAgenciesList = new ArrayList<GreenCardAgencyData>();
	List<String> countryCodeList;

	private static final long DAY = 86400000;
	private static final String WEB_SERVICE_URL = "http://agencies.example/apps/kfzapps/bgk.json";
	/**
	 * A {@link SharedPreferences} flag to indicate that the green agency data are not loaded from
	 * the web service, but from a local file.
	 */
	private static final String GREEN_CARD_AGENCY_CREATED_FROM_FILE = "green_agency_web_service_not_called";
	/**
	 * The {@link SharedPreferences} name of green agencies web service call
	 */
	private static final String GREEN_CARD_AGENCY_WEB_SERVICE_CALL_TIMESTAMP = "green_agency_web_service_call_timestamp";

	public GreenCardAgencyData greenCardAgencyData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.green_card_agency_layout);
		setCustomTitleBar();
		entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
		greenCardAgenciesCountrySpinner = (Spinner) findViewById(R.id.green_card_agenciesSpinner);
		greenCardAgencyDataLand = (TextView) findViewById(R.id.green_card_agencies_data_text_land);
		greenCardAgencyDataName = (TextView) findViewById(R.id.green_card_agencies_data_text_telefon);
		greenCardAgencyDataTelefon = (TextView) findViewById(R.id.green_card_agencies_data_text_mail);
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressDialog = ProgressDialog.show(GreenCardAgenciesActivity.this,
				getString(R.string.progress_bar_title), getString(R.string.progress_bar_text), true);
		new DatabaseInitializationThread().start();

		countryCodeList = new ArrayList<String>();
		countryCodeListAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, countryCodeList);
		greenCardAgenciesCountrySpinner.setAdapter(countryCodeListAdapter);
		CityLettersItemSelectedListener cityLettersSpinnerListener = new CityLettersItemSelectedListener();
		greenCardAgenciesCountrySpinner.setOnItemSelectedListener(cityLettersSpinnerListener);
	}

	/**
	 * Asynchronous initialization of the green card agencies related items. Once the work is done,
	 * the UI controls are rendered. This prevents blocking of the UI thread and allows instant
	 * rendering. <br>
	 * The Progress Dialog is shown until the initialization is done.
	 */
	private class DatabaseInitializationThread extends Thread {

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();

				SharedPreferences.Editor greenCardAgencySharedPrefs = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE).edit();
				if (!isLoadedFromFile()) {
					greenCardAgencySharedPrefs.putBoolean(GREEN_CARD_AGENCY_CREATED_FROM_FILE, true);
				}
				// Save the date when the green agencies were loaded
				if (msg.what == 1) {
					greenCardAgencySharedPrefs.putLong(GREEN_CARD_AGENCY_WEB_SERVICE_CALL_TIMESTAMP, System.currentTimeMillis());
				}
				greenCardAgencySharedPrefs.commit();

				countryCodeList.clear();
				countryCodeList.addAll(createSpinnerOptionsFromDb());
				if (countryCodeListAdapter != null && !isFinishing()) {
					countryCodeListAdapter.notifyDataSetChanged();
				}
			}
		};

		public void run() {
			handler.sendEmptyMessage(createListOfAgencies() ? 1 : 0);
		}
	}

	ArrayAdapter<String> countryCodeListAdapter;

	/**
	 * Delete all green card agencies
	 */
	private void deleteGreenCardAgenciesFromDb() {
		entityWrapper.deleteAll(GreenCardAgencyData.class);
	}

	private GreenCardAgencyData getGreenCardAgenciesForCountry(String countryCode) {
		List<GreenCardAgencyData> matchingAgencies = new ArrayList<GreenCardAgencyData>();
		List<GreenCardAgencyData> allAgencies = entityWrapper.listAll(GreenCardAgencyData.class);
		if (allAgencies != null) {
			for (GreenCardAgencyData agency : allAgencies) {
				if (agency.lkz != null && agency.lkz.equals(countryCode)) {
					matchingAgencies.add(agency);
				}
			}
		}
		greenCardAgenciesList = matchingAgencies;
		return greenCardAgenciesList.isEmpty() ? new GreenCardAgencyData() : greenCardAgenciesList.get(0);
	}

	/**
	 * Method with displays the agency data for the selected country
	 */
	private void setAgencyData(GreenCardAgencyData greenCardAgencyData) {
		greenCardAgencyDataLand.setText(greenCardAgencyData.land);
		greenCardAgencyDataName.setText(greenCardAgencyData.name);
		greenCardAgencyDataTelefon.setText(greenCardAgencyData.telefon);
	}

	private void makeEmailAndPhoneClickable() {
		Pattern telephonePattern = Pattern.compile(createPatternForTelephone(greenCardAgencyData.telefon));
		Linkify.addLinks(greenCardAgencyDataTelefon, telephonePattern, "tel:");
	}

	/**
	 * Creates a pattern matching the given telephone number literally.
	 */
	private String createPatternForTelephone(String telephone) {
		return Pattern.quote(telephone);
	}

	/**
	 * By iterating all items from DB create the possible values of the spinner.
	 * 
	 * @return the country codes of all stored agencies
	 */
	private List<String> createSpinnerOptionsFromDb() {
		Log.d(TAG, "Less than 1 day has passed. Load data from db...");
		List<GreenCardAgencyData> agencyDataList = entityWrapper.listAll(GreenCardAgencyData.class);
		List<String> spinnerOptions = new ArrayList<String>();
		if (agencyDataList != null) {
			for (GreenCardAgencyData agency : agencyDataList) {
				spinnerOptions.add(agency.lkz);
				Log.d(TAG, agency.name);
			}
		}
		return spinnerOptions;
	}

	/**
	 * By means of a simple JSON parser this method fill the database with the green card agencies
	 * informations
	 */
	private boolean createListOfAgencies() {
		SharedPreferences greenAgencySharedPrefs = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE);
		long greenAgencyWebServiceCalledLast = greenAgencySharedPrefs.getLong(GREEN_CARD_AGENCY_WEB_SERVICE_CALL_TIMESTAMP, 0);
		long expirationDate = greenAgencyWebServiceCalledLast + DAY;

		// Test whether one day has passed since the web service was called
		if (System.currentTimeMillis() - expirationDate > 0) {
			// Load data from the local file the first time, afterwards from the web service
			if (!isLoadedFromFile()) {
				Log.d(TAG, "Load from file...");
				createFromFile();
				return true;
			} else {
				Log.d(TAG, "Load from server...");
				String jsonString = connect(WEB_SERVICE_URL);
				boolean loaded = false;
				if (jsonString != null && jsonString.length() != 0) {
					loaded = createFromJson(jsonString);
				}
				Log.d(TAG, getGreenCardAgenciesForCountry("D").name);
				return loaded;
			}
		}
		return false;
	}

	/**
	 * The flag indicating whether the data are loaded from file or from web service
	 * 
	 * @return <code>true</code> if {@link #GREEN_CARD_AGENCY_CREATED_FROM_FILE} is set to true
	 *         <code>false</code>otherwise
	 */
	private boolean isLoadedFromFile() {
		return getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE).getBoolean(GREEN_CARD_AGENCY_CREATED_FROM_FILE,
				false);
	}

	private String jsonResponseString;

	/**
	 * Given an url establish a connection to the webservice.
	 * 
	 * @param url
	 *            the url of the web service
	 * @return the json response as String the server returned
	 */
	public String connect(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		String responseString = null;
		// Execute the GET call and obtain the response
		HttpResponse getResponse;
		try {
			getResponse = httpclient.execute(httpget);
			Log.d(TAG, getResponse.getStatusLine().toString());
			HttpEntity responseEntity = getResponse.getEntity();
			if (responseEntity != null) {
				InputStream inputStream = responseEntity.getContent();
				responseString = StringUtils.convertStreamToString(inputStream, "iso-8859-1");
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.claim_info_data_could_not_be_retrived), Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
		return responseString;
	}

	/**
	 * Given a JSON response string create an Entity Object of type {@link GreenCardAgencyData}
	 * 
	 * @param jsonResponseString
	 * 			the JSON string contained as part of the response from the web service
	 */
	private boolean createFromJson(String jsonResponseString) {
		List<GreenCardAgencyData> agencies = new ArrayList<GreenCardAgencyData>();
		try {
			// Create a JSON Array from the response
			JSONArray jsonArray = new JSONArray(jsonResponseString);
			for (int i = 0; i < jsonArray.length(); i++) {
				GreenCardAgencyData greenCardAgencyData = new GreenCardAgencyData();
				JSONObject greenCardAgencyJsonElem = jsonArray.getJSONObject(i);
				greenCardAgencyData.lkz = greenCardAgencyJsonElem.getString("LKZ");
				greenCardAgencyData.land = greenCardAgencyJsonElem.getString("Land");
				greenCardAgencyData.name = greenCardAgencyJsonElem.getString("Name");
				greenCardAgencyData.telefon = greenCardAgencyJsonElem.getString("Telefon");
				Log.d(TAG, "Before saving to DB:  " + greenCardAgencyData.name);
				agencies.add(greenCardAgencyData);
			}
		} catch (JSONException e) {
			// The stored agencies stay until a whole list has been read.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.claim_info_data_could_not_be_retrived), Toast.LENGTH_SHORT)
							.show();
				}
			});
			return false;
		}
		deleteGreenCardAgenciesFromDb();
		for (GreenCardAgencyData agency : agencies) {
			entityWrapper.saveOrUpdate(agency);
		}
		return true;
	}

	/**
	 * Given a {@link String} representation of the content of the JSON file holding the green card
	 * agency data create the entity object of type {@link GreenCardAgencyData}
	 */
	private void createFromFile() {
		deleteGreenCardAgenciesFromDb();
		try {
			// Create a JSON Array from the file
			JSONArray jsonArray = new JSONArray(StringUtils.convertStreamToString(
					getResources().openRawResource(R.raw.green_card_agencies), "iso-8859-1"));
			for (int i = 0; i < jsonArray.length(); i++) {
				GreenCardAgencyData greenCardAgencyData = new GreenCardAgencyData();
				JSONObject greenCardAgencyJsonElem = jsonArray.getJSONObject(i);
				greenCardAgencyData.lkz = greenCardAgencyJsonElem.getString("LKZ");
				greenCardAgencyData.land = greenCardAgencyJsonElem.getString("Land");
				greenCardAgencyData.name = greenCardAgencyJsonElem.getString("Name");
				greenCardAgencyData.telefon = greenCardAgencyJsonElem.getString("Telefon");
				Log.d(TAG, greenCardAgencyData.name);
				entityWrapper.saveOrUpdate(greenCardAgencyData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This dialog asks the user about what kind of data should be send. <br>
	 * It also allows the user to cancel the progress.<br>
	 * Corresponding operations are implemented in {@link SendDialogButtonClickListener}
	 * 
	 * @return the created Dialog
	 */
	public Dialog createPreSendAgencyDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(R.layout.send_agency_data_dialog, null);
		Button cancelButton = (Button) layout.findViewById(R.id.send_agency_data_cancel_button);
		Button sendEmailButton = (Button) layout.findViewById(R.id.send_agency_data_send_email);
		Button sendSMSButton = (Button) layout.findViewById(R.id.send_agency_data_send_sms);
		Button saveVCardButton = (Button) layout.findViewById(R.id.send_agency_data_save_vcard);
		builder.setView(layout);
		AlertDialog dialog = builder.create();
		SendDialogButtonClickListener clickListener = new SendDialogButtonClickListener(dialog);
		cancelButton.setOnClickListener(clickListener);
		sendEmailButton.setOnClickListener(clickListener);
		sendSMSButton.setOnClickListener(clickListener);
		saveVCardButton.setOnClickListener(clickListener);
		return dialog;
	}

	class SendDialogButtonClickListener implements View.OnClickListener {

		Dialog dialog;

		public SendDialogButtonClickListener(final Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			UtilityAsyncClasses utilityAsyncClasses = new UtilityAsyncClasses();
			dialog.dismiss();

			switch (v.getId()) {
			case R.id.send_agency_data_send_sms:
				utilityAsyncClasses.new GreenCardAgenciesDataAsyncTask(greenCardAgencyData,
						AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_SMS, GreenCardAgenciesActivity.this).execute();
				break;

			case R.id.send_agency_data_send_email:
				// If a connection to the network exists - send the data by email
				if (NetUtils.isOnline(getApplicationContext())) {
					utilityAsyncClasses.new GreenCardAgenciesDataAsyncTask(greenCardAgencyData,
							AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_EMAIL, GreenCardAgenciesActivity.this).execute();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.claim_info_data_email_error),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.send_agency_data_save_vcard:
				utilityAsyncClasses.new GreenCardAgenciesDataAsyncTask(greenCardAgencyData,
						AgencyActions.ACTION_SAVE_FOREIGN_AGENCY_USING_V_CARD, GreenCardAgenciesActivity.this).execute();
			}
		}
	}

	/**
	 * Listener which reacts to the spinner selection
	 */
	class CityLettersItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (pos > -1) {
				greenCardAgencyData = getGreenCardAgenciesForCountry(countryCodeList.get(pos));
				setAgencyData(greenCardAgencyData);
				makeEmailAndPhoneClickable();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static final int SEND_DATA_DIALOG = 1;

	public void onClick(View view) {
		if (view.getId() == R.id.green_card_agencies_data_open_dialog) {
			showDialog(SEND_DATA_DIALOG);
		}
	}

	protected Dialog onCreateDialog(int id) {
		if (id != SEND_DATA_DIALOG) {
			return null;
		} else {
			return createPreSendAgencyDataDialog();
		}
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.claim_info_green_card_agency_title);
	}
}
