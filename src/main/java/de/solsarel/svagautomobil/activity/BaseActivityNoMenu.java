package de.solsarel.svagautomobil.activity;

import android.support.v7.app.AppCompatActivity;

import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBar;
import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBarSetter;

/**
 * Base of sub-screens that are opened for a result and offer no navigation menu.
 */
public abstract class BaseActivityNoMenu extends AppCompatActivity implements CustomWindowTitleBar {

	@Override
	public void setCustomTitleBar() {
		CustomWindowTitleBarSetter.setTitleBar(this, getCustomTitleBarText());
	}
}
