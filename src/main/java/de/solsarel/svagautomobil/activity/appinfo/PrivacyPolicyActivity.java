/*
 * Shows the privacy policy screen: onCreate inflates its layout and then calls setCustomTitleBar,
 * and getCustomTitleBarText returns the privacy policy title string resource for this screen.
 */
package de.solsarel.svagautomobil.activity.appinfo;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

/**
 * The Class PrivacyPolicyActivity.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy_page);
				
		setCustomTitleBar();				
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.privacy_policy_title);
	}
}
