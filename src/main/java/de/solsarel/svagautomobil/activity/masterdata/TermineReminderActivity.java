/*
 * Lets the user pick a month for an appointment reminder, choose how many weeks ahead to be warned
 * and switch the reminder on or off, keeping an AlarmManager alarm for TermineBroadcastReceiver in
 * step. onCreate reads the vehicle id from the long extra "vehicle_id_extra". onStart wires the
 * listeners and builds the PendingIntent with request code 10000 plus that id, and onResume loads
 * the stored VehicleData and fills the screen. The listeners change the shared vehicleData and
 * pendingIntent and call the static setReminder, which fires relative to the first day of the
 * chosen month, and onPause saves vehicleData.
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
import de.solsarel.svagautomobil.activity.BaseActivityNoMenu;
import de.solsarel.svagautomobil.context.TermineBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TermineReminderActivity extends BaseActivityNoMenu {
	
	private Spinner weeksSpinner;
	private ArrayAdapter<CharSequence> weeksSpinnerAdapter;
	private EditText reminderInput;
	private CheckBox chBox;
	
	private int month;
	private int year;
	private long vehicleId = 0;
	private boolean isFirstTime = true;
	private VehicleData vehicleData;
	private EntityWrapper entityWrapper;
	private PendingIntent pendingIntent;
    private Intent notificationIntent;
    
    /**
     * Offset added to the vehicle id to form each vehicle's request code, which keeps the
     * PendingIntents of different vehicles apart; vehicle 1 gets 10001.
     */
    public static final int TERMINE_REMINDER_REQUEST_ID = 10000;
	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termine_page);
		setCustomTitleBar();
		this.entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
		this.vehicleData = new VehicleData();
		
		this.reminderInput = (EditText) findViewById(R.id.termine_reminder_input);
		this.weeksSpinner = (Spinner) findViewById(R.id.spinner_termine_reminder_weeks);
		this.chBox = (CheckBox) findViewById(R.id.termine_reminder_chk);
		this.chBox.setChecked(true);
		
		// Defaults to 0 when the extra is missing, in which case onResume keeps the empty
		// VehicleData.
		vehicleId = getIntent().getLongExtra("vehicle_id_extra", 0);
		
		final Calendar c = Calendar.getInstance();
		this.month = c.get(Calendar.MONTH);
		this.year = c.get(Calendar.YEAR);
	}

	@Override
	protected void onStart() {
		super.onStart();
	    TouchListener touchListener = new TouchListener();
	    this.reminderInput.setOnTouchListener(touchListener);		
	    
	    // Erzeuge Spinner Adapter
	    this.weeksSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.weeks_array, R.layout.spinner_list_item);
	    this.weeksSpinner.setAdapter(weeksSpinnerAdapter);
	    
	    // Listener für die Spinner-Auswahl setzen
	    SpinnerItemSelectedListener spinnerItemListener = new SpinnerItemSelectedListener();
	    this.weeksSpinner.setOnItemSelectedListener(spinnerItemListener);
	    
	 // Einen ClickListener an die CheckBox anhängen
	    this.chBox.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
	            switch (v.getId())
	            {
	                // Auf Klick des CheckBoxen reagieren
	                case R.id.termine_reminder_chk:
	                {
	                    	// isChecked already shows the new state, so checked means the reminder
	                    	// was just switched on; with no date stored (0), only the flag is set.
	                    	if (chBox.isChecked()) {
	                    		vehicleData.isTermineDateSet = true;
	                    		if (vehicleData.termineDate != 0) {
	                    			Calendar newDate = Calendar.getInstance();
	                    			newDate.setTimeInMillis(vehicleData.termineDate);
	                    			
	                    			prepareAlarmIntents();
	                    			// Only month and year are passed; setReminder places the alarm
	                    			// relative to the first of that month.
	                    			setReminder(TermineReminderActivity.this, vehicleId, pendingIntent, newDate.get(Calendar.MONTH), newDate.get(Calendar.YEAR), vehicleData.termineWeeksBefore, vehicleData.licenseNumber);
	                    		}
	                    	} else {
	                    		vehicleData.isTermineDateSet = false;
	                    		// Delete old Alarm
	                    	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	                    	    // Cancels alarms matching the request code and receiver of
	                    	    // pendingIntent; extras play no part in the match.
	                    	    alarmManager.cancel(pendingIntent);
	                    	}
	                   break;
	                }
	            }
	        }
	    });
	    
        // Built here with the extra only for a nonzero id, while prepareAlarmIntents always sets
        // it. PendingIntent identity ignores extras, so both refer to the same alarm for a
        // vehicle.
        notificationIntent = new Intent(TermineReminderActivity.this, TermineBroadcastReceiver.class);
	    if (vehicleId != 0) {
            notificationIntent.putExtra("vehicleId", this.vehicleId);                  
	    }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        pendingIntent = PendingIntent.getBroadcast(TermineReminderActivity.this, getRequestIdForVehicle(this.vehicleId), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	private void prepareAlarmIntents() {
		// Create an Intent and set the class that will execute when Alarm triggers. Here we have
        // specified TermineBroadcastReceiver in the Intent. Its onReceive() method will execute when we receive broadcast from AlarmManager. 
        notificationIntent = new Intent(TermineReminderActivity.this, TermineBroadcastReceiver.class);
        // Put as a long, so a receiver reads it with getLongExtra; id 0 is sent as well.
        notificationIntent.putExtra("vehicleId", this.vehicleId);
      
        // Create a PendingIntent.Together with the Intent, this allows us to start the Broadcast Receiver at any point in future.
        pendingIntent = PendingIntent.getBroadcast(TermineReminderActivity.this, getRequestIdForVehicle(this.vehicleId), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Without a vehicle (id 0) there is no stored row, and the empty one from onCreate stays.
		if (vehicleId != 0) {
			vehicleData = this.entityWrapper.findById(this.vehicleId, VehicleData.class);
		}
		if (vehicleData.termineDate != 0) {
			Date date = new Date(vehicleData.termineDate);
			// Shows only month and year, matching the month-only picker.
			SimpleDateFormat sdf = new SimpleDateFormat("MM.yyyy");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			String text = sdf.format(c.getTime());
			this.reminderInput.setText(text);
		}
		this.chBox.setEnabled(true);
		isFirstTime = true;
		// -1 means no stored choice; default position 3 becomes 4 weeks before in setReminder.
		if (vehicleData.termineWeeksBefore != -1) {
			this.weeksSpinner.setSelection(vehicleData.termineWeeksBefore);
		} else {
			this.weeksSpinner.setSelection(3);
		}
		
		if (vehicleData.isTermineDateSet) {
			this.chBox.setChecked(true);
		} else {
			this.chBox.setChecked(false);
		}
	}
	
    /**
     * Saves the values through CarPreferencesUtil, then schedules an alarm at noon, weeksBefore +
     * 1 weeks before the first of the month; month is 0-based as in Calendar.
     */
    public static void setReminder(Context c, long vehicleId, PendingIntent pendingIntent,  int month, int year, int weeksBefore, String licenseNumber) {
    	CarPreferencesUtil.setTerminePreferencesForCar(c, vehicleId, licenseNumber, month, year, weeksBefore);
		
		AlarmManager alarmMgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		
    	// Configure Trigger Date    	
    	Calendar notificationTriggerDate = Calendar.getInstance();
    	notificationTriggerDate.set(Calendar.YEAR, year);
		// Day fixed at 1, so the alarm is measured from the start of the month, not from the
		// stored last day.
		notificationTriggerDate.set(Calendar.DAY_OF_MONTH, 1);
		notificationTriggerDate.set(Calendar.MONTH, month);
        notificationTriggerDate.set(Calendar.HOUR_OF_DAY, 12);
        
        // Remove X weeks before to get the correct date
        int weeksBeforeToSubstract = weeksBefore + 1;
        // Example: month index 5 with weeksBefore 1 subtracts 2 weeks, so the alarm fires 14 days
        // before the first of that month, on a day of the month before, at 12 o'clock. A trigger
        // time already past fires at once.
        notificationTriggerDate.add(Calendar.WEEK_OF_YEAR, -weeksBeforeToSubstract);
        
        // Set Alarm
	    alarmMgr.set(AlarmManager.RTC_WAKEUP, notificationTriggerDate.getTimeInMillis(), pendingIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Persists listener changes; with id 0 this is the instance created in onCreate.
		this.entityWrapper.saveOrUpdate(vehicleData);
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.termine_reminder_title);
	}
	
	/**
	 * Example: vehicle 2 gives 10002; the long sum is narrowed to int.
	 */
	public static int getRequestIdForVehicle(long vehicleId) {
	    return (int) (TERMINE_REMINDER_REQUEST_ID + vehicleId);
	}
	
	/**
	 * Stores the spinner position directly as termineWeeksBefore, so the order of weeks_array
	 * fixes its meaning.
	 */
	class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		      vehicleData.termineWeeksBefore = position;
		      if (isFirstTime) {
		    	  // Absorbs the first callback after onResume, the one caused by restoring the
		    	  // selection.
		    	  isFirstTime = false;
		      } else {
		    	  // Reschedules with the pendingIntent currently held, without rebuilding it
		    	  // first.
		    	  if (vehicleData.termineDate != 0 && vehicleData.isTermineDateSet) {
		    		  Calendar newDate = Calendar.getInstance();
		    		  newDate.setTimeInMillis(vehicleData.termineDate);
		    		  setReminder(TermineReminderActivity.this, vehicleId, pendingIntent, newDate.get(Calendar.MONTH), newDate.get(Calendar.YEAR),  vehicleData.termineWeeksBefore, vehicleData.licenseNumber);
		    	  }
		      }
		}

		public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		}
	}
	
	class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() != R.id.termine_reminder_input) {
		        return false;
		    }
	
			// The day is fixed at 1 because the day field is hidden below.
			if (MotionEvent.ACTION_UP == event.getAction()) {	  
				Calendar startTime = Calendar.getInstance();
				if (vehicleData.termineDate != 0) {
					startTime.setTimeInMillis(vehicleData.termineDate);
				}
				month = startTime.get(Calendar.MONTH);
				year = startTime.get(Calendar.YEAR);
				DatePickerDialog dpd = new DatePickerDialog(TermineReminderActivity.this, new DateChangeListener(), year, month , 1);
								
				// Tagesauswahl im DatePicker per Reflection ausblenden
				try {	                  
			        // Looks for "mDatePicker" among the fields declared on the dialog's runtime
			        // class, and for "mDayPicker" among the fields declared on that field's
			        // declared type. If either name is absent, nothing is hidden and the full
			        // picker appears.
			        Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			       
			        for (Field datePickerDialogField : datePickerDialogFields) {
			            if (datePickerDialogField.getName().equals("mDatePicker")) {
			                datePickerDialogField.setAccessible(true);
			                DatePicker datePicker =  (DatePicker) datePickerDialogField.get(dpd);
			                Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
			                for (Field datePickerField : datePickerFields) {
			                	if (datePickerField.getName().equals("mDayPicker")) {
			                		datePickerField.setAccessible(true);
			                	    // Hides the day picker with GONE, so it takes no space in the
			                	    // dialog.
			                	    Object dayPicker = datePickerField.get(datePicker);
			                	    ((View) dayPicker).setVisibility(View.GONE);
			                	}
			                }                   
			            }

			        }
			    }
			    catch (SecurityException ex) {
			    	// Each failure is only logged, and the dialog is still shown, with its day
			    	// field.
			    	Log.d("DATE PICKER ERROR", ex.getMessage());
			    }
			    catch (IllegalArgumentException ex) {
			    	Log.d("DATE PICKER ERROR", ex.getMessage());
			    }
			    catch (IllegalAccessException ex) {
			    	Log.d("DATE PICKER ERROR", ex.getMessage());
			    }

				dpd.show();
			}
			
			// Consumes every touch on the input, so it does not take focus or open a keyboard from
			// touch.
			return true;
		}
		
	}
	
	/**
	 * Stores the picked month as its last day and reschedules when the reminder is on; myDay plays
	 * no part.
	 */
	class DateChangeListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int myYear, int myMonth, int myDay) {
			year = myYear;
			month = myMonth;
			
			SimpleDateFormat sdf = new SimpleDateFormat("MM.yyyy");
			Calendar c = Calendar.getInstance();
			// Tag 0 des Folgemonats = letzter Tag des gewählten Monats
			c.set(year, myMonth + 1, 0, 0, 0);
			String text = sdf.format(c.getTime()); 
			reminderInput.setText(text);
			
			// Midnight of the last day, with the current seconds; onResume shows it as MM.yyyy.
			vehicleData.termineDate = c.getTimeInMillis();
			if (vehicleData.isTermineDateSet) {
				prepareAlarmIntents();
				// Only the month and year of c reach setReminder, so the stored last day does not
				// change the trigger time.
				setReminder(TermineReminderActivity.this, vehicleId, pendingIntent, c.get(Calendar.MONTH), c.get(Calendar.YEAR),  vehicleData.termineWeeksBefore, vehicleData.licenseNumber);
			}
		}
		
	}

}
