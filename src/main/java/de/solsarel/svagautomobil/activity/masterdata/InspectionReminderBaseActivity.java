/*
 * Lets the user pick an inspection date, choose how many weeks ahead to be reminded and switch the
 * reminder on or off, then keeps an AlarmManager alarm for CarInspectionBroadcastReceiver in step
 * with those choices. onCreate binds the views and creates an empty VehicleData. A subclass then
 * sets vehicleId, onStart wires the listeners and builds the PendingIntent, and onResume reloads
 * the stored VehicleData for that id and fills the screen from it. The listeners edit the shared
 * vehicleData and pendingIntent fields and call the static setReminder when a reminder is due, and
 * onPause writes vehicleData back through the EntityWrapper.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import de.solsarel.svagautomobil.context.CarInspectionBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Declares no abstract methods; subclasses supply the vehicle id through setVehicleId after
 * calling onCreate here.
 */
public abstract class InspectionReminderBaseActivity extends BaseActivity {
	
	private Spinner weeksSpinner;
	private ArrayAdapter<CharSequence> weeksSpinnerAdapter;
	private EditText reminderInput;
	private CheckBox chBox;
	
	/**
	 * Day, month (0-based as in Calendar) and year used to seed the date picker or returned by it;
	 * onCreate sets them to today.
	 */
	private int day;
	private int month;
	private int year;
	/**
	 * Stays 0 until a subclass sets it. Only ids 1 and 2 get a vehicleId extra on the alarm intent.
	 */
	private int vehicleId = 0;
	/**
	 * onResume sets this back to true, so the next spinner callback, such as the one its
	 * setSelection triggers, only records the position and does not reschedule the alarm.
	 */
	private boolean isFirstTime = true;
	/**
	 * onResume replaces this with the stored row; until then it is the empty instance from
	 * onCreate.
	 */
	private VehicleData vehicleData;
	private EntityWrapper entityWrapper;
	/**
	 * The PendingIntent last built by prepareAlarmIntents. The checkbox uses it both to schedule
	 * and to cancel, so it must exist before any click, which onStart ensures.
	 */
	private PendingIntent pendingIntent;
    private Intent notificationIntent;
	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_page);
		setCustomTitleBar();
		// The application object must be a PersistenceApplicationContext, or this cast throws.
		this.entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
		this.vehicleData = new VehicleData();
		
		this.reminderInput = (EditText) findViewById(R.id.inspection_reminder_input);
		this.weeksSpinner = (Spinner) findViewById(R.id.spinner_inspection_reminder_weeks);
		this.chBox = (CheckBox) findViewById(R.id.inspection_reminder_chk);
		// Checked by default; onResume overwrites this with the stored isInspectionDateSet value.
		this.chBox.setChecked(true);
		
		final Calendar c = Calendar.getInstance();
		this.day = c.get(Calendar.DAY_OF_MONTH);
		this.month = c.get(Calendar.MONTH);
		this.year = c.get(Calendar.YEAR);
	}

    /**
     * Must be called right after super.onCreate, before onStart and onResume read vehicleId to
     * build the alarm intent and load the row.
     */
    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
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
	    this.chBox.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            switch (v.getId())
	            {
	                // Auf Klick des CheckBoxen reagieren
	                case R.id.inspection_reminder_chk:
	                {
	                    	// isChecked already shows the new state when onClick runs, so checked
	                    	// means the user has just switched the reminder on.
	                    	if (chBox.isChecked()) {
	                    		vehicleData.isInspectionDateSet = true;
	                    		// Without a stored date (0) only the flag is set; the alarm is
	                    		// scheduled later, once DateChangeListener receives a date.
	                    		if (vehicleData.inspectionDate != 0) {
	                    			Calendar newDate = Calendar.getInstance();
	                    			newDate.setTimeInMillis(vehicleData.inspectionDate);
	                    			
	                    			// Each call gets the vehicle's one-shot PendingIntent before
	                    			// scheduling.
	                    			prepareAlarmIntents();
	                    			setReminder(InspectionReminderBaseActivity.this, vehicleId, pendingIntent, newDate.get(Calendar.DAY_OF_MONTH), newDate.get(Calendar.MONTH), newDate.get(Calendar.YEAR), vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
	                    		}
	                    	} else {
	                    		vehicleData.isInspectionDateSet = false;
	                    		// Delete old Alarm
	                    	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	                    	    // Cancels any alarm whose intent matches pendingIntent; the match
	                    	    // uses the request code and target receiver, not the extras.
	                    	    alarmManager.cancel(pendingIntent);
	                    	}
	                   break;
	                }
	            }
	        }
	    });
	    
	    // Builds the PendingIntent on every start so the checkbox has one to cancel even before
	    // anything is scheduled.
	    prepareAlarmIntents();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Reloads the row on every resume, so the screen shows what onPause last saved.
		vehicleData = this.entityWrapper.findById(this.vehicleId, VehicleData.class);
		// 0 means no date was picked; the input is then left unchanged.
		if (vehicleData.inspectionDate != 0) {
			Date date = new Date(vehicleData.inspectionDate);
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			String text = sdf.format(c.getTime());
			this.reminderInput.setText(text);
		}
		this.chBox.setEnabled(true);
		isFirstTime = true;
		// -1 means no stored choice; default position 3 becomes 4 weeks before the date in
		// setReminder.
		if (vehicleData.inspectionWeeksBefore != -1) {
			this.weeksSpinner.setSelection(vehicleData.inspectionWeeksBefore);
		} else {
			this.weeksSpinner.setSelection(3);
		}
		
		// setChecked does not fire the OnClickListener, so restoring the state here neither
		// schedules nor cancels an alarm.
		if (vehicleData.isInspectionDateSet) {
			this.chBox.setChecked(true);
		} else {
			this.chBox.setChecked(false);
		}
	}
	
	private void prepareAlarmIntents() {
		// Create an Intent and set the class that will execute when Alarm triggers. Here we have
        // specified CarInspectionBroadcastReceiver in the Intent. Its onReceive() method will execute when we receive broadcast from AlarmManager. 
        notificationIntent = new Intent(InspectionReminderBaseActivity.this, CarInspectionBroadcastReceiver.class);
        // Extras are put as long values, so a receiver reads them with getLongExtra; FLAG_ONE_SHOT
        // below lets the PendingIntent be sent only once.
        if (vehicleId == 1) {
            notificationIntent.putExtra("vehicleId", 1L);
        } else if (vehicleId == 2) {
            notificationIntent.putExtra("vehicleId", 2L);
        }
      
        // Create a PendingIntent.Together with the Intent, this allows us to start the Broadcast Receiver at any point in future.
        // The vehicle's own request code, so this matches the alarm set on an earlier visit or at boot.
        pendingIntent = PendingIntent.getBroadcast(InspectionReminderBaseActivity.this, InspectionReminderActivity.getRequestIdForVehicle(vehicleId), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
  
	}
	


    /**
     * Stores the reminder data for the vehicle, then schedules an alarm at noon, weeksBefore +
     * 1 weeks before the date. month is 0-based as in Calendar.
     */
    public static void setReminder(Context c, int vehicleId, PendingIntent pendingIntent, int day, int month, int year, int weeksBefore, String licenseNumber) {
		// Save the reminder values under the keys the receivers read.
		CarPreferencesUtil.setInspectionPreferencesForCar(c, vehicleId, licenseNumber, day, month, year, weeksBefore);
		
		// Static and taking a plain Context, so it runs without this activity.
		AlarmManager alarmMgr = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		
    	// Configure Trigger Date    	
    	Calendar notificationTriggerDate = Calendar.getInstance();
    	// Starts from now, so minutes, seconds and milliseconds keep the current clock values;
    	// only the hour is forced to 12.
    	notificationTriggerDate.set(Calendar.YEAR, year);
		notificationTriggerDate.set(Calendar.DAY_OF_MONTH, day);
		notificationTriggerDate.set(Calendar.MONTH, month);
        notificationTriggerDate.set(Calendar.HOUR_OF_DAY, 12);
        
        // Remove X weeks before to get the correct date
        int weeksBeforeToSubstract = weeksBefore + 1;
        // Example: day 29 with weeksBefore 2 (spinner position 2) subtracts 3 weeks, 21 days,
        // giving day 8 of the same month at 12 o'clock. Week arithmetic crosses month and year
        // boundaries, and a trigger time already past fires at once.
        notificationTriggerDate.add(Calendar.WEEK_OF_YEAR, -weeksBeforeToSubstract);
        
        // Set Alarm
	    alarmMgr.set(AlarmManager.RTC_WAKEUP, notificationTriggerDate.getTimeInMillis(), pendingIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Persists every listener change to vehicleData; the alarm itself was already set or
		// cancelled when the change happened.
		this.entityWrapper.saveOrUpdate(vehicleData);
	}
	
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.mdata_inspection_txt);
	}
	
	/**
	 * Stores the spinner position directly as inspectionWeeksBefore, so the order of weeks_array
	 * fixes what each stored value means.
	 */
	class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		      vehicleData.inspectionWeeksBefore = position;
		      // Absorbs the first callback after onResume, the one caused by restoring the
		      // selection.
		      if (isFirstTime) {
		    	  isFirstTime = false;
		      } else {
		    	  // Reschedules only when a date exists and the reminder is switched on.
		    	  if (vehicleData.inspectionDate != 0 && vehicleData.isInspectionDateSet) {
		    		  Calendar newDate = Calendar.getInstance();
		    		  newDate.setTimeInMillis(vehicleData.inspectionDate);
		    		  prepareAlarmIntents();
		    		  setReminder(InspectionReminderBaseActivity.this, vehicleId, pendingIntent, newDate.get(Calendar.DAY_OF_MONTH), newDate.get(Calendar.MONTH), newDate.get(Calendar.YEAR), vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
		    	  }
		      }
		}

		public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		}
	}
	
	/**
	 * Opens a DatePickerDialog when the reminder input is tapped, instead of letting it take typed
	 * text.
	 */
	class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() != R.id.inspection_reminder_input) {
		        return false;
		    }
	
			// The picker opens when the finger lifts.
			if (MotionEvent.ACTION_UP == event.getAction()) {	  
				Calendar startTime = Calendar.getInstance();
				// Seeds the picker with the stored date, or with today when none is stored.
				if (vehicleData.inspectionDate != 0) {
					startTime.setTimeInMillis(vehicleData.inspectionDate);
				}
				day = startTime.get(Calendar.DAY_OF_MONTH);
				month = startTime.get(Calendar.MONTH);
				year = startTime.get(Calendar.YEAR);
				DatePickerDialog dpd = new DatePickerDialog(InspectionReminderBaseActivity.this, new DateChangeListener(), year, month , day);
				dpd.show();
			}
			
			// Consumes every touch on the input, so touching it does not give the EditText focus
			// or bring up a keyboard.
			return true;
		}
		
	}
	
	/**
	 * Writes the chosen date to the fields, the input and vehicleData, and reschedules when the
	 * reminder is on.
	 */
	class DateChangeListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int myYear, int myMonth, int myDay) {
			year = myYear;
			month = myMonth;
			day = myDay;
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Calendar c = Calendar.getInstance();
			// Midnight of the chosen day; seconds and milliseconds keep the current clock values.
			c.set(year, month, day, 0, 0);
			String text = sdf.format(c.getTime()); 
			reminderInput.setText(text);
			
			// Held in vehicleData only; onPause persists it.
			vehicleData.inspectionDate = c.getTimeInMillis();
			if (vehicleData.isInspectionDateSet) {
				prepareAlarmIntents();
				// setReminder derives day, month and year again from this value and sets noon
				// itself, so the time of day stored here has no effect.
				setReminder(InspectionReminderBaseActivity.this, vehicleId, pendingIntent, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR), vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
			}
		}
		
	}

}
