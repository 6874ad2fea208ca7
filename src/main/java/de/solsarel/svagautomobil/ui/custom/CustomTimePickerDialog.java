/*
 * Limits a time picker so that the chosen time, combined with the accident date held in a
 * DamageCardData, cannot lie in the future. The check runs after the base class has handled each
 * change.
 */
package de.solsarel.svagautomobil.ui.custom;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import de.solsarel.svagautomobil.persistence.entity.DamageCardData;

import java.util.Date;

public class CustomTimePickerDialog extends TimePickerDialog {
	private DamageCardData cardDamageData;
	
	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView, DamageCardData cardDamageData) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		this.cardDamageData = cardDamageData;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		
		Date now = new Date(System.currentTimeMillis());
		// Zero marks an accident date that has not been set.
		if (cardDamageData.accidentDate == 0L) {
			// No accident date set - nothing to limit
			return;
		}
		
		// Takes the accident day and replaces only its hour and minute before comparing with now.
		// For example, with an accident today and the clock at 14:05, picking 15:00 resets the
		// spinners to 14:05; on any earlier day every time is kept.
		Date d = new Date(cardDamageData.accidentDate);
		d.setHours(hourOfDay);
		d.setMinutes(minute);
		
		if (d.after(now)) {
			// One can not set a time after current time
			view.setCurrentHour(now.getHours());
			view.setCurrentMinute(now.getMinutes());
		}
	}
}
