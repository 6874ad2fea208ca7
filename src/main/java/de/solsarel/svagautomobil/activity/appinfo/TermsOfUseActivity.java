/*
 * Shows the terms of use screen: onCreate inflates its layout and calls setCustomTitleBar, and
 * getCustomTitleBarText returns the terms of use title string resource.
 */
package de.solsarel.svagautomobil.activity.appinfo;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

/**
 * The Class TermsOfUseActivity.
 */
public class TermsOfUseActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use_page);
		setCustomTitleBar();
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.terms_of_use_title);
	}
}
