package de.solsarel.svagautomobil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.SVAGStartPageFragment;

/**
 * Start screen: hosts the page fragments, the home page first, and shows the page that the
 * navigation menu asks for in EXTRA_FRAGMENT.
 */
public class MainActivity extends BaseActivity {

	public static final String EXTRA_FRAGMENT = "fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		if (savedInstanceState == null) {
			showFragment(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showFragment(intent);
	}

	private void showFragment(Intent intent) {
		String fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT);
		if (fragmentClass == null) {
			fragmentClass = SVAGStartPageFragment.class.getName();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, Fragment.instantiate(this, fragmentClass)).commit();
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.app_name);
	}
}
