/*
 * Edits and submits a single accident damage card whose fields are filled from several stored
 * sources. Each onResume resets the date and time to now, then overlays the first stored
 * DamageCardData, fills the licence and insurance fields from a stored vehicle, and fills any
 * still-empty personal fields from the first MasterData record. Date and time come from managed
 * picker dialogs, and the location field is filled by a last-known-location lookup answered
 * through AddressResultReceiver. onPause copies the fields back into the card and saves it.
 * Sending and leaving both compare the card's personal data with the master record, which is
 * either filled silently or updated after a yes/no dialog.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.livinglifetechway.quickpermissions.annotations.WithPermissions;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActionBarMapActivity;
import de.solsarel.svagautomobil.map.FetchAddressIntentService;
import de.solsarel.svagautomobil.map.OnTaskCompleted;
import de.solsarel.svagautomobil.persistence.entity.DamageCardData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.ui.custom.CustomDatePickerDialog;
import de.solsarel.svagautomobil.ui.custom.CustomTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DamageCardActivity extends BaseActionBarMapActivity implements OnTaskCompleted {
    /**
     * Log tag used when a typed date or time cannot be parsed.
     */
    private final String tag = "DamageCardActivity";
    private EditText accidentDateInput;
    private EditText accidentTimeInput;
    private EditText accidentLocationInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText streetInput;
    private EditText plzInput;
    private EditText licenseInput;
    private EditText insuranceInput;
    private Button sendBtn;
    private Button deleteBtn;
    private CheckBox userAgreementCheckBox;
    private ImageButton refreshLocationBtn;
    private MasterData masterData;
    /**
     * Starts as a blank card so gatherData has a target even when nothing is stored; onResume
     * replaces it with the stored card, and deleteData replaces it with a blank card that keeps
     * the old id.
     */
    private DamageCardData damageCardData = new DamageCardData();
    private EntityWrapper entityWrapper;
    /**
     * Ids for the Activity's managed dialogs; showDialog passes them to onCreateDialog, and
     * removeDialog discards the cached instance.
     */
    private static final int DATE_PICKER_DIALOG_ID = 1;
    private static final int TIME_PICKER_DIALOG_ID = 2;
    /**
     * Date the date picker opens on, set by initDateTimePickers and by each picked date.
     * monthOfYear is zero-based as in Calendar, so 0 is January.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private final SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");

    private List<VehicleData> vehicles;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Written by fetchAddress's success callback and read by startIntentService, which sends it to
     * the address service.
     */
    Location mLastKnownLocation;

    /**
     * Created in onCreate with a Handler on the main thread, so onReceiveResult runs where it may
     * touch the EditText.
     */
    private AddressResultReceiver mResultReceiver;

    /**
     * The formatted location address.
     */
    private String mAddressOutput;

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and updates the location field.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null bundle leaves the location field as it is.
            if (resultData == null) {
                return;
            }

            // Display the address string.
            mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            // A missing address string becomes empty, so the location field is cleared rather than
            // set to null.
            if (mAddressOutput == null) {
                mAddressOutput = "";
            }
            displayAddressOutput();
        }
    }

    /**
     * Updates the address in the UI.
     */
    private void displayAddressOutput() {
        accidentLocationInput.setText(mAddressOutput);
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    final void startIntentService() {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(DamageCardActivity.this, FetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastKnownLocation);

        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.damage_card_spage);
        setCustomTitleBar();

        // These must exist before onResume and fetchAddress use them, which is why they are set up
        // here rather than later in the lifecycle.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Assumes the application object is a PersistenceApplicationContext; every load and save
        // in this class goes through this wrapper.
        entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();

        initializeViews();
    }

    private void initializeViews() {
        accidentDateInput = findViewById(R.id.damage_card_date_input);
        accidentTimeInput = findViewById(R.id.damage_card_time_input);
        accidentLocationInput = findViewById(R.id.damage_card_location_input);
        firstNameInput = findViewById(R.id.damage_card_firstname_input);
        lastNameInput = findViewById(R.id.damage_card_lastname_input);
        streetInput = findViewById(R.id.damage_card_street_input);
        plzInput = findViewById(R.id.damage_card_plz_input);
        licenseInput = findViewById(R.id.damage_card_licenseplate_input);
        insuranceInput = findViewById(R.id.damage_card_insurance_input);
        userAgreementCheckBox = findViewById(R.id.damage_card_chk);
        refreshLocationBtn = findViewById(R.id.damage_card_refresh_loc_btn);
        sendBtn = findViewById(R.id.damage_card_send_btn);
        deleteBtn = findViewById(R.id.damage_card_delete_data_btn);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // New listener objects are attached on every onStart, replacing the previous ones on the
        // same views.
        attachClickListeners();
        attachOnTouchListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets date and time to now first, so that loadData below only overrides them when the
        // stored card holds a date.
        initDateTimePickers();
        // Only the first stored card is used, so the screen works with a single card at a time.
        List<DamageCardData> dataList = entityWrapper.listAll(DamageCardData.class);
        if (dataList != null && dataList.size() > 0) {
            damageCardData = dataList.get(0);
            // The time picker keeps the card it was made with; the next one checks this card.
            removeDialog(TIME_PICKER_DIALOG_ID);
            loadData();
        }
        // Vehicles load after the card, so loadVehicles sees the stored licence and insurance
        // values and leaves them alone.
        vehicles = entityWrapper.listAll(VehicleData.class);
        if(vehicles != null && vehicles.size() >0) {
            loadVehicles();
        }
        // Master data comes last and only fills personal fields that are still empty, so values
        // from the stored card take priority.
        loadAndShowMasterData();
    }

    private void loadVehicles() {
        // Runs only when both vehicle fields are empty; one vehicle is applied directly, and
        // several open a picker.
        if ("".equalsIgnoreCase(licenseInput.getText().toString()) && "".equalsIgnoreCase(insuranceInput.getText().toString())) {
            if(vehicles != null && vehicles.size() > 0) {
                if(vehicles.size() > 1) {
                    Dialog carPickerDialog = createCarPickerDialog();
                    carPickerDialog.show();
                } else {
                    presentCarData(vehicles.get(0));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the card across restarts; if the date or time does not
        // parse, the card keeps its previous values.
        gatherData();
        entityWrapper.saveOrUpdate(damageCardData);
    }

    @Override
    public void onBackPressed() {
        gatherData();
        // With an all-empty master record, the card's personal data becomes the master data
        // without asking.
        if(isMasterDataEmpty()) {
            fillMasterData(damageCardData);
            entityWrapper.saveOrUpdate(masterData);
            super.onBackPressed();
            return;
        }
        // If the card's data differs from the master record, it is first copied into the in-memory
        // master record; the dialog then decides whether that record is saved before leaving.
        if(isDataDifferent(damageCardData)) {
            fillMasterData(damageCardData);
            Dialog replaceDataDialog = createReplaceDataDialog(false);
            replaceDataDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isMasterDataEmpty() {
        // A null master record is not empty. Fields must be empty strings, because a null field
        // makes "".equals return false.
        return masterData != null && "".equals(masterData.firstName) && "".equals(masterData.lastName) && "".equals(masterData.street) && "".equals(masterData.city);
    }

    private void attachClickListeners() {
        ButtonClickListener listener = new ButtonClickListener();
        refreshLocationBtn.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        deleteBtn.setOnClickListener(listener);
    }

    private void attachOnTouchListeners() {
        FieldTouchListener listener = new FieldTouchListener();
        accidentDateInput.setOnTouchListener(listener);
        accidentTimeInput.setOnTouchListener(listener);
    }

    /**
     * Sets the starting date/time of the date pickers to the current day at the current time
     */
    protected void initDateTimePickers() {
        // Re-applies both patterns before formatting, so the fields always show e.g. "05.03.…" and
        // "09:05" in that fixed form.
        formatDate.applyPattern("dd.MM.yyyy");

        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        monthOfYear = now.get(Calendar.MONTH);
        dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        accidentDateInput.setText(formatDate.format(now.getTime()));
        formatTime.applyPattern("HH:mm");
        accidentTimeInput.setText(formatTime.format(now.getTime()));
    }

    private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();

            // Only hour and minute reach the "HH:mm" output, so the date parts of the Calendar do
            // not matter; hourOfDay 9, minute 5 gives "09:05".
            cal.set(0, 0, 0, hourOfDay, minute);
            String formatted = formatTime.format(cal.getTime());

            accidentTimeInput.setText(formatted);
        }
    };

    /**
     * Stores the picked date so the picker reopens on it, writes it to the field, and copies the
     * whole form into the card at once.
     */
    class DateChangeListener implements DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker datePicker, int y, int m, int day) {
            year = y;
            monthOfYear = m;
            dayOfMonth = day;
            Calendar cal = Calendar.getInstance();
            // Hour and minute are zeroed because gatherData combines this date with the separate
            // time field.
            cal.set(year, monthOfYear, dayOfMonth, 0, 0);
            accidentDateInput.setText(formatDate.format(cal.getTime()));
            gatherData();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity calls this only the first time an id is shown and reuses the dialog
        // afterwards until removeDialog is called.
        switch (id) {
            case DATE_PICKER_DIALOG_ID:
                return new CustomDatePickerDialog(this, new DateChangeListener(), year, monthOfYear, dayOfMonth);
            case TIME_PICKER_DIALOG_ID:
                // create a new TimePickerDialog with values you want to show
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // The time picker opens at the current time and is also given the current card
                // object, which is why the dialog is removed whenever that object is replaced.
                return new CustomTimePickerDialog(this, timeSetListener, hour, minute, true, damageCardData);
            default:
                break;
        }
        return null;
    }

    private void loadData() {
        if (damageCardData != null) {
            // An accidentDate of 0 means no date was ever stored, so the fields keep the "now"
            // values from initDateTimePickers.
            if(damageCardData.accidentDate != 0) {
                accidentDateInput.setText(formatDate.format(new Date(damageCardData.accidentDate)));
                accidentTimeInput.setText(formatTime.format(new Date(damageCardData.accidentDate)));
            }
            accidentLocationInput.setText(damageCardData.accidentLocation);
            firstNameInput.setText(damageCardData.firstName);
            lastNameInput.setText(damageCardData.lastName);
            firstNameInput.setText(damageCardData.firstName);
            streetInput.setText(damageCardData.street);
            plzInput.setText(damageCardData.plz);
            licenseInput.setText(damageCardData.licensePlate);
            insuranceInput.setText(damageCardData.insuranceNumber);

        }

    }

    private void loadAndShowMasterData() {
        List<MasterData> masterDataList = entityWrapper.listAll(MasterData.class);
        masterData = new MasterData();
        if (masterDataList != null && masterDataList.size() > 0) {
            masterData = masterDataList.get(0);
        }
        if (masterData != null) {
            presentMasterData(masterData);
        }
    }

    private void presentMasterData(MasterData masterData) {
        // An id of 0 means the record was never stored (the blank one made in
        // loadAndShowMasterData), so nothing is filled from it.
        if (masterData.id != 0) {
            if ("".equals(firstNameInput.getText().toString())) {
                firstNameInput.setText(masterData.firstName);
            }
            if ("".equals(lastNameInput.getText().toString())) {
                lastNameInput.setText(masterData.lastName);
            }
            if ("".equals(streetInput.getText().toString())) {
                streetInput.setText(masterData.street);
            }
            if ("".equals(plzInput.getText().toString())) {
                // The master record's city field is shown in and read back from the postcode
                // input; fillMasterData uses the same pairing.
                plzInput.setText(masterData.city);
            }
        }
    }

    /**
     * Copies the form into the current card, combining the date and time fields into one
     * epoch-millisecond value.
     */
    private void gatherData() {
        Calendar accidentDate = Calendar.getInstance();
        try {
            // Parsing "dd.MM.yyyy" gives midnight of that day; the time field is then added as an
            // offset, so "07:30" adds 7 hours and 30 minutes.
            accidentDate.setTime(formatDate.parse(accidentDateInput.getText().toString()));
            Date time = formatTime.parse(accidentTimeInput.getText().toString());
            accidentDate.add(Calendar.HOUR, time.getHours());
            accidentDate.add(Calendar.MINUTE, time.getMinutes());

            // All assignments sit inside the try, so a date or time that fails to parse leaves
            // every field of the card unchanged, not just the date.
            damageCardData.accidentDate = accidentDate.getTime().getTime();
            damageCardData.accidentLocation = accidentLocationInput.getText().toString();
            damageCardData.firstName = firstNameInput.getText().toString();
            damageCardData.lastName = lastNameInput.getText().toString();
            damageCardData.street = streetInput.getText().toString();
            damageCardData.plz = plzInput.getText().toString();
            damageCardData.licensePlate = licenseInput.getText().toString();
            damageCardData.insuranceNumber = insuranceInput.getText().toString();

        } catch (ParseException e) {
            // A parse failure is only logged; callers go on to save or send the card with its
            // previous values.
            Log.d(tag, e.getMessage());
        }

    }


    private void deleteData() {
        // The id is carried over so the next saveOrUpdate overwrites the same stored row instead
        // of adding a second card.
        Long id = damageCardData.id;
        damageCardData = new DamageCardData();
        damageCardData.id = id;
        // The cached time picker holds the old card, so it is discarded and the next showDialog
        // builds one with the new card.
        removeDialog(TIME_PICKER_DIALOG_ID);
        accidentLocationInput.setText("");
        firstNameInput.setText("");
        lastNameInput.setText("");
        firstNameInput.setText("");
        streetInput.setText("");
        plzInput.setText("");
        licenseInput.setText("");
        insuranceInput.setText("");
        // Resets the date and time to now; the date picker state year/monthOfYear/dayOfMonth is
        // reset with them.
        initDateTimePickers();
        // The vehicle fields were just cleared, so a vehicle is applied again: directly if there
        // is one, through the picker if there are several.
        if(vehicles != null && vehicles.size() >0) {
            if(vehicles.size() > 1) {
                Dialog carPickerDialog = createCarPickerDialog();
                carPickerDialog.show();
            } else {
                presentCarData(vehicles.get(0));
            }
        }
    }

    /**
     * Builds a new card holding only the four personal fields whose inputs are not empty; other
     * fields keep DamageCardData's defaults.
     */
    private DamageCardData gatherDamageCardData() {
        DamageCardData damageCardData = new DamageCardData();
        if (!"".equals(firstNameInput.getText().toString())) {
            damageCardData.firstName = firstNameInput.getText().toString();
        }
        if (!"".equals(lastNameInput.getText().toString())) {
            damageCardData.lastName = lastNameInput.getText().toString();
        }
        if (!"".equals(streetInput.getText().toString())) {
            damageCardData.street = streetInput.getText().toString();
        }
        if (!"".equals(plzInput.getText().toString())) {
            damageCardData.plz = plzInput.getText().toString();
        }
        return damageCardData;
    }

    private boolean isDataDifferent(DamageCardData damageCardData) {
        // A card with any of the four personal fields empty is never treated as different, so the
        // master record is not offered a partial replacement.
        if("".equals(damageCardData.firstName) || "".equals(damageCardData.lastName) || "".equals(damageCardData.plz) || "".equals(damageCardData.street)) {
            return false;
        }
        // The card's plz is compared with the master record's city, matching how fillMasterData
        // copies it.
        return !(damageCardData.firstName.equals(masterData.firstName) && damageCardData.lastName.equals(masterData.lastName)
                && damageCardData.street.equals(masterData.street) && damageCardData.plz.equals(masterData.city));
    }


    private Dialog createReplaceDataDialog(final boolean isDataSending) {
        Dialog replaceDataDialog = new AlertDialog.Builder(this)
        .setMessage(getResources().getString(R.string.damage_card_replace_data_warning))
        .setCancelable(false)
                .setTitle(getResources().getString(R.string.damage_card_replace_data_dialog_title))
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // masterData was filled from the card by the caller before this dialog was
                        // shown, so Yes just saves it.
                        entityWrapper.saveOrUpdate(masterData);
                        if(isDataSending) {
                            sendUserData(damageCardData);
                        } else {
                            // Calls the superclass directly to skip this class's onBackPressed,
                            // which would check the data again and show this dialog a second time.
                            DamageCardActivity.super.onBackPressed();
                        }

                    }
                })
                .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(isDataSending) {
                            sendUserData(damageCardData);
                        } else {
                            DamageCardActivity.super.onBackPressed();
                        }

                    }
                }).create();
        return replaceDataDialog;
    }

    private Dialog createCarPickerDialog() {
        final CharSequence[] items;
        if (vehicles != null && vehicles.size() > 0) {
            // Item positions match the vehicles list, so the index passed to the click listener
            // selects the same vehicle.
            items = new CharSequence[vehicles.size()];
            for(int i = 0; i < vehicles.size(); i++) {
                items[i] = vehicles.get(i).licenseNumber;
            }
        } else {
            items = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_car_dialog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                presentCarData(vehicles.get(item));
            }
        });
        return builder.create();
    }

    private void presentCarData(VehicleData vehicleData) {
        licenseInput.setText(vehicleData.licenseNumber);
        // The insurance input is filled from the vehicle's vehicleNumber.
        insuranceInput.setText(vehicleData.vehicleNumber);
    }

    class FieldTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The dialog opens only on ACTION_UP, so one tap shows it once rather than on every
            // touch event.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                switch (view.getId()) {
                    case R.id.damage_card_date_input:
                        showDialog(DATE_PICKER_DIALOG_ID);
                        break;
                    case R.id.damage_card_time_input:
                        showDialog(TIME_PICKER_DIALOG_ID);
                        break;

                }
            }
            // Every touch is consumed, so these fields never get focus or a keyboard and can only
            // be changed through the pickers.
            return true;
        }
    }

    class ButtonClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.damage_card_send_btn:
                    // Nothing is saved or sent until the agreement box is ticked; otherwise only a
                    // warning toast appears.
                    if (userAgreementCheckBox.isChecked()) {
                        gatherData();
                        entityWrapper.saveOrUpdate(damageCardData);
                        // When an empty master record is filled here, it now equals the card, so
                        // isDataDifferent returns false below and the card is sent directly.
                        if(isMasterDataEmpty()) {
                            fillMasterData(damageCardData);
                            entityWrapper.saveOrUpdate(masterData);
                        }
                        // When the data differs, sending waits for the replace dialog, which sends
                        // after either answer.
                        if(isDataDifferent(damageCardData)) {
                            fillMasterData(damageCardData);
                            Dialog replaceDataDialog = createReplaceDataDialog(true);
                            replaceDataDialog.show();
                        } else {
                            sendUserData(damageCardData);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.damage_card_data_sending_warning), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.damage_card_refresh_loc_btn:
                    fetchAddress();
                    break;
                case R.id.damage_card_delete_data_btn:
                    deleteData();
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Overwrites the in-memory master record only; callers decide whether to save it.
     */
    private void fillMasterData(DamageCardData damageCardData) {
        masterData.firstName = damageCardData.firstName;
        masterData.lastName = damageCardData.lastName;
        masterData.city = damageCardData.plz;
        masterData.street = damageCardData.street;
    }


    /**
     * The annotation has the quickpermissions library request fine location before the body runs.
     */
    @WithPermissions(permissions = Manifest.permission.ACCESS_FINE_LOCATION)
    @SuppressLint("MissingPermission")
    public void fetchAddress() {
        // getLastLocation may deliver null (no recent fix); that case stops silently and leaves
        // the location field unchanged.
        mFusedLocationClient.getLastLocation()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Location", e.getMessage());
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        mLastKnownLocation = location;
                        if (mLastKnownLocation == null) {
                            return;
                        }


                        // Determine whether a Geocoder is available.
                        if (!Geocoder.isPresent()) {
                            Toast.makeText(DamageCardActivity.this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Start service and update UI to reflect new location
                        startIntentService();
                    }
                });

    }

    private void sendUserData(DamageCardData data) {
        // A null card is skipped; otherwise CreateDamageCardAsyncTask gets this activity and the
        // card.
        if (data != null) {
            CreateDamageCardAsyncTask createDamageCardAsyncTask = new CreateDamageCardAsyncTask(this, data);
            createDamageCardAsyncTask.execute();
        }
    }

    @Override
    public String getCustomTitleBarText() {
        return getString(R.string.damage_card_title);
    }

    @Override
    public void onTaskCompleted(String result) {
        accidentLocationInput.setText(result);
    }
}
