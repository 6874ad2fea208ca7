/*
 * Shows the static fuel tips page with its own title bar text; the fuel calculator's tips button
 * opens it.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import android.os.Bundle;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

public class FuelTipsActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_tips_page);
		setCustomTitleBar();
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.fuel_tips_title);
	}
}
