package de.solsarel.svagautomobil;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.activity.fragment.MyYouTubeFragment;

/**
 * Plays the accident report video in a fragment and lays out the player and URL text by
 * orientation and fullscreen state.
 */
public class SVAccidentReportYouTubeActivity extends BaseActivity {

	LinearLayout baseLayout;
	TextView myCopilotURL;
	LinearLayout fragmentLayout;
	MyYouTubeFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.you_tube_layout);
	    setCustomTitleBar();
	    baseLayout = (LinearLayout) findViewById(R.id.my_copilot_details_layout);
	    myCopilotURL = (TextView) findViewById(R.id.myCopilotUrl);

	    fragmentLayout = (LinearLayout) findViewById(R.id.fragment_layout);

	    // The fragment is created before any doLayout call, because doLayout reads
	    // fragment.fullscreen.
	    fragment = MyYouTubeFragment.newInstance(getString(R.string.accident_report_video_id), getString(R.string.common_api_key));
	    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.accident_report_video_title);
	}

	/**
	 * Adjusts the layout params of the player and URL text for the current fullscreen state and
	 * orientation.
	 */
	public void doLayout() {
		LinearLayout.LayoutParams fragmentParams = (LinearLayout.LayoutParams) fragmentLayout.getLayoutParams();

		if (fragment.fullscreen) {
			// In fullscreen the action bar and the URL text are hidden and the player fills the screen.
			getSupportActionBar().hide();
			myCopilotURL.setVisibility(View.GONE);

			fragmentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			fragmentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			getSupportActionBar().show();
			myCopilotURL.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams controlsParams = myCopilotURL.getLayoutParams();
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Widths of 0 rely on layout weights to share the row between player and URL text.
				controlsParams.width = 0;
				fragmentParams.width = 0;

				fragmentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				controlsParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

				baseLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				fragmentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				controlsParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

				controlsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				fragmentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

				baseLayout.setOrientation(LinearLayout.VERTICAL);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		doLayout();
	}
}
