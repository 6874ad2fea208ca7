/*
 * Shows the accident-abroad page with two titled sections, keyed by title id for a shared
 * ExpandableListTitleTouchListener. Button clicks go either to the foreign agencies list or to the
 * green card agencies screen. Both screens start as separate activities, so this page stays
 * beneath them on the back stack.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.ui.handlers.ExpandableListTitleTouchListener;

import java.util.HashMap;

public class LiabilityLossAuslandActivity extends BaseActivity implements View.OnClickListener{

	protected TextView accidentTitle, claimInfoTitle;
	protected TextView clickableTextSection;
	
	private HashMap<Integer, View> viewSections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liability_loss_ausland_page);
		setCustomTitleBar();
		
		accidentTitle = (TextView) findViewById(R.id.accident_site_behavior_ausland_title);
		claimInfoTitle = (TextView) findViewById(R.id.claim_info_ausland_title);
		
		// Each title id maps to its own section view. The listener set in onStart finds the
		// sections through this map.
		viewSections = new HashMap<Integer, View>(2);
		viewSections.put(R.id.accident_site_behavior_ausland_title, findViewById(R.id.accident_site_behavior_ausland_section));
		viewSections.put(R.id.claim_info_ausland_title, findViewById(R.id.claim_info_ausland_section));
		
		clickableTextSection = (TextView) findViewById(R.id.accident_site_behavior_ausland_txt);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ExpandableListTitleTouchListener expandableListTitleTouchListener = new ExpandableListTitleTouchListener(viewSections);
		accidentTitle.setOnTouchListener(expandableListTitleTouchListener);
		claimInfoTitle.setOnTouchListener(expandableListTitleTouchListener);
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.accident_site_behavior_ausland_title);
	}

	/**
	 * Dispatches on the clicked view's id: button1 opens ForeignAgenciesActivity and button2 opens
	 * GreenCardAgenciesActivity. Any other id leaves the empty Intent unused, so nothing happens.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()){
		case (R.id.claim_info_ausland_button1):
			intent.setClass(getApplicationContext(), ForeignAgenciesActivity.class);
			startActivity(intent);
			break;
		case (R.id.claim_info_ausland_button2): 
			// setClass only uses the context to name the target component. The activity itself
			// calls startActivity, so the new screen opens in this task.
			intent.setClass(getApplicationContext(), GreenCardAgenciesActivity.class);
			startActivity(intent);
		}
	}
}
