/*
 * Shows a title in two places: in the support action bar when the activity is an
 * AppCompatActivity, and in a custom window title layout.
 */
package de.solsarel.svagautomobil.ui.custom;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;

public class CustomWindowTitleBarSetter {
	public static void setTitleBar(Activity activity, String title) {
		// An empty title leaves both bars unchanged.
		if ("".equals(title)) {
			return;
		}
		
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity aca = (AppCompatActivity)activity;
			aca.getSupportActionBar().setTitle(title);
		}
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		TextView windowTitle = (TextView) activity.findViewById(R.id.window_title_bar);
		// The lookup yields null when the custom title layout is not in the activity's window, and
		// the text is then skipped.
		if (windowTitle != null) {
			windowTitle.setText(title);
		}
	}
}
