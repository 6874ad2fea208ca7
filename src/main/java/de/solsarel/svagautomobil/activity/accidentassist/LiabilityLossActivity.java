/*
 * Builds the liability loss page. Its two titles share one ExpandableListTitleTouchListener keyed
 * by title id, and the claim info text gets a clickable phrase that leads to CallCentralActivity.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.ui.handlers.ExpandableListTitleTouchListener;
import de.solsarel.svagautomobil.utils.ClickableLinksUtility;

import java.util.HashMap;

/**
 * Shows the expandable accident site behaviour and claim info sections for a liability loss.
 * 
 */
public class LiabilityLossActivity extends BaseActivity {

	protected TextView accidentTitle, claimInfoTitle;
	protected TextView textSection;
	
	private HashMap<Integer, View> viewSections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liability_loss_page);
		setCustomTitleBar();
		
		accidentTitle = (TextView) findViewById(R.id.accident_site_behavior_title);
		claimInfoTitle = (TextView) findViewById(R.id.claim_info_title);
		
		// Each title id maps to its own section view. Both titles share the listener built from
		// this map in onStart, so the map must be complete before onStart runs.
		viewSections = new HashMap<Integer, View>(2);
		viewSections.put(R.id.accident_site_behavior_title, findViewById(R.id.accident_site_behavior_section));
		viewSections.put(R.id.claim_info_title, findViewById(R.id.claim_info_section));
		
		textSection = (TextView) findViewById(R.id.claimInfoTextView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ExpandableListTitleTouchListener expandableListTitleTouchListener = new ExpandableListTitleTouchListener(viewSections);
		accidentTitle.setOnTouchListener(expandableListTitleTouchListener);
		claimInfoTitle.setOnTouchListener(expandableListTitleTouchListener);
		
		// This is done on every start rather than once in onCreate, so the clickable word "hier"
		// inside claim_info_text is set up again whenever the page comes back. textSection must
		// already have been found in onCreate.
		ClickableLinksUtility.addClickableText(this, textSection, R.string.claim_info_text, "hier",
				CallCentralActivity.class, 0);
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.accident_site_behavior_title);
	}
}
