/*
 * Makes a group of title views behave as an accordion. Touching a title shows or hides its mapped
 * section and hides every other section in the map.
 */
package de.solsarel.svagautomobil.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

public class ExpandableListTitleTouchListener implements View.OnTouchListener {
	/**
	 * Maps a title view's id to the section view it opens; the map is the caller's own instance.
	 */
	private HashMap<Integer, View> viewSections;

	public ExpandableListTitleTouchListener(HashMap<Integer, View> viewSections) {
		this.viewSections = viewSections;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction()) {
			for (Iterator<View> i = viewSections.values().iterator(); i.hasNext();) {
				View next = i.next();
				// Sections are matched by view id, so two sections with the same id toggle
				// together.
				View value = viewSections.get(v.getId());
				if (next.getId() == value.getId()) {
					if (next.getVisibility() == View.VISIBLE) {
						next.setVisibility(View.GONE);
					} else {
						next.setVisibility(View.VISIBLE);
					}
				} else {
					next.setVisibility(View.GONE);
				}
			}
		}
		// Returning true consumes every touch event on the title, including those that are not
		// ACTION_UP.
		return true;
	}
}
