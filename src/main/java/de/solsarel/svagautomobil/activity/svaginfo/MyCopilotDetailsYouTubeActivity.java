/*
 * Plays a YouTube video in an SVAccidentReportYouTubeFragment placed into fragment_layout, and
 * arranges the player and the URL text around it. onCreate builds the fragment from the VIDEO id
 * and an API key from string resources, then swaps it into the container. doLayout uses the
 * fragment's fullscreen flag and the screen orientation to size the player, hide or show the
 * action bar and URL text, and set the base layout's direction. onConfigurationChanged reruns
 * doLayout after every configuration change the activity receives.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.activity.fragment.SVAccidentReportYouTubeFragment;

public class MyCopilotDetailsYouTubeActivity extends BaseActivity {

	LinearLayout baseLayout;
	TextView myCopilotURL;
	LinearLayout fragmentLayout;
	SVAccidentReportYouTubeFragment fragment;
	private static final String VIDEO = "WVv-M-ltomQ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.you_tube_layout);
	    setCustomTitleBar();
	    baseLayout = (LinearLayout) findViewById(R.id.my_copilot_details_layout);
	    myCopilotURL = (TextView) findViewById(R.id.myCopilotUrl);
	    	    
	    fragmentLayout = (LinearLayout) findViewById(R.id.fragment_layout);
	    
	    // fragment set up and initialized
	    fragment = SVAccidentReportYouTubeFragment.newInstance(VIDEO, getString(R.string.common_api_key));
	    // replace removes any fragment already in the container before adding the new one, so the
	    // container holds a single player after the commit.
	    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.my_copilot_details_youtube_activity_title);
	}
	
	/**
	 * Relies on fragment, fragmentLayout, myCopilotURL and baseLayout having been set in onCreate;
	 * the layout params are edited in place.
	 */
	public void doLayout() {
		LinearLayout.LayoutParams fragmentParams = (LinearLayout.LayoutParams) fragmentLayout.getLayoutParams();

		// When in fullscreen, the action bar and the URL text are hidden and the player is laid out across the whole screen.

		if (fragment.fullscreen) {
			getSupportActionBar().hide();
			myCopilotURL.setVisibility(View.GONE);
			
			fragmentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			fragmentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}  else {
			// When the video is not in fullscreen, show the action bar.
			getSupportActionBar().show();

			// Show the URL text
			myCopilotURL.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams controlsParams = myCopilotURL.getLayoutParams();
			// Depending on the orientation the fragment will occupy a different part of the screen.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape both widths are 0, which in a horizontal LinearLayout leaves the
				// sizing to whatever layout weights the views have, so the player and the URL text
				// share the row.
				controlsParams.width = 0;
				fragmentParams.width = 0;

				fragmentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				controlsParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

				baseLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				// In portrait the player spans the full width and the views are stacked
				// vertically, each only as tall as its content.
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
