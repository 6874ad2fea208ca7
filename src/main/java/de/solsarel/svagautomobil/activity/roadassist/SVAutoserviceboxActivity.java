/*
 * Shows the static service-box page: onCreate sets its layout and title bar, and
 * getCustomTitleBarText returns the page title from string resources.
 */
package de.solsarel.svagautomobil.activity.roadassist;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

public class SVAutoserviceboxActivity extends BaseActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.autoservicebox_page);
        setCustomTitleBar();
	}
	
	public String getCustomTitleBarText() {
		return getString(R.string.autoservice_title);
	}
}
