/*
 * Shows a details page with five titles, each paired with its own section view. onCreate looks up
 * the titles, collects them in a list, and builds a map from each title's view id to its section.
 * onStart then gives all five titles one shared ExpandableListTitleTouchListener built from that
 * map. The map must therefore be filled in onCreate before onStart runs.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.ui.handlers.ExpandableListTitleTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCopilotDetailsActivity extends BaseActivity {

	private List<TextView> expandableListTitles;
	private HashMap<Integer, View> viewSections;
	
	protected TextView detailsTitle1;
	protected TextView detailsTitle2;
	protected TextView detailsTitle3;
	protected TextView detailsTitle4;
	protected TextView detailsTitle5;
			
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copilot_detail_page);
        setCustomTitleBar();
        
        detailsTitle1 = (TextView)findViewById(R.id.copilotDetails1);
        detailsTitle2 = (TextView)findViewById(R.id.copilotDetails2);
        detailsTitle3 = (TextView)findViewById(R.id.copilotDetails3);
        detailsTitle4 = (TextView)findViewById(R.id.copilotDetails4);
        detailsTitle5 = (TextView)findViewById(R.id.copilotDetails5);
        
        expandableListTitles = new ArrayList<TextView>();
    	expandableListTitles.add(detailsTitle1);
    	expandableListTitles.add(detailsTitle2);
    	expandableListTitles.add(detailsTitle3);
    	expandableListTitles.add(detailsTitle4);
    	expandableListTitles.add(detailsTitle5);
    	
    	// Keys are the title view ids and values are the section views, pairing copilotDetailsN
    	// with copilotDetailsSectionN; the capacity of 5 matches the five entries.
    	viewSections = new HashMap<Integer, View>(5);
    	viewSections.put(R.id.copilotDetails1, findViewById(R.id.copilotDetailsSection1));
    	viewSections.put(R.id.copilotDetails2, findViewById(R.id.copilotDetailsSection2));
    	viewSections.put(R.id.copilotDetails3, findViewById(R.id.copilotDetailsSection3));
    	viewSections.put(R.id.copilotDetails4, findViewById(R.id.copilotDetailsSection4));
    	viewSections.put(R.id.copilotDetails5, findViewById(R.id.copilotDetailsSection5));

    }

	@Override
	protected void onStart() {
		super.onStart();
		
		// One listener instance serves all five titles, and a new one is built on each onStart
		// from the same map.
		ExpandableListTitleTouchListener onTouchListener = new ExpandableListTitleTouchListener(viewSections);
		
		detailsTitle1.setOnTouchListener(onTouchListener);
		detailsTitle2.setOnTouchListener(onTouchListener);
		detailsTitle3.setOnTouchListener(onTouchListener);
		detailsTitle4.setOnTouchListener(onTouchListener);
		detailsTitle5.setOnTouchListener(onTouchListener);
	}
	
	public String getCustomTitleBarText() {
		return getString(R.string.copilot_details_title);
	}
}
