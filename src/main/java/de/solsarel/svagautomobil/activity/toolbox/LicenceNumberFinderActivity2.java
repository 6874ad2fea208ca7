/*
 * Lets the user pick a licence-plate code from a spinner and shows the matching city, keeping the
 * CityLetters table filled from a JSON web service. Each onStart shows a progress dialog and
 * starts DatabaseInitializationThread, which downloads the list at most once per day and, when the
 * first run's download fails, fills the table from a bundled raw file. The thread then posts to
 * handler on the main thread, which dismisses the dialog, records the first run and, after a
 * stored download, its time in shared preferences, then refills the spinner's list from the
 * database.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.CityLetters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class LicenceNumberFinderActivity2 extends BaseActivity {
	
	private static final String WEB_SERVICE_URL = "http://data.example/apps/kfzapps/KFZ-KZ.json";
	/**
	 * Preference key for the time of the last stored download, in milliseconds since the epoch.
	 */
	private static final String WEB_SERVICE_CALL_TIMESTAMP = "web_service_call_timestamp";
	/**
	 * Preference key for a flag that stays true until the first background run has finished,
	 * whatever its outcome.
	 */
	private static final String WEB_SERVICE_NOT_CALLED = "web_service_not_called";
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in int before widening to long.
	 */
	private static final long DAY = 1*24*60*60*1000;
	
	private EntityWrapper entityWrapper;
	protected List<CityLetters> cityLetters = new ArrayList<>();
	/**
	 * Backing list of the spinner adapter; handler refills this same instance so the adapter sees
	 * the new rows.
	 */
	protected List<String> licenceLetters;
	protected ArrayAdapter<String> licenseLettersAdapter;
	protected Spinner cityLettersSpinner;
	protected TextView cityText;
	private ProgressDialog progressDialog;
	
	/**
	 * Code currently selected in the spinner, compared against CityLetters.letters.
	 */
	private String letters = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_number_finder_page);
		setCustomTitleBar();

		entityWrapper = ((PersistenceApplicationContext)getApplicationContext()).getEntityWrapper();
		cityText = (TextView)findViewById(R.id.result_city_text);
		cityLettersSpinner = (Spinner)findViewById(R.id.cityLettersSpinner);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Shown on every onStart because the thread below also runs on every onStart; handler or
		// onStop closes it.
		progressDialog = ProgressDialog.show(this, this.getString(R.string.progress_bar_title),
				this.getString(R.string.progress_bar_text), true);
		DatabaseInitializationThread dbInitThread = new DatabaseInitializationThread();
		dbInitThread.start();
		
		// A fresh, empty list each start; the spinner stays empty until handler fills it.
		licenceLetters = new ArrayList<String>();
		
		licenseLettersAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, licenceLetters);
		cityLettersSpinner.setAdapter(licenseLettersAdapter);
		
		CityLettersItemSelectedListener listener = new CityLettersItemSelectedListener();
		cityLettersSpinner.setOnItemSelectedListener(listener);
	}
	
	/**
	 * Scans every stored row and shows the city of the first one whose letters equal the selected
	 * code.
	 */
	private void getCityForLetters(){
		List<CityLetters> all = entityWrapper.listAll(CityLetters.class);
		List<CityLetters> data = new ArrayList<CityLetters>();
		if(all != null){
			for(CityLetters cl : all){
				if(letters.equals(cl.letters)){
					data.add(cl);
				}
			}
		}
		cityText.setText(data.get(0).city);
	}

	@Override
	protected void onStop() {
		super.onStop();

		progressDialog.dismiss();
		// A null adapter tells handler not to notify it once the activity has stopped.
		licenseLettersAdapter = null;
	}

	/**
	 * Runs on the background thread and returns true only when a fresh download was parsed and
	 * stored. With no stored timestamp the default 0 puts the next due time at 86,400,000 ms, long
	 * past, so the first run always fetches.
	 */
	private boolean createListOfCityLetters(){
		SharedPreferences prefs = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE);
		long lastTimeWebSrviceWasCalled = prefs.getLong(WEB_SERVICE_CALL_TIMESTAMP, 0);
		long nextTimeWebSrviceWillBeCalled = lastTimeWebSrviceWasCalled + DAY;

		long now = System.currentTimeMillis();

		// Positive once a day has passed: stored at t, now t+25h gives diff = 1 h and a new
		// download; at t+23h diff is negative and nothing is fetched.
		long diff = now - nextTimeWebSrviceWillBeCalled;

		if(diff > 0){
			String jsonString = connect(WEB_SERVICE_URL);

			// A null result, an empty body or unparseable JSON all count as failure; the bundled
			// file is used only while the first-run flag is set, so later failures keep the stored
			// rows.
			if(jsonString == null || jsonString.length() == 0 || !createFromJson(jsonString)){
				boolean wasWebServiceCalledForFirstTime = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE).getBoolean(WEB_SERVICE_NOT_CALLED, true);

				if(wasWebServiceCalledForFirstTime)
					createFromFile();
			}else
				return true;
		}
		return false;
	}

	/**
	 * Expects an array of objects each with string fields "KFZ-KZ" (the code) and "Ort" (the
	 * city); a missing field throws JSONException and rejects the whole array.
	 */
	private boolean createFromJson(String json) {
		List<CityLetters> read = new ArrayList<CityLetters>();
		try {
			JSONArray cities = new JSONArray(json);

			for(int i = 0; i < cities.length(); i++){
				CityLetters city = new CityLetters();
				JSONObject citiesJo = cities.getJSONObject(i);

				city.letters = citiesJo.getString("KFZ-KZ");
				city.city = citiesJo.getString("Ort");
				read.add(city);
			}
		} catch (JSONException e) {
			// The stored rows stay until a whole list has been read.
			e.printStackTrace();
			return false;
		}
		// Replaces the whole table only after every entry was read.
		entityWrapper.deleteAll(CityLetters.class);
		for(CityLetters city : read){
			entityWrapper.saveOrUpdate(city);
		}
		return true;
	}

	/**
	 * Each line of the raw resource holds the code and the city separated by ";"; rows are saved
	 * one by one and the reader is closed in finally even when reading fails.
	 */
	private void createFromFile(){
		InputStream is = getResources().openRawResource(R.raw.cities);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;

		try {
			while((line = reader.readLine()) != null){
				CityLetters city = new CityLetters();

				String[] cityData = line.split(";");
				city.city = cityData[1];
				city.letters = cityData[0];

				entityWrapper.saveOrUpdate(city);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Verbindet zum Webservice. Holt JSON array welcher Kennzeichen Obkürzungen und Ortsnamen enthält.
	 * 
	 * @param url URL des WebServices
	 * @return JSON Array
	 */
	public static String connect(String url) {
		// Any exception is printed and yields null, as does a response without an entity. The
		// status line is only logged, so whatever body arrives is returned for createFromJson to
		// judge.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		String text = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			Log.i("STATUS_LINE", response.getStatusLine().toString());

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				text = convertStreamToString(instream);
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 *  Konvertiert Inputstream zum String
	 * @param is <code>InputStream</code> jsonstring.
	 * @return <code>String</code> JsonArray als String.
	 */
	private static String convertStreamToString(InputStream is) {

		StringBuilder sb = new StringBuilder();
		try {
			// Decodes the body as ISO-8859-1 and appends a newline after each line, which the JSON
			// parser skips as whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
			String line;
			while ((line = reader.readLine()) != null){
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.license_finder_title);
	}
	
/////////////////////////////////////////////////////////////////////////////////////the listener
  	
  	class CityLettersItemSelectedListener implements AdapterView.OnItemSelectedListener{

  		@Override
  		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

  			// pos indexes licenceLetters, the list behind the adapter.
  			if(pos > -1){

  				letters = licenceLetters.get(pos);
  				getCityForLetters();
  			}
  		}

  		@Override
  		public void onNothingSelected(AdapterView<?> parent) {}
  	}
  	
  ////////////////////////////////////////////////////////////////////////////////////the database thread
  	private Handler handler = new Handler() {
  		
  		// The handler is created while the activity is constructed on the main thread, so this
  		// runs there and may touch views; msg.what is 1 after a stored download, otherwise 0.
  		@Override
  		public void handleMessage(Message msg) {
  			
  			progressDialog.dismiss();
  			
  			SharedPreferences prefs = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE);
  			SharedPreferences.Editor edit = prefs.edit();

  			boolean isRun = prefs.getBoolean(WEB_SERVICE_NOT_CALLED, true);

  			// Cleared after the first run of any outcome, so the bundled file is not considered
  			// again.
  			if(isRun)
  				edit.putBoolean(WEB_SERVICE_NOT_CALLED, false);

  			// Only a stored download starts the one-day wait; after a failure the next onStart
  			// tries again.
  			if(msg.what == 1)
  				edit.putLong(WEB_SERVICE_CALL_TIMESTAMP, System.currentTimeMillis());
  			edit.commit();
  			
  			// clear and addAll keep the adapter's list instance, which notifyDataSetChanged relies
  			// on.
  			licenceLetters.clear();
  			licenceLetters.addAll(createSpinnerOptionsFromDb());
  			
  			// After onStop the adapter is null, so a thread finishing later updates only the list.
  			if(licenseLettersAdapter != null && !isFinishing())
  				licenseLettersAdapter.notifyDataSetChanged();
  		}

  	};
  	
  	private class DatabaseInitializationThread extends Thread{
  		
  		@Override
  		public void run() {
  			boolean fetched = createListOfCityLetters();
  			handler.sendEmptyMessage(fetched ? 1 : 0);
  		}
  	}

  	/**
  	 * Lists the code of every stored row in the order listAll returns them; an empty list when
  	 * listAll returns null.
  	 */
  	private List<String> createSpinnerOptionsFromDb(){
  		List<CityLetters> data = entityWrapper.listAll(CityLetters.class);
  		List<String> letters = new ArrayList<String>();
  		
  		if(data != null){
  			for(CityLetters cl : data){
  				letters.add(cl.letters);
  			}
  		}
  		return letters;
  	}
}
