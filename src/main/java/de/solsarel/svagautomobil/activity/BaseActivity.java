package de.solsarel.svagautomobil.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.AccidentAssistanceFragment;
import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBar;
import de.solsarel.svagautomobil.ui.custom.CustomWindowTitleBarSetter;
import de.solsarel.svagautomobil.ui.handlers.OptionsMenuSelectionHandler;

/**
 * Base of the app's screens: applies the screen's title and offers the navigation menu, whose
 * pages are shown by MainActivity.
 */
public abstract class BaseActivity extends AppCompatActivity implements CustomWindowTitleBar {

	@Override
	public void setCustomTitleBar() {
		CustomWindowTitleBarSetter.setTitleBar(this, getCustomTitleBarText());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent target = item.getItemId() == R.id.app_ctx_menu_accident_btn
				? new Intent(this, AccidentAssistanceFragment.class)
				: OptionsMenuSelectionHandler.handleOptionsItemSelection(this, item);
		if (target == null) {
			return super.onOptionsItemSelected(item);
		}
		// The handler names a page fragment as the intent's component; MainActivity shows it.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_FRAGMENT, target.getComponent().getClassName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		return true;
	}
}
