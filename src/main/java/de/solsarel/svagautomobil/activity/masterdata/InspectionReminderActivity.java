/*
 * Lets the user pick a vehicle's inspection date and how many weeks in advance to be reminded. It
 * keeps both on the VehicleData record and schedules a one-shot AlarmManager broadcast to
 * CarInspectionBroadcastReceiver. onCreate reads the vehicle id from the launching intent,
 * onResume loads the record and fills the date field, spinner and checkbox, and onPause saves the
 * record. The date picker, spinner and checkbox each edit vehicleData and, when a date exists and
 * the reminder is enabled, rebuild the PendingIntent and call the static setReminder. setReminder
 * also stores the settings through CarPreferencesUtil.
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
import de.solsarel.svagautomobil.activity.BaseActivityNoMenu;
import de.solsarel.svagautomobil.context.CarInspectionBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InspectionReminderActivity extends BaseActivityNoMenu {

    /**
     * Base for the per-vehicle request codes; for example, vehicle id 7 gives 20007.
     */
    public static final int INSPECTION_REMINDER_REQUEST_ID = 20000;
    private EntityWrapper entityWrapper;
    private EditText reminderInput;
    private Spinner weeksSpinner;
    private ArrayAdapter<CharSequence> weeksSpinnerAdapter;
    private CheckBox chBox;
    private VehicleData vehicleData;
    /**
     * 0 means the intent carried no vehicle id. In that case no record is loaded and the alarm
     * intent gets no vehicleId extra.
     */
    private long vehicleId = 0L;
    /**
     * The date last prefilled or picked. month is zero-based, as with Calendar.MONTH.
     */
    private int day;
    private int month;
    private int year;
    private Intent notificationIntent;
    /**
     * Rebuilt by prepareAlarmIntents in onStart and before each scheduling. Unchecking the box
     * cancels whichever instance was built last.
     */
    private PendingIntent pendingIntent;
    /**
     * Reset in onResume so the next spinner callback, which follows the restored selection, only
     * stores the position and does not reschedule.
     */
    private boolean isFirstTime = true;

    /**
     * The sum is cast to int and used as the PendingIntent request code, so each vehicle's alarm
     * is a separate PendingIntent.
     */
    public static int getRequestIdForVehicle(long vehicleId) {
        return (int) (vehicleId + INSPECTION_REMINDER_REQUEST_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_page);
        setCustomTitleBar();
        this.entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
        this.vehicleData = new VehicleData();
        this.reminderInput = (EditText) findViewById(R.id.inspection_reminder_input);
        this.weeksSpinner = (Spinner) findViewById(R.id.spinner_inspection_reminder_weeks);
        this.chBox = (CheckBox) findViewById(R.id.inspection_reminder_chk);
        this.chBox.setChecked(true);
        // A missing "vehicle_id_extra" gives 0.
        vehicleId = getIntent().getLongExtra("vehicle_id_extra", 0);

        // Today's date seeds the picker fields before any record is known.
        Calendar cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TouchListener touchListener = new TouchListener();
        this.reminderInput.setOnTouchListener(touchListener);
        // The positions of weeks_array are stored as-is in inspectionWeeksBefore.
        this.weeksSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.weeks_array,
                R.layout.spinner_list_item);
        this.weeksSpinner.setAdapter(weeksSpinnerAdapter);
        SpinnerItemSelectedListener l = new SpinnerItemSelectedListener();
        this.weeksSpinner.setOnItemSelectedListener(l);
        this.chBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.inspection_reminder_chk) {
                    if (chBox.isChecked()) {
                        vehicleData.isInspectionDateSet = true;
                        // Checking the box schedules an alarm only when a date is already stored.
                        // Otherwise it only sets the flag, and a later date pick schedules the
                        // alarm.
                        if (vehicleData.inspectionDate != 0) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(vehicleData.inspectionDate);
                            prepareAlarmIntents();
                            setReminder(InspectionReminderActivity.this, vehicleId, pendingIntent,
                                    cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
                                    vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
                        }
                    } else {
                        vehicleData.isInspectionDateSet = false;
                        // The cancel matches the scheduled alarm because it uses the same receiver
                        // and the same per-vehicle request code.
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
        });

        // Built here so pendingIntent exists before any checkbox click might cancel it.
        prepareAlarmIntents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loaded record replaces the placeholder from onCreate, so edits made in listeners
        // reach the object that onPause saves. Without a vehicle (id 0) the placeholder stays.
        if (vehicleId != 0) {
            this.vehicleData = this.entityWrapper.findById(this.vehicleId, VehicleData.class);
        }
        // An inspectionDate of 0 means no date is stored, and the input keeps its layout text.
        if (vehicleData.inspectionDate != 0) {
            Date date = new Date(vehicleData.inspectionDate);

            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            String currentDate = formatter.format(cal.getTime());
            this.reminderInput.setText(currentDate);
        }
        chBox.setEnabled(true);
        isFirstTime = true;
        // -1 means no choice is stored. Default position 3 makes setReminder set the alarm 4 weeks
        // before the date.
        if (vehicleData.inspectionWeeksBefore != -1) {
            this.weeksSpinner.setSelection(vehicleData.inspectionWeeksBefore);
        } else {
            this.weeksSpinner.setSelection(3);
        }
        if (vehicleData.isInspectionDateSet) {
            chBox.setChecked(true);
        } else {
            chBox.setChecked(false);
        }
    }

    private void prepareAlarmIntents() {
        notificationIntent = new Intent(this, CarInspectionBroadcastReceiver.class);
        if (vehicleId != 0) {
            notificationIntent.putExtra("vehicleId", vehicleId);
        }
        // The request code from getRequestIdForVehicle gives each vehicle its own PendingIntent.
        // FLAG_ONE_SHOT allows it to be sent only once.
        pendingIntent = PendingIntent.getBroadcast(this, getRequestIdForVehicle(vehicleId), notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Stores the settings, then sets a wake-up alarm at 12 o'clock, (weeksBefore + 1) weeks before
     * the date. For example, 15 June with position 3 gives an alarm at noon on 18 May. It is
     * static so any Context holder can reschedule.
     */
    public static void setReminder(Context context, long vehicleId, PendingIntent pendingIntent, int day, int month,
            int year, int weeksBefore, String vehicleIdentifiction) {

        CarPreferencesUtil.setInspectionPreferencesForCar(context, vehicleId, vehicleIdentifiction, day, month, year,
                weeksBefore);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Only year, day, month and hour are set; minute, second and millisecond keep the current
        // clock values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.HOUR_OF_DAY, 12);

        // The spinner position is zero-based, so position n means n + 1 weeks ahead
        cal.add(Calendar.WEEK_OF_YEAR, -(1 + weeksBefore));
        // If the computed moment has already passed, AlarmManager delivers the broadcast right
        // away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves whatever record vehicleData points to, including edits from the listeners; without
        // a vehicle id, that is the placeholder from onCreate.
        entityWrapper.saveOrUpdate(vehicleData);
    }

    class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected
         * (android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position is stored on every callback, including the first one that is skipped
            // for rescheduling.
            vehicleData.inspectionWeeksBefore = pos;
            if (isFirstTime) {
                isFirstTime = false;
            } else {
                if (vehicleData.inspectionDate != 0L && vehicleData.isInspectionDateSet) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(vehicleData.inspectionDate);
                    prepareAlarmIntents();
                    setReminder(InspectionReminderActivity.this, vehicleId, pendingIntent, calendar.get(Calendar.DATE),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
                            vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
         * (android.widget.AdapterView)
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touches on any other view are not handled.
            if (v.getId() != R.id.inspection_reminder_input) {
                return false;
            }
            // The picker opens when the finger lifts, prefilled with the stored date or today.
            if (MotionEvent.ACTION_UP == event.getAction()) {

                Calendar cal = Calendar.getInstance();
                if (vehicleData.inspectionDate != 0) {
                    cal.setTimeInMillis(vehicleData.inspectionDate);
                }
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
                DatePickerDialog dlg = new DatePickerDialog(InspectionReminderActivity.this,
                        new DateChangeListener(), year, month, day);
                dlg.show();
            }
            // Returns true for every event on the field, so the field's own touch handling never
            // runs.
            return true;
        }

    }

    class DateChangeListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
            InspectionReminderActivity.this.year = newYear;
            InspectionReminderActivity.this.month = newMonth;
            InspectionReminderActivity.this.day = newDay;

            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal = Calendar.getInstance();
            // Hour and minute are set to 0, while seconds and milliseconds come from now. The
            // resulting millis become inspectionDate.
            cal.set(newYear, newMonth, newDay, 0, 0);
            String currentDate = formatter.format(cal.getTime());
            InspectionReminderActivity.this.reminderInput.setText(currentDate);
            vehicleData.inspectionDate = cal.getTimeInMillis();
            // With the reminder disabled, the date is only kept and is saved in onPause.
            if (vehicleData.isInspectionDateSet) {
                prepareAlarmIntents();
                setReminder(InspectionReminderActivity.this, vehicleId, pendingIntent,
                        cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
                        vehicleData.inspectionWeeksBefore, vehicleData.licenseNumber);
            }
        }

    }

    @Override
    public String getCustomTitleBarText() {
        // Text that the base activity's custom title bar shows.
        return getString(R.string.mdata_inspection_txt);
    }
}
