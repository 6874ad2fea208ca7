/*
 * Lets the user pick a licence-plate code from a spinner and shows the matching city, reading
 * codes and cities only from the CityLetters rows already in the database, with no download.
 * onStart rebuilds the spinner's list and adapter from the database each time, and the selection
 * listener stores the chosen code in letters and looks up its city.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class LicenseNumberFinderActivity extends BaseActivity {
	
	private EntityWrapper entityWrapper;
	protected List<String> licenceLetters;
	protected ArrayAdapter<String> licenseLettersAdapter;
	protected Spinner cityLettersSpinner;
	protected TextView cityText;
	
	private String letters = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_number_finder_page);		
		setCustomTitleBar();
		
		entityWrapper = ((PersistenceApplicationContext)getApplicationContext()).getEntityWrapper();
		cityText = (TextView)findViewById(R.id.result_city_text);
		cityLettersSpinner = (Spinner)findViewById(R.id.cityLettersSpinner);
		
		licenceLetters = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Rebuilt on each start, so rows stored by another screen in the meantime appear.
		licenceLetters = createSpinnerOptionsFromDb();
		licenseLettersAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, licenceLetters);
		cityLettersSpinner.setAdapter(licenseLettersAdapter);
		
		CityLettersItemSelectedListener listener = new CityLettersItemSelectedListener();
		cityLettersSpinner.setOnItemSelectedListener(listener);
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
		
		// The adapter is created anew in onStart, so it is dropped here.
		licenseLettersAdapter = null;
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.license_finder_title);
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
	
	class CityLettersItemSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// pos indexes licenceLetters, the same list the adapter displays.
			if(pos > -1){

				letters = licenceLetters.get(pos);
				getCityForLetters();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
}
