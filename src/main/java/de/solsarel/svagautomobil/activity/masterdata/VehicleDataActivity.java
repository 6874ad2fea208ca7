package de.solsarel.svagautomobil.activity.masterdata;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.context.CarInspectionBroadcastReceiver;
import de.solsarel.svagautomobil.context.TermineBroadcastReceiver;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.ui.handlers.LicenceNumberTextWatcher;
import de.solsarel.svagautomobil.utils.CarPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Activity zur Anzeige, Änderung und Speicherung der Fahrzeugdaten.
 * 
 */
public class VehicleDataActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private static final int DATE_PICKER_DIALOG_ID = 1;

	public static final String VEHICLE_ID_EXTRA = "vehicle_id_extra";

	private EditText licensePlateNumTxt;

	private EditText manufacturerTxt;

	private EditText motorOilTxt;

	private EditText tireChangeTxt;

	private EditText termineTxt;

	private EditText inspectionTxt;

	private EditText vehicleNumberTxt;

	private Button saveBtn;

	private Button deleteBtn;

	private EntityWrapper entityWrapper;

	private VehicleData vehicleData;

	/**
	 * 0 stands for a new vehicle. onCreate replaces it with the intent extra, and
	 * gatherAndSaveVehicleData and onResume's fallback row replace it with the id of the saved row.
	 */
	private Long vehicleId = 0L;

	private final Long savedVehicleId = null;

	private int year, monthOfYear, dayOfMonth;

	/**
	 * Format used for the date the picker writes into the tire field.
	 */
	private final SimpleDateFormat formatDate = new SimpleDateFormat(
			"dd.MM.yyyy");

	/**
	 * Set by saveVehicleData and by the license plate dialog buttons. The save button finishes the
	 * activity only when this is true.
	 */
	private boolean vehicleDataSaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicle_data_page);

		setCustomTitleBar();

		final PersistenceApplicationContext ctx = (PersistenceApplicationContext) getApplicationContext();
		entityWrapper = ctx.getEntityWrapper();

		licensePlateNumTxt = (EditText) findViewById(R.id.mDataLicensePlateTxt);
		manufacturerTxt = (EditText) findViewById(R.id.mDataCarManufacturerTxt);
		motorOilTxt = (EditText) findViewById(R.id.mDataCarMotoroilTxt);
		tireChangeTxt = (EditText) findViewById(R.id.mDataCarTiresTxt);
		termineTxt = (EditText) findViewById(R.id.mDataCarTUVTxt);
		inspectionTxt = (EditText) findViewById(R.id.mDataCarInspectionTxt);
		vehicleNumberTxt = (EditText) findViewById(R.id.mDataVehicleNumberTxt);
		saveBtn = (Button) findViewById(R.id.vehicle_data_save_btn);
		deleteBtn = (Button) findViewById(R.id.vehicle_data_delete_btn);

		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		// Touching these two fields opens the reminder screens instead of editing their text.
		termineTxt.setOnTouchListener(this);
		inspectionTxt.setOnTouchListener(this);
		licensePlateNumTxt.addTextChangedListener(new LicenceNumberTextWatcher(
				licensePlateNumTxt));

		final Intent i = getIntent();
		// A missing extra yields 0, which onResume treats as a new vehicle.
		vehicleId = i.getLongExtra(VEHICLE_ID_EXTRA, 0L);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tire field gets its own listener, which opens the date picker.
		final FieldTouchListener fl = new FieldTouchListener();
		tireChangeTxt.setOnTouchListener(fl);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resets the picker start values to today on each resume. They only reach the dialog the
		// first time it is created.
		initDatePickers();

		if (savedVehicleId != null && savedVehicleId != 0L) {
			vehicleId = savedVehicleId;
		}

		// Fahrzeugdaten neu!
		if (vehicleId == 0L) {
			vehicleData = new VehicleData();
		} else { // Fahrzeugdaten ändern...
			// The id is concatenated into the where clause, and only the first matching row is
			// used.
			final List<VehicleData> dataList = entityWrapper.findBy("id = "
					+ vehicleId, VehicleData.class);
			if (dataList != null && dataList.size() > 0) {
				vehicleData = dataList.get(0);
				loadVehicleData();
				// The delete button is shown only when a stored vehicle was loaded.
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				// An id with no stored row falls back to a new record that is persisted right
				// away; its id is kept, so a later resume loads it instead of adding another.
				vehicleData = new VehicleData();
				entityWrapper.saveOrUpdate(vehicleData);
				vehicleId = vehicleData.id;
			}
		}

	}

	/**
	 * Sammelt die vom Benutzer eingegebenen Daten und speichert sie in der DB.
	 * Anschliessend wird die Id des Fahrzeugs ermittelt und die
	 * <code>vehicleId</code>
	 * gesetzt.
	 */
	private void gatherAndSaveVehicleData() {
		vehicleData.licenseNumber = licensePlateNumTxt.getText().toString();
		vehicleData.manufacturer = manufacturerTxt.getText().toString();
		vehicleData.motorOil = motorOilTxt.getText().toString();
		vehicleData.tireSize = tireChangeTxt.getText().toString();
		vehicleData.vehicleNumber = vehicleNumberTxt.getText().toString();
		// The row is stored before the lookup below so that the lookup can find it.
		entityWrapper.saveOrUpdate(vehicleData);

		// Id laden....
		final List<VehicleData> insertedVehicle = entityWrapper.findBy(
				"license_number == \""
						+ vehicleData.licenseNumber.replace("\"", "\"\"")
						+ "\"",
				VehicleData.class);
		// Double quotes in the plate are doubled so the value stays one SQL string literal, e.g.
		// AB"1 becomes "AB""1". The first row with that plate supplies the id. An empty result
		// throws, so callers require a non-empty plate first.
		vehicleId = insertedVehicle.get(0).id;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_DIALOG_ID:
			final DateChangeListener listener = new DateChangeListener();
			// showDialog creates a dialog only once per id and reuses it later, so these values
			// set the picker's date only the first time.
			return new DatePickerDialog(this, listener, year, monthOfYear,
					dayOfMonth);
		default:
			return null;
		}
	}

	/**
	 * Setzt die aktuellen Zeitwerte für die Datepickers.
	 */
	private void initDatePickers() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as DatePickerDialog expects.
		monthOfYear = cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Static so other screens can delete a vehicle too. The row is removed first, then both alarms
	 * are cancelled, their delivered flags are set and the id is dropped from the preferences.
	 * vehicleData.id must be non-null.
	 */
	public static void deleteVehicle(final Activity activity,
			final EntityWrapper entityWrapper, final VehicleData vehicleData) {
		// alles persistierte löschen...
		entityWrapper.delete(vehicleData.id, VehicleData.class);

		final AlarmManager service = (AlarmManager) activity
				.getSystemService(Activity.ALARM_SERVICE);

		// AlarmManager zunächst disablen und dann evtl. angezeigte
		// Warnelemente löschen...
		Intent i = new Intent(activity, TermineBroadcastReceiver.class);
		i.putExtra("vehicleId", vehicleData.id);
		// cancel only matches the scheduled alarm if the receiver class and request code are the
		// same. Extras are ignored when matching, so the per-vehicle request code is what tells
		// vehicles apart.
		PendingIntent pi = PendingIntent
				.getBroadcast(
						activity,
						TermineReminderActivity
								.getRequestIdForVehicle(vehicleData.id), i,
						PendingIntent.FLAG_ONE_SHOT);
		service.cancel(pi);
		CarPreferencesUtil.setTermineAlarmDelivered(activity, vehicleData.id);
		// Inspektion
		i = new Intent(activity, CarInspectionBroadcastReceiver.class);
		i.putExtra("vehicleId", vehicleData.id);
		pi = PendingIntent
				.getBroadcast(
						activity,
						InspectionReminderActivity
								.getRequestIdForVehicle(vehicleData.id), i,
						PendingIntent.FLAG_ONE_SHOT);
		service.cancel(pi);
		CarPreferencesUtil.setInspectionAlarmDelivered(activity, vehicleData.id);

		// The car id is removed by its decimal string form.
		CarPreferencesUtil.removeCarId(activity,
				Long.toString(vehicleData.id));
	}

	/**
	 * Stellt die Fahrzeugdaten in der Eingabemaske dar.
	 */
	private void loadVehicleData() {
		if (vehicleData != null) {
			licensePlateNumTxt.setText(vehicleData.licenseNumber);
			manufacturerTxt.setText(vehicleData.manufacturer);
			motorOilTxt.setText(vehicleData.motorOil);
			tireChangeTxt.setText(vehicleData.tireSize);

			// 0 means no date is set, and the field stays empty. A null date would throw on
			// unboxing. The Termine date shows only month and year.
			if (vehicleData.termineDate != 0L) {
				final SimpleDateFormat termine = new SimpleDateFormat(
						"MM.yyyy");
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(vehicleData.termineDate);
				final String dateString = termine.format(cal.getTime());
				termineTxt.setText(dateString);
			}

			if (vehicleData.inspectionDate != 0L) {
				final SimpleDateFormat inspection = new SimpleDateFormat(
						"dd.MM.yyyy");
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(vehicleData.inspectionDate);
				final String dateString = inspection.format(cal.getTime());
				inspectionTxt.setText(dateString);
			}
			vehicleNumberTxt.setText(vehicleData.vehicleNumber);
		}
	}

	/**
	 * Speichert bei jeder Änderung eines Eingabelements die geänderte
	 * Information umgehend, anstatt auf die Betätigung des Save-Buttons zu
	 * warten.
	 */
	class OnFocusChangeListener implements android.view.View.OnFocusChangeListener {

		@Override
		public void onFocusChange(final View view, final boolean hasFocus) {
			// Acts only when the field loses focus. The view must be an EditText.
			if (!hasFocus) {
				final EditText vehicleDataInputElement = (EditText) view;
				final int id = vehicleDataInputElement.getId();

				final String s = vehicleDataInputElement.getText().toString();

				switch (id) {
				case R.id.mDataCarManufacturerTxt:
					vehicleData.manufacturer = s;
					break;
				case R.id.mDataCarMotoroilTxt:
					vehicleData.motorOil = s;
					break;
				case R.id.mDataCarTiresTxt:
					vehicleData.tireSize = s;
					break;
				case R.id.mDataLicensePlateTxt:
					vehicleData.licenseNumber = s;
					break;
				case R.id.mDataVehicleNumberTxt:
					vehicleData.vehicleNumber = s;
					break;
				}

				entityWrapper.saveOrUpdate(vehicleData);
			}
		}
	}

	/**
	 * Speichert den in der Eingabemaske erfasste Fahrzeugdaten in der
	 * Persistenzschicht. Falls kein Kfz-Kennzeichen angegeben wurde, erscheint
	 * ein Warndialog und die Fahrzeugdaten sind ungueltig
	 */
	private void saveVehicleData() {
		vehicleData.licenseNumber = licensePlateNumTxt.getText().toString();
		vehicleData.manufacturer = manufacturerTxt.getText().toString();
		vehicleData.motorOil = motorOilTxt.getText().toString();
		vehicleData.tireSize = tireChangeTxt.getText().toString();
		vehicleData.vehicleNumber = vehicleNumberTxt.getText().toString();
		// The record is stored even when the plate is empty. The dialog below then decides whether
		// it is kept.
		entityWrapper.saveOrUpdate(vehicleData);

		// Only the empty string counts as missing, so a plate of blanks passes.
		if ("".equalsIgnoreCase(vehicleData.licenseNumber)) {
			final AlertDialog dialog = createLicensePlateDialog(getString(R.string.vehicle_data_license_missing_alert));
			dialog.show();

			vehicleDataSaved = false;
		} else {
			vehicleDataSaved = true;
		}
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.vehicle_data_screen_title);
	}

	/**
	 * Übernimmt das im Dialog gewählte Datum in das Reifen-Feld.
	 */
	class DateChangeListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
			VehicleDataActivity.this.year = year;
			VehicleDataActivity.this.monthOfYear = monthOfYear;
			VehicleDataActivity.this.dayOfMonth = dayOfMonth;

			final Calendar cal = Calendar.getInstance();
			// The month is zero-based: monthOfYear 2 with day 5 gives "05.03." followed by the
			// year.
			cal.set(year, monthOfYear, dayOfMonth, 0, 0);

			tireChangeTxt.setText(formatDate.format(cal.getTime()));
		}
	}

	/**
	 * Listener um den DatePickerDialog anzuzeigen.
	 */
	class FieldTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View view, final MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (view.getId() == R.id.mDataCarTiresTxt) {
					showDialog(DATE_PICKER_DIALOG_ID);
				}
			}

			// Returns true for every event, so the field never handles the touch itself. The
			// picker opens only on release.
			return true;
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.vehicle_data_save_btn:
			saveVehicleData();
			// Stays false when the plate is missing, so the activity stays open behind the dialog.
			if (vehicleDataSaved) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		case R.id.vehicle_data_delete_btn:
			// Removes the row and its alarms. RESULT_OK is returned even though nothing was saved.
			deleteVehicle(this, entityWrapper, vehicleData);

			// unabhängig von Speichern, das ja gar nicht stattfindet!
			vehicleDataSaved = true;

			// falls eine weitere Activity VehicleDataActivity "genutzt" hat...
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}

	/**
	 * Listener für die Anzeige der Activity für die Termine- bzw.
	 * Inspektions-Erinnerung. Ein fehlendes Kfz-Kennzeichen verhindert die
	 * Anzeige.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent e) {
		// A plate is required because gatherAndSaveVehicleData finds the id by plate.
		final boolean licensePlateMissing = "".equalsIgnoreCase(licensePlateNumTxt
				.getText().toString());

		// Only a release on the two reminder fields is consumed. Every other event returns false,
		// so the field still receives it.
		if (MotionEvent.ACTION_UP == e.getAction()) {
			switch (view.getId()) {
			case R.id.mDataCarTUVTxt:
				if (licensePlateMissing) {
					final AlertDialog dialog = createReminderDialog(getString(R.string.vehicle_data_license_missing_alert));
					dialog.show();
				} else {
					// falls das aktuelle Fahrzeug gerade neu aufgesetzt wurde,
					// sind gewisse Felder evtl. nicht persistent...
					gatherAndSaveVehicleData();

					final Intent intent = new Intent(
							VehicleDataActivity.this,
							TermineReminderActivity.class);
					// This is the id just found by plate, so the reminder screen works on the
					// stored row.
					intent.putExtra(VEHICLE_ID_EXTRA, vehicleId);
					startActivityForResult(intent, 0);
				}
				return true;
			case R.id.mDataCarInspectionTxt:
				if (licensePlateMissing) {
					final AlertDialog dialog = createReminderDialog(getString(R.string.vehicle_data_license_missing_alert));
					dialog.show();
				} else {
					gatherAndSaveVehicleData();

					final Intent intent = new Intent(
							VehicleDataActivity.this,
							InspectionReminderActivity.class);
					intent.putExtra(VEHICLE_ID_EXTRA, vehicleId);
					startActivityForResult(intent, 0);
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Erzeugt einen Dialog, der auf das Fehlen der Kfz-Kennzeichen hinweist und
	 * dem Benutzer die Möglichkeit gibt, das Speichern abzubrechen.
	 * 
	 * @param text
	 *            Warntext
	 * @return Dialog
	 */
	private AlertDialog createLicensePlateDialog(final String text) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
				.setCancelable(false)
				.setPositiveButton("Ja", new Dialog.OnClickListener() {
					@Override
					public void onClick(final DialogInterface d, final int id) {
						d.cancel();
						// Keeps the screen open so a plate can be entered.
						vehicleDataSaved = false;
					}
				})
				.setNegativeButton("Abbrechen",
						new Dialog.OnClickListener() {
							@Override
							public void onClick(final DialogInterface d,
									final int id) {
								// Abandons the entry and closes the screen. A new entry's row,
								// stored moments ago, is deleted; a stored vehicle (shown with
								// its delete button) keeps its row.
								vehicleDataSaved = true;
								if (deleteBtn.getVisibility() != View.VISIBLE) {
									entityWrapper.deleteBy(
											"id = " + vehicleData.id,
											VehicleData.class);
								}
								finish();
								d.cancel();
							}
						});
		return builder.create();
	}

	private AlertDialog createReminderDialog(final String text) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text).setCancelable(false)
				.setPositiveButton("OK", new Dialog.OnClickListener() {
					@Override
					public void onClick(final DialogInterface d, final int id) {
						d.cancel();
					}
				});

		return builder.create();
	}
}
