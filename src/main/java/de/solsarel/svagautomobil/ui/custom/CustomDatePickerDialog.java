/*
 * Keeps a date picker dialog from moving past a maximum date. Both constructors set that limit to
 * the moment the dialog is built, and setMaxDate can replace it. onDateChanged snaps the spinners
 * back to the limit's day whenever the picked moment is on or after the limit.
 */
package de.solsarel.svagautomobil.ui.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerDialog extends DatePickerDialog {
	/**
	 * Upper bound that each picked day is compared against. It starts as the construction moment,
	 * time of day included.
	 */
	private Date maxDate;
	
	public CustomDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		init(year, monthOfYear, dayOfMonth);
	}
	
	public CustomDatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		init(year, monthOfYear, dayOfMonth);
	}
	
	private void init(int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		maxDate = c.getTime();
		c.set(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		Date newDate = c.getTime();
		
		// The picked day carries the current time of day, so picking the limit's own day usually
		// lands after it and is reset to that same day. For example, with a limit of today,
		// picking tomorrow resets to today, while yesterday is kept.
		if (!maxDate.after(newDate)) {
			// New date is not before max date, so set ui to max date
			c.setTime(maxDate);
			view.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
		} else {
			view.init(year, monthOfYear, dayOfMonth, this);
		}
	}

	/**
	 * @param maxDate the maxDate to set
	 */
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

}
