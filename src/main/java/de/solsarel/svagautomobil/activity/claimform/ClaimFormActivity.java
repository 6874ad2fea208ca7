/*
 * Screen for filling in and sending a vehicle damage claim, with the form fields, a list of stored
 * vehicles to pick from, up to four photos and the accident location. On each resume, the claim
 * record and the master data with id 1 and all vehicles are loaded from the entity wrapper and
 * shown. On pause, the form is gathered back into claimData and saved. Photos come from the camera
 * or the gallery, and the id of the clicked photo button, kept in cameraTrigger, picks which of
 * four slots in imagePaths and thumbnailPaths gets the resized copy and the thumbnail. Sending
 * builds a UTF-8 multipart POST on a worker thread and posts the outcome back through a
 * main-thread Handler, which then shows a result dialog.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.livinglifetechway.quickpermissions.annotations.WithPermissions;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActionBarMapActivity;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.CameraProviderResolver;
import de.solsarel.svagautomobil.context.ErrorCodes;
import de.solsarel.svagautomobil.map.FetchAddressIntentService;
import de.solsarel.svagautomobil.map.OnTaskCompleted;
import de.solsarel.svagautomobil.net.CustomSSLSocketFactory;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;
import de.solsarel.svagautomobil.ui.image.ImageUtility;
import de.solsarel.svagautomobil.utils.ImageFilePath;
import de.solsarel.svagautomobil.utils.PhotoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ClaimFormActivity extends BaseActionBarMapActivity implements OnTaskCompleted, OnClickListener {

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate, so the camera target, the
	 * pending image file and the photo slots survive when the activity is recreated, for example
	 * while the camera app is in front.
	 */
	private static final String BUTTON_HEIGHT_PARAM = "button_heigth";
	private static final String BUTTON_WIDTH_PARAM = "button_width";
	private static final String THUMBNAIL_PATH_PARAM = "thumbnailPath";
	private static final String IMAGE_PATH_PARAM = "imagePath";
	private static final String IMAGE_FILE_PARAM = "imageFileTrigger";
	private static final String OUTPUT_FILE_URI_PARAM = "outputFileUriTrigger";
	private static final String CAMERA_TRIGGER_PARAM = "cameraTrigger";

	/**
	 * Request codes checked in onActivityResult; request code 0 is used separately for adding a
	 * vehicle through VehicleDataActivity.
	 */
	protected static final int TAKE_PICTURE = 1;
	protected static final int SELECT_PICTURE = 2;

	/**
	 * Replaced on every resume by loadClaimData, so any reference kept elsewhere goes stale after
	 * the activity comes back to the front.
	 */
	protected ClaimData claimData;
	protected MasterData masterData;
	/**
	 * Filled by loadAndShowCarData from the database and used to find the other radio buttons when
	 * one vehicle is selected.
	 */
	protected List<VehicleData> vehicles = new ArrayList<>();
	protected VehicleData vehicle1Data;
	protected VehicleData vehicle2Data;
	protected EntityWrapper entityWrapper;
	// views
	protected LinearLayout vehiclesRootLayout;

	protected EditText opponentNameTxt;
	protected EditText opponentLastNameTxt;
	protected EditText opponentStreetTxt;
	protected EditText opponentCityTxt;
	protected EditText opponentPhoneTxt;
	protected EditText opponentEmailTxt;

	protected EditText insuranceHolderNameTxt;
	protected EditText insuranceHolderLastNameTxt;
	protected EditText insuranceHolderCityTxt;
	protected EditText insuranceHolderStreetTxt;
	protected EditText insuranceHolderPhoneTxt;

	protected EditText svConsultantNameTxt;
	protected EditText svConsultantLastNameTxt;
	protected EditText svConsultantEmailTxt;
	protected EditText svConsultantTelephone;
	protected EditText dateText;

	protected int year;
	protected int monthOfYear;
	protected int dayOfMonth;

	protected Button readNoteBtn;

	protected ImageButton refreshLocBtn;
	protected Button deleteDataBtn;

	protected EditText damageTypeText;
	protected EditText driverTypeTxt;
	protected EditText accidentLocationTxt;
	protected EditText damageDescTxt;
	protected EditText accidentDescTxt;

	public EditText currentLocationTxt;

	protected ProgressDialog progressDialog;
	protected TextView sendClaimFormTitle;

	protected ArrayAdapter<CharSequence> damageTypeArrayAdapter;
	protected ArrayAdapter<CharSequence> driverTypeArrayAdapter;

	protected Button selectCar1Btn;
	protected Button selectCar2Btn;

	protected ImageButton photoBtn1;
	protected ImageButton photoBtn2;
	protected ImageButton photoBtn3;
	protected ImageButton photoBtn4;

	/**
	 * View id of the photo button that opened the camera dialog, or 0 when none has been clicked;
	 * resolveImagePathArrayIndex maps it to a slot from 0 to 3.
	 */
	protected int cameraTrigger = 0;

	/**
	 * Created in onCreate on the main thread, so runnables posted from the sending thread run on
	 * the UI thread where dialogs can be shown.
	 */
	private Handler sendingDataHandler;

	/**
	 * Last known pixel size of the first photo button, used as a fallback when a button reports 0
	 * width or height because it is not laid out yet.
	 */
	protected int button_width;
	protected int button_heigth;

	/**
	 * Target file and its FileProvider URI for the camera capture; both must still be set when the
	 * camera result arrives, which is why they are saved in the instance state.
	 */
	protected Uri outputFileUri;
	protected File imageFile;

	/**
	 * Parallel arrays with one slot per photo button: thumbnailPaths holds private thumbnail file
	 * names and imagePaths holds resized images that are sent as photo1 to photo4.
	 */
	protected String[] thumbnailPaths;
	protected String[] imagePaths;

	protected TextView addVehicleText;

	private FusedLocationProviderClient mFusedLocationClient;
	private String mAddressOutput;
	private AddressResultReceiver mResultReceiver;
	/**
	 * Set when VehicleDataActivity, started with request code 0, returns RESULT_OK; the next
	 * loadAndShowCarData then selects the last vehicle in the list and clears this flag.
	 */
	private boolean isVehicleNumberChanged = false;
	boolean showNoticeDialog = false;
	Location mLastKnownLocation;
	/**
	 * Written by the sending thread and read by the finishing runnable on the UI thread, together
	 * with errorCode, to choose the result dialog.
	 */
	boolean requestSuccess = false;
	private ErrorCodes errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.claim_form);
		ClaimFormFieldInitializer.initializeFromView(this);

		setCustomTitleBar();
		// The Handler is made on the main thread, so address results are delivered there and can
		// update the location field directly.
		mResultReceiver = new AddressResultReceiver(new Handler());
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();
		claimData = new ClaimData();
		// Four empty strings mean that no photo has been taken for any slot; getMultipartEntity
		// skips empty entries.
		imagePaths = new String[] { "", "", "", "" };
		thumbnailPaths = new String[] { "", "", "", "" };
		// Restoring overwrites the empty defaults with the arrays saved in onSaveInstanceState,
		// keeping photos and a pending camera capture across recreation.
		if (savedInstanceState != null) {
			cameraTrigger = savedInstanceState.getInt(CAMERA_TRIGGER_PARAM);
			imageFile = (File) savedInstanceState.getSerializable(IMAGE_FILE_PARAM);
			outputFileUri = savedInstanceState.getParcelable(OUTPUT_FILE_URI_PARAM);
			button_width = savedInstanceState.getInt(BUTTON_WIDTH_PARAM);
			button_heigth = savedInstanceState.getInt(BUTTON_HEIGHT_PARAM);
			thumbnailPaths = savedInstanceState.getStringArray(THUMBNAIL_PATH_PARAM);
			imagePaths = savedInstanceState.getStringArray(IMAGE_PATH_PARAM);
		}
		sendingDataHandler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners, adapters and the date field are set up on every start; the adapters are
		// rebuilt here because onStop drops them.
		attachListeners();
		initArrayItems();
		initDatePickers();
		// Request code 0 is what onActivityResult checks to mark that a vehicle may have been
		// added.
		addVehicleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(ClaimFormActivity.this, VehicleDataActivity.class), 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Claim data must be loaded before the master and car data, because loadAndShowCarData
		// writes the selected vehicleId into the current claimData object; in the other order that
		// choice would be lost when claimData is replaced.
		if (loadClaimData()) {
			showClaimData();
		}
		loadAndShowMasterData();
		pickCar(true);
		// These sizes can be 0 if layout has not run yet; setPhotoButtonThumbnail only uses them
		// when the button itself reports 0.
		button_heigth = photoBtn1.getHeight();
		button_width = photoBtn1.getWidth();
	}

	protected void attachListeners() {
		ClaimFormActivityListenerHandler.attachListeners(this);
		photoBtn1.setOnClickListener(this);
		photoBtn2.setOnClickListener(this);
		photoBtn3.setOnClickListener(this);
		photoBtn4.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The form is gathered into claimData first so that the record saved here matches what the
		// user typed.
		ClaimFormActivityDataHandler.gatherClaimData(this);
		entityWrapper.saveOrUpdate(claimData);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cleared to free the adapters while the screen is hidden; initArrayItems in onStart
		// creates them again.
		driverTypeArrayAdapter = null;
		damageTypeArrayAdapter = null;
	}

	@Override
	public void onBackPressed() {
		// Gathered first so the comparisons below see the current field values rather than the
		// last saved ones.
		ClaimFormActivityDataHandler.gatherClaimData(this);

		// When no personal master data exists yet, the claim's name, address and phone are adopted
		// as master data and saved without asking.
		if (isMasterDataEmpty()) {
			fillMasterData(claimData);
			entityWrapper.saveOrUpdate(masterData);
			super.onBackPressed();
			return;
		}

		// Asks only when all five personal fields are filled and one of them differs; masterData
		// is overwritten in memory before the dialog, and only the positive button saves it.
		if (isDataDifferent(claimData)) {
			fillMasterData(claimData);
			createReplaceDataDialog(false).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 *
	 * @return true if masterData is present, but its name and address fields are empty.
	 */
	boolean isMasterDataEmpty() {
		// The telephone field is not part of this check, so master data holding only a phone
		// number still counts as empty.
		return masterData != null && "".equals(masterData.firstName) && "".equals(masterData.lastName)
				&& "".equals(masterData.street) && "".equals(masterData.city);
	}

	/**
	 * Transfer data from claimData pojo to masterData pojo.
	 *
	 * @param claimData the source of the personal data
	 */
	void fillMasterData(ClaimData claimData) {
		// Only the in-memory object changes here; callers persist it with saveOrUpdate, either
		// directly or through the replace-data dialog.
		masterData.firstName = claimData.firstName;
		masterData.lastName = claimData.lastName;
		masterData.city = claimData.city;
		masterData.street = claimData.street;
		masterData.telephone = claimData.telephone;
	}

	/**
	 * Returns boolean value, if the data provided is different from
	 * masterData.
	 *
	 * @param claimData the data to compare with masterData
	 * @return false if any of the fields is empty, otherwise whether any field differs
	 */
	boolean isDataDifferent(ClaimData claimData) {
		// No data in the field
		if ("".equals(claimData.firstName) || "".equals(claimData.lastName) || "".equals(claimData.city)
				|| "".equals(claimData.street) || "".equals(claimData.telephone)) {
			return false;
		}

		// For example, claim data that matches the master data except for the telephone returns
		// true, while a claim with an empty street returns false before any comparison is made.
		return !(claimData.firstName.equals(masterData.firstName)
				&& claimData.lastName.equals(masterData.lastName) && claimData.street.equals(masterData.street)
				&& claimData.city.equals(masterData.city) && claimData.telephone.equals(masterData.telephone));
	}

	Dialog createReplaceDataDialog(final boolean isDataSending)
	{
		// The dialog cannot be cancelled, so the user must pick a button; both buttons continue in
		// the same way, either sending the form or leaving the screen, depending on isDataSending.
		return new AlertDialog.Builder(ClaimFormActivity.this)
				.setMessage(getResources().getString(R.string.damage_card_replace_data_warning))
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.damage_card_replace_data_dialog_title))
				.setPositiveButton("Ja",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Only this button persists masterData, which fillMasterData has
								// already overwritten in memory.
								entityWrapper.saveOrUpdate(masterData);
								if (isDataSending)
								{
									sendClaimFormData();
								} else
								{
									// Calls the Activity's back handling directly, bypassing this
									// class's onBackPressed so the comparison and dialog are not
									// triggered again.
									ClaimFormActivity.super.onBackPressed();
								}
							}
						})
				.setNegativeButton("Nein",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (isDataSending)
								{
									sendClaimFormData();
								} else
								{
									ClaimFormActivity.super.onBackPressed();
								}
							}
						})
				.create();
	}

	/**
	 * These ids are the ones passed to showDialog. The sent, not-sent and certificate error dialogs
	 * are shown after sending, and any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ClaimFormActivityDialogFactory.DATE_PICKER_DIALOG_ID:
			// The Activity caches a dialog after its first creation for a given id, so this picker
			// starts at the year, month and day set by initDatePickers when it is first shown.
			dialog = new DatePickerDialog(this, new ClaimFormActivityUIHandlers.DateChangeListener(this), year,
					monthOfYear, dayOfMonth);
			break;
		case ClaimFormActivityDialogFactory.DRIVER_TYPE_PICKER_DIALOG_ID:
			dialog = ClaimFormActivityDialogFactory.createDriverTypePickerDialog(this);
			break;
		case ClaimFormActivityDialogFactory.DAMAGE_TYPE_PICKER_DIALOG_ID:
			dialog = ClaimFormActivityDialogFactory.createDamageTypePickerDialog(this);
			break;
		case ClaimFormActivityDialogFactory.PRE_CAMERA_DIALOG:
			dialog = ClaimFormActivityDialogFactory.createPreCameraDialog(this);
			break;
		case ClaimFormActivityDialogFactory.EMAIL_NOTE_DIALOG:
			dialog = ClaimFormActivityDialogFactory.createEmailNoteDialog(this);
			break;
		case ClaimFormActivityDialogFactory.DELETE_CLAIM_DATA_DIALOG:
			dialog = ClaimFormActivityDialogFactory.createDeleteDataDialog(this);
			break;
		case ClaimFormActivityDialogFactory.NO_CONNECTION_DIALOG:
			dialog = AlertDialogFactory.createAlert(this, getString(R.string.claim_form_no_connection_msg), "");
			break;
		case ClaimFormActivityDialogFactory.CLAIM_FORM_SENT_DIALOG:
			dialog = AlertDialogFactory.createAlert(this, getString(R.string.request_status_ok), "");
			break;
		case ClaimFormActivityDialogFactory.CLAIM_FORM_NOT_SENT_DIALOG:
			dialog = ClaimFormActivityDialogFactory.createFormNotSentDialog(this);
			break;
		case ClaimFormActivityDialogFactory.CLAIM_FORM_NO_CAR_PRESENT_DIALOG:
			dialog = ClaimFormActivityDialogFactory.createNoCarSelectedDialog(this);
			break;
		case ClaimFormActivityDialogFactory.CLAIM_FORM_SERTIFICATE_ERROR:
			dialog = AlertDialogFactory.createAlert(this, getString(R.string.claim_form_certificate_error_message), getString(R.string.claim_form_certificate_error_title));
			break;
		default:
			break;
		}

		return dialog;
	}

	private void addVehicleToUI(final LinearLayout root, int i, final VehicleData vehicleData) {
		final LayoutInflater inflater = getLayoutInflater();
		// The view is inflated without attaching it so the item can be added at the end of root
		// below; the index argument is not used for placement.
		final View vehicleView = inflater.inflate(R.layout.claimform_vehicle_item, root, false);
		final TextView vehicleTitleView = (TextView) vehicleView.findViewById(R.id.claimform_vehicle_item_title);
		vehicleTitleView.setText(vehicleData.licenseNumber);

		// The VehicleData object is used as the tag, and findViewWithTag compares tags with equals
		// to find this button again later.
		final RadioButton radioButton = (RadioButton) vehicleView.findViewById(R.id.claimform_vehicle_radio);
		// Make our radio button have the vehicle. This way we can find it
		// again later.
		radioButton.setTag(vehicleData);

		// Tapping the row opens the vehicle editor with startActivity rather than for a result, so
		// returning from it does not set isVehicleNumberChanged.
		vehicleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent startVehicleDataActivityIntent = new Intent(ClaimFormActivity.this, VehicleDataActivity.class);
				startVehicleDataActivityIntent.putExtra("vehicle_id_extra", vehicleData.id);
				startActivity(startVehicleDataActivityIntent);
			}
		});

		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is ignored; only a check stores the vehicle's id and plate in
				// claimData and clears the other buttons.
				if (isChecked) {
					claimData.vehicleId = vehicleData.id;
					claimData.licensePlateNumber = vehicleData.licenseNumber;
					unselectAllOtherRadioButtonsExceptThis(root, vehicleData);
				}
			}
		});

		root.addView(vehicleView, root.getChildCount());
	}

	private void unselectAllOtherRadioButtonsExceptThis(final LinearLayout root, VehicleData vehicleData) {
		// Each radio button sits in its own inflated item, so only one is kept checked by hand:
		// every other vehicle's button is found by its tag and unchecked, and that uncheck fires
		// its listener with false, which does nothing.
		for (VehicleData vehicle : vehicles) {
			if (!vehicle.id.equals(vehicleData.id)) {
				final RadioButton otherRadioButton = (RadioButton) root.findViewWithTag(vehicle);
				if (otherRadioButton != null && otherRadioButton.isChecked()) {
					otherRadioButton.setChecked(false);
				}
			}
		}
		// Checking a button that is already checked does not fire the change listener again, so
		// this does not recurse.
		final RadioButton thisButton = (RadioButton) root.findViewWithTag(vehicleData);
		thisButton.setChecked(true);

	}

	private void setCheckedVehicle(final LinearLayout root, VehicleData vehicleData) {
		// The button is missing when the vehicle was not added to the layout, so the null check
		// skips it.
		RadioButton checkedButton = (RadioButton) root.findViewWithTag(vehicleData);
		if (checkedButton != null) {
			checkedButton.setChecked(true);
		}
	}

	protected void initArrayItems() {
		driverTypeArrayAdapter = ArrayAdapter.createFromResource(this, R.array.driver_types,
				android.R.layout.simple_spinner_item);
		damageTypeArrayAdapter = ArrayAdapter.createFromResource(this, R.array.damage_types,
				android.R.layout.simple_spinner_item);
	}

	protected void initDatePickers() {
		// The picker fields start at today's date on every start, and the text field is reset to
		// today.
		final Calendar calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		this.monthOfYear = calendar.get(Calendar.MONTH);
		this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		dateText.setOnTouchListener(new ClaimFormActivityUIHandlers.DateFieldTouchListener(this));
		// Calendar months start at 0, so the month is increased by one; the int addition runs
		// before string concatenation, so a month of 0 gives the text "1-" followed by day and
		// year.
		dateText.setText(monthOfYear + 1 + "-" + dayOfMonth + "-" + year);
	}

	protected boolean loadClaimData() {

		// The claim is always stored under id 1. When no record exists, a fresh ClaimData is used
		// and the method reports false, so the empty object is not pushed into the views.
		claimData = entityWrapper.findById(1L, ClaimData.class);
		if (claimData == null) {
			claimData = new ClaimData();
		}
		return claimData.id == 0 ? false : true;
	}

	protected void showClaimData() {
		ClaimFormActivityDataHandler.presentClaimData(this);
	}

	protected void loadAndShowMasterData() {
		// A new MasterData is created when none is stored, so masterData is not null after this
		// call.
		masterData = entityWrapper.findById(1L, MasterData.class);
		if (masterData != null) {
			ClaimFormActivityDataHandler.presentMasterData(this, masterData);
		} else {
			masterData = new MasterData();
		}

		loadAndShowCarData();
	}

	private void loadAndShowCarData() {
		// The list is rebuilt from the database each time, so vehicles added or removed elsewhere
		// show up on resume.
		vehiclesRootLayout.removeAllViews();
		vehicles = entityWrapper.listAll(VehicleData.class);

		if (vehicles != null && vehicles.size() > 0) {
			for (VehicleData vehicleData : vehicles) {
				// check if the license number is empty
				if ("".equalsIgnoreCase(vehicleData.licenseNumber)) {
					// Vehicles without a license number are deleted instead of being shown.
					VehicleDataActivity.deleteVehicle(this, entityWrapper, vehicleData);
				} else {
					addVehicleToUI(vehiclesRootLayout, 0, vehicleData);
					// retrieve last added vehicle id from vehicle list
					if (isVehicleNumberChanged) {
						// After a vehicle is added, the last vehicle in the list becomes the
						// selection; it is checked once the loop reaches that vehicle below.
						claimData.vehicleId = vehicles.get(vehicles.size() - 1).id;
					}
					// select default the first vehicle
					if (vehicles.size() == 1) {
						// With exactly one stored vehicle, that vehicle is selected whatever
						// vehicleId held before.
						claimData.vehicleId = vehicleData.id;
					}
					// check whether claim data contains the previos saved vehicleId
					if (claimData.vehicleId != 0 && vehicleData.id.equals(claimData.vehicleId)) {
						// A vehicleId of 0 means nothing is selected, so no button is checked.
						setCheckedVehicle(vehiclesRootLayout, vehicleData);
					}
				}
			}
		} else {
			// With no vehicles, the selection is cleared so the claim does not point at a deleted
			// vehicle.
			claimData.vehicleId = 0L;
		}
		// Reset after one pass so the last vehicle is forced into the selection only once per add.
		isVehicleNumberChanged = false;
	}

	protected void clearClaimData() {
		// Resets the claim, every photo slot and the pending camera state, restores the default
		// photo backgrounds, then redraws the form and reloads the master and vehicle data.
		claimData = new ClaimData();
		imagePaths = new String[] { "", "", "", "" };
		thumbnailPaths = new String[] { "", "", "", "" };
		outputFileUri = null;
		imageFile = null;
		cameraTrigger = 0;
		photoBtn1.setBackgroundResource(R.drawable.button_fotos_config);
		photoBtn2.setBackgroundResource(R.drawable.button_fotos_config);
		photoBtn3.setBackgroundResource(R.drawable.button_fotos_config);
		photoBtn4.setBackgroundResource(R.drawable.button_fotos_config);
		showClaimData();
		loadAndShowMasterData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CAMERA_TRIGGER_PARAM, cameraTrigger);
		outState.putSerializable(IMAGE_FILE_PARAM, imageFile);
		outState.putParcelable(OUTPUT_FILE_URI_PARAM, outputFileUri);
		// The current button size is saved, not the fields, so a layout done since onResume is
		// kept.
		outState.putInt(BUTTON_WIDTH_PARAM, photoBtn1.getWidth());
		outState.putInt(BUTTON_HEIGHT_PARAM, photoBtn1.getHeight());
		outState.putStringArray(THUMBNAIL_PATH_PARAM, thumbnailPaths);
		outState.putStringArray(IMAGE_PATH_PARAM, imagePaths);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Photo results are handled only on RESULT_OK, so a cancelled camera or gallery leaves the
		// slot unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PICTURE) {
				onCameraPhotoTaken();
			} else if (requestCode == SELECT_PICTURE) {
				onAlbumPhotoSelected(data);
			}
		}
		// onActivityResult runs before onResume, so the loadAndShowCarData call in the next
		// onResume sees this flag.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			isVehicleNumberChanged = true;
		}
	}

	protected void onAlbumPhotoSelected(Intent data) {
		if (data != null) {
			// The chosen content URI is turned into a file path; when that fails, the user sees a
			// toast and no slot changes.
			String imageFilePath = ImageFilePath.getPath(ClaimFormActivity.this, data.getData());
			if (imageFilePath != null) {
				setPhotoButtonThumbnail(imageFilePath, cameraTrigger);
				String finalImagePath = resizeImageForEmail(imageFilePath);
				// A null result, for example when external storage is not mounted, keeps the
				// previous image path in the slot even though the thumbnail was already replaced.
				if (finalImagePath != null) {
					imagePaths[resolveImagePathArrayIndex()] = finalImagePath;
				}
			} else {
				Toast.makeText(getApplicationContext(), "Error when selecting image from gallery. Please try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private String getAlbumImagePath(Uri uri) {
		Cursor cursor = null;
		cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	private void onCameraPhotoTaken() {
		// All three checks are needed because the camera may return RESULT_OK without writing the
		// file, and the fields may be unset after recreation.
		if (outputFileUri != null && imageFile != null && imageFile.exists()) {
			setPhotoButtonThumbnail(imageFile.getAbsolutePath(), cameraTrigger);
			String finalImagePath = resizeImageForEmail(imageFile.getAbsolutePath());
			if (finalImagePath != null) {
				imagePaths[resolveImagePathArrayIndex()] = finalImagePath;
			}
		}

	}

	private void setPhotoButtonThumbnail(final String filePath, final int buttonTrigger) {
		// The thumbnail is written to a new app-private file and then read back through
		// fetchThumbnail.
		final String thumbnailName = ImageUtility.generateThumbnailName();
		try {
			final ImageButton imgBtn = (ImageButton) findViewById(buttonTrigger);
			// A width of 0 means the button has not been measured, so the size saved from onResume
			// or the instance state is used instead.
			int width = imgBtn.getWidth() > 0 ? imgBtn.getWidth() : button_width;
			int height = imgBtn.getHeight() > 0 ? imgBtn.getHeight() : button_heigth;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The button size is multiplied by the screen density; for example, a width of 100 at
			// a density of 2.0 gives a thumbnail 200 wide.
			ImageUtility.resizeAndSaveImage(filePath, Math.round(width * metrics.density),
					Math.round(height * metrics.density), ClaimFormActivity.this.openFileOutput(thumbnailName, MODE_PRIVATE));
			BitmapDrawable thumbnail = ClaimFormActivityDataHandler.fetchThumbnail(this, thumbnailName);
			if (thumbnail != null) {
				try {
					// setBackground is looked up by reflection so the same code runs where the
					// method is missing; a NoSuchMethodException falls back to the older
					// setBackgroundDrawable.
					Method m = View.class.getMethod("setBackground", Drawable.class);
					m.invoke(imgBtn, thumbnail);
				} catch (NoSuchMethodException e) {
					imgBtn.setBackgroundDrawable(thumbnail);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				// The thumbnail name is recorded only when the thumbnail could be loaded, in the
				// slot chosen by cameraTrigger.
				thumbnailPaths[resolveImagePathArrayIndex()] = thumbnailName;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private String resizeImageForEmail(String filePath) {
		String state = Environment.getExternalStorageState();
		String finalFile = null;
		
		// Without mounted external storage, no resized copy is made and null is returned.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			finalFile = ImageUtility.resizeAndSaveImage(filePath, Environment.getExternalStorageDirectory());
		}
		return finalFile;
	}

	private int resolveImagePathArrayIndex() {
		int index = 0;
		// For example, a cameraTrigger of R.id.photo_btn3 gives index 2, so the image is sent as
		// photo3; the first button's id and any unknown id both map to index 0.
		switch (cameraTrigger) {
		case R.id.photo_btn2:
			index = 1;
			break;
		case R.id.photo_btn3:
			index = 2;
			break;
		case R.id.photo_btn4:
			index = 3;
			break;
		default:
			break;
		}
		return index;
	}

	protected void pickCar(boolean changeNeeded) {

		// The flag defaults to true when it was never written; a call with changeNeeded set clears
		// it, and a call without it only reads it.
		SharedPreferences settings = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE);
		boolean isMasterDataChanged = (settings.getBoolean("isMasterDataChanged", true));

		if (changeNeeded) {
			if (isMasterDataChanged) {
				SharedPreferences.Editor prefEditor = getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE).edit();
				prefEditor.putBoolean("isMasterDataChanged", false);
				prefEditor.commit();
			}
		}
	}

	/**
	 * Prepare claim form data to be sent as MultipartEntity with files
	 * attached. Then create a separate thread to send the data to remote
	 * server.
	 */
	protected void sendClaimFormData() {
		// The progress dialog stays up until finishSending dismisses it on the main thread.
		progressDialog = ClaimFormActivityDialogFactory.createProgressDialog(this);
		progressDialog.show();

		final Runnable finishSending = new Runnable() {
			public void run() {
				// The null and isShowing checks guard against the dialog having been closed
				// already when this runnable runs.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (requestSuccess) {
					showDialog(ClaimFormActivityDialogFactory.CLAIM_FORM_SENT_DIALOG);
				} else {
					// errorCode is set at the start of the worker and again in each catch. Only
					// SERTIFICATE_ERROR gets the certificate dialog; every other failure shows the
					// not-sent dialog.
					switch (errorCode)
					{
						case SERTIFICATE_ERROR:
							showDialog(ClaimFormActivityDialogFactory.CLAIM_FORM_SERTIFICATE_ERROR);
							break;
						default:
							showDialog(ClaimFormActivityDialogFactory.CLAIM_FORM_NOT_SENT_DIALOG);
							break;
					}
				}
			}
		};

		// Network I/O runs on this separate thread, and every result reaches the UI only through
		// sendingDataHandler.
		Thread sendingDataThread = new Thread(new Runnable() {
			public void run() {
				try {
					// general failure unless a more specific error is detected below
					errorCode = ErrorCodes.CLAIM_FORM_ERROR;
					HttpClient httpClient = CustomSSLSocketFactory.getNewHttpClient(ClaimFormActivity.this);
					String requestUrl = getString(R.string.claim_data_service_url);
					HttpPost request = new HttpPost(requestUrl);

					HttpEntity multipartEntity = getMultipartEntity();
					request.setEntity(multipartEntity);
					HttpResponse response = httpClient.execute(request);
					// Only HTTP 200 counts as success; any other status shows the not-sent dialog
					// with the general error code.
					requestSuccess = (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) ? true
							: false;
					if (response != null) {
						Log.v("HttpTest", response.getStatusLine().toString());
					}
				} catch (SSLHandshakeException e)
				{
					errorCode = ErrorCodes.SERTIFICATE_ERROR;
					requestSuccess = false;
					e.printStackTrace();
					Log.e("ClaimFormActivity.sendClaimFormData", String.valueOf(e.getMessage()));
				}
				catch (Exception e) {
					errorCode = ErrorCodes.CLAIM_FORM_ERROR;
					requestSuccess = false;
					e.printStackTrace();
					Log.e("ClaimFormActivity.sendClaimFormData", String.valueOf(e.getMessage()));
				} finally {
					// Posting in finally means the progress dialog is closed and a result dialog
					// is shown on success and on every exception.
					sendingDataHandler.post(finishSending);
				}
			}
		});
		sendingDataThread.start();
	}

	/**
	 * Prepare MultipartEntity for sending files and data.
	 */
	private HttpEntity getMultipartEntity() {
		// Every text part is sent as UTF-8 text/plain, with browser-compatible multipart headers.
		Charset charset = Charset.forName("UTF-8");
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
		// The customer id and security token come from string resources and are sent as the first
		// form parts.
		String CID_VALUE = this.getString(R.string.claim_data_customer_id);
		String SECURITY_TOKEN = this.getString(R.string.claim_data_security_token);
		String firstName = ((EditText) findViewById(R.id.cf_name_txt)).getText().toString();
		String lastName = ((EditText) findViewById(R.id.cf_lastname_txt)).getText().toString();
		String street = ((EditText) findViewById(R.id.cf_street_txt)).getText().toString();
		String city = ((EditText) findViewById(R.id.cf_city_txt)).getText().toString();
		String phoneNumber = ((EditText) findViewById(R.id.cf_phone_txt)).getText().toString();
		// The plate comes from claimData, set when a vehicle radio button is checked, not from a
		// text field.
		String vehicleLicensePlateNumber = this.claimData.licensePlateNumber;
		String dateOfClaim = ((EditText) findViewById(R.id.cf_date_txt)).getText().toString();
		String claimPlace = ((EditText) findViewById(R.id.cf_location_txt)).getText().toString();

		String drivingSituation = ((EditText) findViewById(R.id.cf_happening_txt)).getText().toString();
		String damageDescription = ((EditText) findViewById(R.id.cf_damage_info_txt)).getText().toString();
		String opponentFirstName = ((EditText) findViewById(R.id.cf_opponent_name_txt)).getText().toString();
		String opponentLastName = ((EditText) findViewById(R.id.cf_opponent_lastname_txt)).getText().toString();
		String opponentPhone = ((EditText) findViewById(R.id.cf_opponent_phone_txt)).getText().toString();
		String opponentStreet = ((EditText) findViewById(R.id.cf_opponent_street_txt)).getText().toString();
		String opponentCity = ((EditText) findViewById(R.id.cf_opponent_city_txt)).getText().toString();
		String opponentEmail = ((EditText) findViewById(R.id.cf_opponent_email_txt)).getText().toString();
		String svConsultantFirstName = ((EditText) findViewById(R.id.cf_consultant_name_txt)).getText().toString();
		String svConsultantLastName = ((EditText) findViewById(R.id.cf_consultant_lastname_txt)).getText().toString();
		String svConsultantEmail = ((EditText) findViewById(R.id.cf_consultant_email_txt)).getText().toString();
		String svConsultantPhone = ((EditText) findViewById(R.id.cf_consultant_phone_txt)).getText().toString();
		String driverType = ((EditText) findViewById(R.id.cf_driver_type_txt)).getText().toString();
		String damageType = ((EditText) findViewById(R.id.cf_damage_type_txt)).getText().toString();

		multipartEntity.addPart("securityToken", createStringBody(SECURITY_TOKEN, charset));
		multipartEntity.addPart("CID", createStringBody(CID_VALUE, charset));
		multipartEntity.addPart("typeOfLoss", createStringBody(damageType, charset));
		multipartEntity.addPart("driverType", createStringBody(driverType, charset));
		multipartEntity.addPart("firstName", createStringBody(firstName, charset));
		multipartEntity.addPart("lastName", createStringBody(lastName, charset));
		multipartEntity.addPart("street", createStringBody(street, charset));
		multipartEntity.addPart("city", createStringBody(city, charset));
		multipartEntity.addPart("phone", createStringBody(phoneNumber, charset));
		multipartEntity.addPart("licensePlate", createStringBody(vehicleLicensePlateNumber, charset));
		multipartEntity.addPart("claimDate", createStringBody(dateOfClaim, charset));
		multipartEntity.addPart("claimPlace", createStringBody(claimPlace, charset));
		multipartEntity.addPart("circumstancesDescription", createStringBody(drivingSituation, charset));
		multipartEntity.addPart("damageDescription", createStringBody(damageDescription, charset));
		multipartEntity.addPart("claimantFirstName", createStringBody(opponentFirstName, charset));
		multipartEntity.addPart("claimantLastName", createStringBody(opponentLastName, charset));
		multipartEntity.addPart("claimantStreetAndNumber", createStringBody(opponentStreet, charset));
		multipartEntity.addPart("claimantCity", createStringBody(opponentCity, charset));
		multipartEntity.addPart("claimantBusinessPhone", createStringBody(opponentPhone, charset));
		multipartEntity.addPart("claimantEmail", createStringBody(opponentEmail, charset));
		multipartEntity.addPart("consultantsFirstName", createStringBody(svConsultantFirstName, charset));
		multipartEntity.addPart("consultantsLastName", createStringBody(svConsultantLastName, charset));
		multipartEntity.addPart("consultantsEmail", createStringBody(svConsultantEmail, charset));
		multipartEntity.addPart("consultantsPhone", createStringBody(svConsultantPhone, charset));

		// Add the Car Repair data retrieved from Database
		ClaimFormMultipartContentProvider.generateCarDamageData(this, multipartEntity, entityWrapper);

		// Photo parts are numbered by slot, not by count; for example, if only slot 2 holds an
		// existing file, the entity gets a single part named photo3.
		for (int i = 0; i < imagePaths.length; i++) {
			String imagePath = imagePaths[i];
			if (imagePath != null && !"".equals(imagePath)) {
				File file = new File(imagePath);
				if (file.exists()) {
					FileBody fileBody = new FileBody(file);
					multipartEntity.addPart("photo" + (i + 1), fileBody);
				}
			}
		}
		return multipartEntity;
	}

	/**
	 * The catch is only there for the checked exception that the StringBody constructor declares;
	 * null is returned if it is thrown.
	 */
	private ContentBody createStringBody(final String body, final Charset charset) {
		ContentBody contentBody = null;
		try {
			contentBody = new StringBody(body, "text/plain", charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return contentBody;
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.claim_form_title);
	}

	@Override
	public void onTaskCompleted(String result) {
		// Callback for an address lookup task; the result replaces the accident location text.
		accidentLocationTxt.setText(result);
	}

	private void displayAddressOutput() {
		accidentLocationTxt.setText(mAddressOutput);
	}

	/**
	 * Receives the address text from FetchAddressIntentService on the Handler given in onCreate.
	 */
	public class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// A result without a bundle is ignored and leaves the location field unchanged.
			if (resultData == null) {
				return;
			}
			mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
			// A missing address becomes an empty string, which clears the location field.
			if (mAddressOutput == null) {
				mAddressOutput = "";
			}
			displayAddressOutput();
		}
	}

	// aspectj
	@WithPermissions(permissions = {Manifest.permission.ACCESS_FINE_LOCATION})
	@SuppressLint("MissingPermission")
	public void fetchAddress() {
		// Only the last known location is asked for, and no new fix is requested, so the result
		// can be null on a device without a recent location.
		mFusedLocationClient.getLastLocation().addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {

				Log.d("Location", String.valueOf(e.getMessage()));
			}
		}).addOnSuccessListener(this, new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				// The location is kept in a field because startIntentService reads it from there.
				mLastKnownLocation = location;
				if (mLastKnownLocation == null) {
					return;
				}
				// Without a geocoder backend, no address can be resolved, so only a toast is
				// shown.
				if (!Geocoder.isPresent()) {
					Toast.makeText(ClaimFormActivity.this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
					return;
				}

				startIntentService();
			}
		});
	}

	final void startIntentService() {
		// The receiver and the location travel as intent extras; the service replies through
		// mResultReceiver.
		Intent intent = new Intent(this, FetchAddressIntentService.class);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA",
				mLastKnownLocation);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the four photo buttons register this activity as their click listener, so every
		// click here is a photo request.
		openCameraDialog(v);
	}

	private void openCameraDialog(View v) {
		if (CameraProviderResolver.isCameraAvailable(this)) {
			// The clicked button's id is stored before the dialog so that the later result lands
			// in that button's slot.
			cameraTrigger = v.getId();
			createPreCameraDialog();
		} else {
			AlertDialogFactory.createAlert(this, getString(R.string.camera_not_available)).show();
		}
	}

	// aspectj
	@WithPermissions(permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
	@SuppressLint("MissingPermission")
	void createPreCameraDialog() {
		// The dialog offers camera, album or cancel; each choice dismisses it first.
		final Dialog dialog = new MaterialDialog(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.pre_camera_dialog_claim_form, null);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_photo_btn);
		Button cameraBtn = (Button) view.findViewById(R.id.camera_photo_btn);
		Button albumBtn = (Button) view.findViewById(R.id.album_photo_btn);

		dialog.setContentView(view);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startCamera();
			}
		});

		albumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				openPhotoAlbum();
			}
		});

		dialog.show();
	}

	final void openPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chooser starts only when some app can handle the request; otherwise nothing happens
		// and no result arrives.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), SELECT_PICTURE);
		}
	}

	/**
	 * If the image file cannot be created, imageFile is cleared and the camera is not started, so
	 * no earlier photo is written over.
	 */
	final void startCamera() {
		try {
			imageFile = PhotoUtil.createImageFile(this);
		} catch (IOException e) {
			imageFile = null;
			e.printStackTrace();
		}
		if (imageFile != null) {
			// The FileProvider URI lets the camera app write into this app's file without direct
			// file-path access.
			outputFileUri = FileProvider.getUriForFile(
					this,
					"com.example.android.fileprovider.svag",
					imageFile);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the full-size photo is written to imageFile, which
			// onCameraPhotoTaken reads back.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(takePictureIntent, TAKE_PICTURE);
		}
	}

}
