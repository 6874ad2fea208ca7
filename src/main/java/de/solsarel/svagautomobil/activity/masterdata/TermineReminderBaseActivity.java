/*
 * Lets the user pick a month and year for a vehicle's due date, choose how many weeks ahead to be
 * reminded, and switch that reminder on or off, scheduling a one-shot broadcast to
 * TermineBroadcastReceiver through AlarmManager. onCreate binds the views, onStart wires the
 * listeners and builds the pending intent, onResume loads the vehicle record by id and fills the
 * screen, and onPause writes the edited record back. The shared vehicleData object carries date,
 * weeks and on/off flag between the listeners, and the date, spinner and check-box listeners
 * re-arm the alarm through the static setReminder when a date exists and the reminder is on.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.context.TermineBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TermineReminderBaseActivity extends BaseActivity {

	/**
	 * Selects the record loaded in onResume, the alarm's request code and the intent extra, so it
	 * must be set before onStart and onResume run for them to use it.
	 */
	private int vehicleId;

	/**
	 * Month is 0-based as in Calendar.MONTH; the touch listener overwrites both before opening the
	 * picker, and onDateSet stores the chosen values.
	 */
	private int month;
	private int year;
	private EditText reminderInput;
	private Spinner weeksSpinner;
	private CheckBox chBox;

	/**
	 * Lets the spinner listener skip the selection callback that follows onResume's setSelection,
	 * so just showing the screen does not reschedule the alarm.
	 */
	private boolean isFirstTime;

	private EntityWrapper entityWrapper;
	private ArrayAdapter<CharSequence> weeksSpinnerAdapter;

	private VehicleData vehicleData;
	private Intent notificationIntent;
	/**
	 * The check box cancels and the spinner re-arms this same object, so it must exist before
	 * either listener fires, which onStart ensures.
	 */
	private PendingIntent pendingIntent;

	/**
	 * vehicleId stays 0 until setVehicleId is called. Only ids 1 and 2 get an intent extra.
	 */
	public TermineReminderBaseActivity() {
		vehicleId = 0;
		isFirstTime = true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.termine_page);
		setCustomTitleBar();
		// The application object must be a PersistenceApplicationContext, otherwise this cast
		// throws.
		this.entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
		this.vehicleData = new VehicleData();
		this.reminderInput = (EditText) this.findViewById(R.id.termine_reminder_input);
		this.weeksSpinner = (Spinner) this.findViewById(R.id.spinner_termine_reminder_weeks);
		this.chBox = (CheckBox) this.findViewById(R.id.termine_reminder_chk);
		// Only a starting state; onResume sets the box from the stored flag.
		this.chBox.setChecked(true);

		Calendar cal = Calendar.getInstance();

		// Defaults from the current date, used until a stored or picked date replaces them.
		this.month = cal.get(Calendar.MONTH);
		this.year = cal.get(Calendar.YEAR);

	}

	public void setVehicleId(int id) {
		vehicleId = id;
	}

	@Override
	protected void onStart() {
		super.onStart();

		TouchListener touchListener = new TouchListener();
		this.reminderInput.setOnTouchListener(touchListener);

		this.weeksSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.weeks_array, R.layout.spinner_list_item);
		this.weeksSpinner.setAdapter(this.weeksSpinnerAdapter);

		SpinnerItemSelectedListener spinnerListener = new SpinnerItemSelectedListener();
		this.weeksSpinner.setOnItemSelectedListener(spinnerListener);

		// Set or cancel the reminder when the check box is clicked.
		this.chBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now checked
				if (v.getId() == R.id.termine_reminder_chk) {

					if (chBox.isChecked()) {
						vehicleData.isTermineDateSet = true;

						// With no date yet, checking only sets the flag; onDateSet arms the alarm
						// once a month is picked.
						if (vehicleData.termineDate != 0) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(vehicleData.termineDate);

							prepareAlarmIntents();
							setReminder(TermineReminderBaseActivity.this, vehicleId, pendingIntent, cal.get(Calendar.MONTH),
									cal.get(Calendar.YEAR), vehicleData.termineWeeksBefore, vehicleData.licenseNumber);
						}

					} else {
						vehicleData.isTermineDateSet = false;
						AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						// Cancels the alarm that matches pendingIntent; nothing is written to
						// preferences here, only the flag changes and is saved in onPause.
						manager.cancel(pendingIntent);
					}
				}
			}
		});

		// Built up front so the check box can cancel and the spinner can re-arm before any date is
		// picked.
		prepareAlarmIntents();

	}

	private void prepareAlarmIntents() {

		notificationIntent = new Intent(TermineReminderBaseActivity.this, TermineBroadcastReceiver.class);
		if (this.vehicleId == 1)
			notificationIntent.putExtra("vehicleId", 1L);
		else if (vehicleId == 2)
			notificationIntent.putExtra("vehicleId", 2L);

		// The vehicle's own request code, so this matches the alarm set on an earlier visit or at boot. FLAG_ONE_SHOT: the pending intent can be used only once.
		pendingIntent = PendingIntent.getBroadcast(TermineReminderBaseActivity.this, TermineReminderActivity.getRequestIdForVehicle(vehicleId), notificationIntent,
				PendingIntent.FLAG_ONE_SHOT);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// If there is an existing data , then populate the data. The bare screen (vehicle 0) has
		// no stored vehicle and keeps the empty one from onCreate.
		if (vehicleId != 0)
			this.vehicleData = entityWrapper.findById(vehicleId, VehicleData.class);

		// A termineDate of 0 means no stored date, and the field keeps its current text; otherwise
		// a date at the end of March shows as "03." followed by the year.
		if (this.vehicleData.termineDate != 0) {
			// Let's calculate the date.
			Date date = new Date(this.vehicleData.termineDate);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.yyyy");
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String formattedDate = simpleDateFormat.format(cal.getTime());

			this.reminderInput.setText(formattedDate);

		}

		this.chBox.setEnabled(true);

		// Re-armed on every resume because setSelection below triggers one selection callback that
		// should only record the position.
		this.isFirstTime = true;

		// -1 means no weeks value was ever chosen; the default position 3 makes setReminder go
		// back 4 weeks.
		if (this.vehicleData.termineWeeksBefore != -1)
			this.weeksSpinner.setSelection(this.vehicleData.termineWeeksBefore);
		else
			this.weeksSpinner.setSelection(3);

		if (this.vehicleData.isTermineDateSet)
			this.chBox.setChecked(true);
		else
			this.chBox.setChecked(false);

	}

	public static void setReminder(Context context, int vehicleId, PendingIntent pendingIntent, int month, int year, int reminderWeeksBefore,
			String licenseNumber) {

		// Save the reminder values under the keys the receivers read.
		CarPreferencesUtil.setTerminePreferencesForCar(context, vehicleId, licenseNumber, month, year, reminderWeeksBefore);

		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Let's change the time to specified.
		Calendar cal = Calendar.getInstance();
		// Example: month 5 (June) with reminderWeeksBefore 3 starts at June 1, noon, and goes back
		// 4 weeks, 28 days, to May 4.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		// Only the hour is set, so minutes, seconds and milliseconds keep the current time's
		// values.
		cal.set(Calendar.HOUR_OF_DAY, 12);

		// Go back reminderWeeksBefore + 1 weeks
		cal.add(Calendar.WEEK_OF_YEAR, -(reminderWeeksBefore + 1));

		// RTC_WAKEUP wakes the device at that wall-clock time; a time already past fires at once,
		// and a later set with a matching pending intent replaces this alarm.
		manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

	}

	class TouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			// Returning false leaves touches on other views to their normal handling.
			if (v.getId() != R.id.termine_reminder_input) {
				return false;
			}

			// Only lifting the finger opens the picker; every event on the field is consumed by
			// returning true.
			if (MotionEvent.ACTION_UP == event.getAction()) {

				Calendar cal = Calendar.getInstance();

				// The picker opens on the stored month, or the current one, always with day 1.
				if (vehicleData.termineDate != 0) {
					cal.setTimeInMillis(vehicleData.termineDate);
				}

				month = cal.get(Calendar.MONTH);
				year = cal.get(Calendar.YEAR);

				DatePickerDialog datePicker = new DatePickerDialog(TermineReminderBaseActivity.this, new DateChangeListener(), year, month, 1);

				/*
				 * We need to hide the day picker from the date picker. This is done with reflection by hiding that specific
				 * component.
				 */
				try {
					// Walks private fields by name; when those names are absent the loops do
					// nothing and the full picker with days is shown, and reflection errors are
					// logged without stopping the dialog.
					Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();

					for (Field datePickerDialogField : datePickerDialogFields) {

						if (datePickerDialogField.getName().equals("mDatePicker")) {

							datePickerDialogField.setAccessible(true);

							DatePicker datePickerInstance = (DatePicker) datePickerDialogField.get(datePicker);

							Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();

							for (Field datePickerField : datePickerFields) {

								if (datePickerField.getName().equals("mDayPicker")) {
									datePickerField.setAccessible(true);
									Object dayPicker = datePickerField.get(datePickerInstance);
									((View) dayPicker).setVisibility(View.GONE);
								}
							}
						}
					}
				} catch (SecurityException ex) {
					Log.d("DATE PICKER ERROR", ex.getMessage());
				} catch (IllegalArgumentException iex) {
					Log.d("DATE PICKER ERROR", iex.getMessage());
				} catch (IllegalAccessException iaex) {
					Log.d("DATE PICKER ERROR", iaex.getMessage());
				}

				datePicker.show();

			}

			return true;
		}

	}

	class DateChangeListener implements DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			TermineReminderBaseActivity.this.year = year;
			TermineReminderBaseActivity.this.month = monthOfYear;

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.yyyy");

			Calendar cal = Calendar.getInstance();
			// Setting the last day of the month.

			cal.set(year, monthOfYear + 1, 0, 00, 00);

			// Day 0 of the following month rolls back to the last day of the chosen one:
			// monthOfYear 1 becomes March 0, the last day of February, and monthOfYear 11 becomes
			// January 0 of next year, December 31. Seconds and milliseconds keep the current
			// time's values.
			String formattedDate = simpleDateFormat.format(cal.getTime());

			TermineReminderBaseActivity.this.reminderInput.setText(formattedDate);

			// Stored only in memory here; onPause persists it.
			TermineReminderBaseActivity.this.vehicleData.termineDate = cal.getTimeInMillis();

			// When the reminder is off, only the date changes; checking the box later arms the
			// alarm from this stored date.
			if (TermineReminderBaseActivity.this.vehicleData.isTermineDateSet) {

				prepareAlarmIntents();
				setReminder(TermineReminderBaseActivity.this, vehicleId, pendingIntent, cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
						TermineReminderBaseActivity.this.vehicleData.termineWeeksBefore, TermineReminderBaseActivity.this.vehicleData.licenseNumber);
			}

		}

	}

	/* Spinner Listener when spinner item is changed. */
	class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// The list position itself is stored as the weeks count, so the order of weeks_array
			// must match the week values setReminder subtracts.
			TermineReminderBaseActivity.this.vehicleData.termineWeeksBefore = position;

			if (TermineReminderBaseActivity.this.isFirstTime) {
				TermineReminderBaseActivity.this.isFirstTime = false;
			} else {

				// Reuses the pending intent from the last prepareAlarmIntents call instead of
				// building a new one.
				if (TermineReminderBaseActivity.this.vehicleData.termineDate != 0 && TermineReminderBaseActivity.this.vehicleData.isTermineDateSet) {

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(TermineReminderBaseActivity.this.vehicleData.termineDate);
					setReminder(TermineReminderBaseActivity.this, vehicleId, pendingIntent, cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
							TermineReminderBaseActivity.this.vehicleData.termineWeeksBefore, TermineReminderBaseActivity.this.vehicleData.licenseNumber);
				}

			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves every change made on this screen, including the on/off flag, so onResume reloads
		// it by id.
		entityWrapper.saveOrUpdate(vehicleData);
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.termine_reminder_title);
	}

}
