/*
 * Shows four titled sections of kasko information: onCreate looks up the four title views and maps
 * each title's id to the section view that belongs to it, and onStart hands that map to one
 * ExpandableListTitleTouchListener shared by all four titles.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.ui.handlers.ExpandableListTitleTouchListener;

import java.util.HashMap;

public class KaskoInfoActivity extends BaseActivity {

	
	
	protected TextView workshopTitle, damageTitle, glassDamageTitle, fireDamageTitle;
	
	private HashMap<Integer, View> viewSections;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kasko_info_page);
		setCustomTitleBar();
		
		workshopTitle = (TextView) findViewById(R.id.workshop_tarif_title);
		damageTitle = (TextView) findViewById(R.id.car_damage_title);
		glassDamageTitle = (TextView) findViewById(R.id.glass_damage_title);
		fireDamageTitle = (TextView) findViewById(R.id.fire_damage_title);
		
		// Keys are the title view ids, the same ids the touched title views carry, so the shared
		// listener can look up a title's section from the view it receives. A title left out of
		// this map has no section to look up.
		viewSections = new HashMap<Integer, View>(4);
		viewSections.put(R.id.workshop_tarif_title, findViewById(R.id.workshop_tarif_section));
		viewSections.put(R.id.car_damage_title, findViewById(R.id.car_damage_section));
		viewSections.put(R.id.glass_damage_title, findViewById(R.id.glass_damage_section));
		viewSections.put(R.id.fire_damage_title, findViewById(R.id.fire_damage_section));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate, so viewSections is already filled here; every start attaches a
		// fresh listener built over the same map.
		ExpandableListTitleTouchListener expandableListTitleTouchListener = new ExpandableListTitleTouchListener(viewSections);
		workshopTitle.setOnTouchListener(expandableListTitleTouchListener);
		damageTitle.setOnTouchListener(expandableListTitleTouchListener);
		glassDamageTitle.setOnTouchListener(expandableListTitleTouchListener);
		fireDamageTitle.setOnTouchListener(expandableListTitleTouchListener);
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.kaskoschaden);
	}
}
