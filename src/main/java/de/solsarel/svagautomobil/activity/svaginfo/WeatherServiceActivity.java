/*
 * Shows the static weather service page: onCreate sets its layout and title bar, and
 * getCustomTitleBarText returns the page title from string resources.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

public class WeatherServiceActivity extends BaseActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.weather_service_page);
        setCustomTitleBar();
	}
	
	public String getCustomTitleBarText() {
		return getString(R.string.weather_service_title);
	}
}
