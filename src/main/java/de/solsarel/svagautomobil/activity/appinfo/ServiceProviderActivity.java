/*
 * Shows the service provider screen: onCreate inflates its layout and then calls
 * setCustomTitleBar, and getCustomTitleBarText returns the provider title string resource for this
 * screen.
 */
package de.solsarel.svagautomobil.activity.appinfo;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

/**
 * The Class ServiceProviderActivity.
 */
public class ServiceProviderActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_provider_page);
		
		setCustomTitleBar();			
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.provider_title);
	}	
}
