/*
 * Lets the user record where they parked: the current position from the fused location provider, a
 * parking time, a note and up to four photos, kept as one MyParkingData row through the
 * EntityWrapper. onResume loads and presents the stored row, and onPause gathers the inputs back
 * into parkingData and saves it; the delete dialog wipes the table and resets every field. The
 * route and mark buttons both go through loadLocation, which hands the last known position to
 * loadRoute or markLocation. Taking a photo spans an activity result, so the target button's view
 * id in cameraTrigger, the output file and the photo slots are carried through the instance state,
 * and readSavedState reads back a path stored by saveState. Choosing a time schedules a one-shot
 * broadcast alarm ten minutes before it.
 */
package de.solsarel.svagautomobil.activity.myparkingplace;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.OnetimeAlarmReceiver;
import de.solsarel.svagautomobil.persistence.entity.MyParkingData;
import de.solsarel.svagautomobil.ui.image.ImageUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyParkingPlaceActivity extends BaseActionBarMapActivity implements View.OnClickListener {

    /**
     * Request codes for the camera and gallery intents; only TAKE_PICTURE is handled in
     * onActivityResult.
     */
    protected static final int TAKE_PICTURE = 1;
    protected static final int SELECT_PICTURE = 2;
    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DELETE_DATA_DIALOG_ID = 1;
    protected EntityWrapper entityWrapper;
    protected MyParkingData parkingData;
    protected EditText parkingTimeInput;
    protected EditText parkingNoteInput;

    protected ImageButton photoBtn1;
    protected ImageButton photoBtn2;
    protected ImageButton photoBtn3;
    protected ImageButton photoBtn4;
    /**
     * One slot per photo button, in button order; an empty string marks a slot without a photo.
     */
    protected String[] imagePaths, thumbnailPaths;
    protected Uri outputFileUri;
    /**
     * Holds the view id of the photo button the current photo is for, not an index;
     * resolveImagePathArrayIndex maps it to a slot.
     */
    protected int cameraTrigger;
    protected File imageFile;
    /**
     * Size of photoBtn1, read once the window has focus and used as the thumbnail size.
     */
    protected int button_heigth;
    protected int button_width;
    private Button deleteDataBtn;

    private static final String CAMERA_TRIGGER_PARAM = "cameraTrigger";
    private static final String IMAGE_FILE_PARAM = "imageFile";
    private static final String OUTPUT_FILE_URI_PARAM = "outputFileUriTrigger";
    private static final String BUTTON_WIDTH_PARAM = "button_width";
    private static final String BUTTON_HEIGHT_PARAM = "button_heigth";
    private static final String THUMBNAIL_PATH_PARAM = "thumbnailPath";
    private static final String IMAGE_PATH_PARAM = "imagePath";

    private Button merkenBtn;
    private Button routeBtn;
    private int mMinute;
    private int mHour;
    private PendingIntent pendingIntent;

    Location mLastKnownLocation;

    private FusedLocationProviderClient mFusedLocationClient;

    public double currentLongitude, currentLatitude;
    public double latitude, longitude;

    /**
     * -1e12 lies outside any real latitude or longitude, so it marks "no coordinate yet";
     * loadRoute and markLocation compare against it.
     */
    public MyParkingPlaceActivity() {
        currentLongitude = -1e12;
        currentLatitude = -1e12;
        latitude = -1e12;
        longitude = -1e12;
    }


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.my_parking_place_page);

        // the dummy title bar widget in the layout is only shown below Android 3.0
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.window_title_bar_holder).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.window_title_bar_holder).setVisibility(View.GONE);
        }

        setCustomTitleBar();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        merkenBtn = (Button) findViewById(R.id.markBtn);
        routeBtn = (Button) findViewById(R.id.routeBtn);
        deleteDataBtn = (Button) findViewById(R.id.delete_parking_place_data_btn);
        photoBtn1 = (ImageButton) findViewById(R.id.parking_photo_btn1);
        photoBtn2 = (ImageButton) findViewById(R.id.parking_photo_btn2);
        photoBtn3 = (ImageButton) findViewById(R.id.parking_photo_btn3);
        photoBtn4 = (ImageButton) findViewById(R.id.parking_photo_btn4);
        parkingTimeInput = (EditText) findViewById(R.id.parking_time_input);
        parkingNoteInput = (EditText) findViewById(R.id.parking_note_input);
        parkingData = new MyParkingData();
        // The persistence layer is reached through the application object, so the app must run
        // with a PersistenceApplicationContext.
        entityWrapper = ((PersistenceApplicationContext) getApplicationContext()).getEntityWrapper();

        // Start with four empty slots; a restored instance state replaces both arrays below.
        imagePaths = new String[]{"", "", "", ""};
        thumbnailPaths = new String[]{"", "", "", ""};

        // After recreation the bundle values are restored first, then readSavedState overrides
        // imageFile and outputFileUri when a path is stored in preferences.
        if (saveInstanceState != null) {
            cameraTrigger = saveInstanceState.getInt(CAMERA_TRIGGER_PARAM);
            imageFile = (File) saveInstanceState.getSerializable(IMAGE_FILE_PARAM);
            outputFileUri = saveInstanceState.getParcelable(OUTPUT_FILE_URI_PARAM);
            button_width = saveInstanceState.getInt(BUTTON_WIDTH_PARAM);
            button_heigth = saveInstanceState.getInt(BUTTON_HEIGHT_PARAM);
            thumbnailPaths = saveInstanceState.getStringArray(THUMBNAIL_PATH_PARAM);
            imagePaths = saveInstanceState.getStringArray(IMAGE_PATH_PARAM);
            readSavedState();
        }

        // Seeds the time picker with the current time.
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }


    /**
     * Fetches the last known position asynchronously; isRoute picks loadRoute when true and
     * markLocation when false. A failure is only logged, so the user sees no message then.
     */
    @WithPermissions(permissions = {Manifest.permission.ACCESS_FINE_LOCATION})
    @SuppressLint("MissingPermission")
    public void loadLocation(final Boolean isRoute) {
        mFusedLocationClient.getLastLocation()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Location", e.getMessage());
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        mLastKnownLocation = location;

                        // Without a geocoder the method stops here, and neither route nor mark
                        // runs.
                        if (!android.location.Geocoder.isPresent()) {
                            Toast.makeText(MyParkingPlaceActivity.this,
                                    R.string.no_geocoder_available,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (isRoute) {
                            loadRoute(mLastKnownLocation);
                        } else {
                            markLocation(mLastKnownLocation);
                        }
                    }
                });
    }


    /**
     * A null location keeps whatever coordinates an earlier call stored, so a route can still open
     * from a previous fix; the alert appears only when no fix has ever arrived.
     */
    final void loadRoute(Location location) {
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
        if (currentLatitude != -1e12 && currentLongitude != -1e12) {

            // Example: 52.5 and 13.4 give geo:52.5,13.4?q=Parkplatz, which asks a map app to
            // search for that term near that point.
            String uri = "geo:" + currentLatitude + "," + currentLongitude + "?q=Parkplatz";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            startActivity(intent);
        } else {
            AlertDialogFactory.createAlert(MyParkingPlaceActivity.this, MyParkingPlaceActivity.this.getString(R.string.location_not_found_alert)).show();
        }
    }

    /**
     * The first successful mark copies the current position into latitude and longitude; once a
     * spot is held, a further mark only shows the marker dialog, and this method leaves the stored
     * spot unchanged.
     */
    final void markLocation(Location location) {
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }

        if(currentLatitude != -1e12 && currentLongitude != -1e12) {
            if(latitude == -1e12 && longitude == -1e12) {
                latitude = currentLatitude;
                longitude = currentLongitude;
                AlertDialogFactory.createAlert(MyParkingPlaceActivity.this, MyParkingPlaceActivity.this.getString(R.string.current_location_saved_alert)).show();
            } else {
                Dialog alertDialog = AlertDialogFactory.createParkingPlaceMarkerDialog(MyParkingPlaceActivity.this, MyParkingPlaceActivity.this.getString(R.string.parking_place_dialog_text));
                alertDialog.show();
            }
        } else {
            AlertDialogFactory.createAlert(MyParkingPlaceActivity.this, MyParkingPlaceActivity.this.getString(R.string.location_not_found_alert)).show();
        }
    }

    /**
     * Listeners are attached on every start, so each return to the screen replaces them with fresh
     * instances.
     */
    @Override
    protected void onStart() {
        super.onStart();
        attachClickListeners();
    }

    protected void attachClickListeners() {
        MyParkingPlaceActivityUIHandlers.PhotoButtonClickListener photoButtonClickListener = new MyParkingPlaceActivityUIHandlers.PhotoButtonClickListener
                (this);
        photoBtn1.setOnClickListener(photoButtonClickListener);
        photoBtn2.setOnClickListener(photoButtonClickListener);
        photoBtn3.setOnClickListener(photoButtonClickListener);
        photoBtn4.setOnClickListener(photoButtonClickListener);

        MyParkingPlaceActivityUIHandlers.ClickHandler clickListener = new MyParkingPlaceActivityUIHandlers.ClickHandler(this);
        deleteDataBtn.setOnClickListener(clickListener);

        routeBtn.setOnClickListener(this);
        merkenBtn.setOnClickListener(this);

        // Returning true consumes every touch, so the field's own touch handling never runs and
        // the time comes only from the picker.
        parkingTimeInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift opens the picker, once per tap, with mHour and mMinute
                // reset to now.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);

                    showDialog(TIME_DIALOG_ID);
                }
                return true;
            }
        });
    }

    /**
     * Reloads on each resume; the fields are filled only when loadParkingData finds a stored row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loadParkingData()) {
            showParkingData();
        }
    }

    /**
     * Views have no size before layout, which has taken place by the time the window gains focus,
     * so the size is read here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // get button dimensions first on focus
        if (hasFocus) {
            button_heigth = photoBtn1.getHeight();
            button_width = photoBtn1.getWidth();
        }
    }


    /**
     * Saving on every pause keeps the stored row current whenever the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // on paused save my last inputs
        MyParkingActivityDataHandler.gatherParkingData(this);
        entityWrapper.saveOrUpdate(parkingData);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Any other id returns null, and no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog d = null;
        switch (id) {
            case TIME_DIALOG_ID:
                d = new TimePickerDialog(this, timeSetListener, mHour, mMinute, false);
				break;
			case DELETE_DATA_DIALOG_ID:
                d = createDeleteDataDialog();
                break;
        }
		return d;
    }

    /**
     * Resets the screen to an empty record: a new MyParkingData, empty photo slots, default button
     * images, cleared text and coordinates back at -1e12.
     */
    private void clearInputFields() {
        parkingData = new MyParkingData();
        imagePaths = new String[]{"", "", "", ""};
        thumbnailPaths = new String[]{"", "", "", ""};
        outputFileUri = null;
        imageFile = null;
        cameraTrigger = 0;
        photoBtn1.setBackgroundResource(R.drawable.button_fotos_config);
        photoBtn2.setBackgroundResource(R.drawable.button_fotos_config);
        photoBtn3.setBackgroundResource(R.drawable.button_fotos_config);
        photoBtn4.setBackgroundResource(R.drawable.button_fotos_config);
        parkingTimeInput.setText("");
        parkingNoteInput.setText("");
		latitude = -1e12;
		longitude = -1e12;
        AlarmManager amc = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An equal PendingIntent also reaches an alarm that was set on an earlier visit.
        amc.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, OnetimeAlarmReceiver.class), PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Yes deletes every MyParkingData row and then clears the inputs too, since onPause gathers
     * them into parkingData and saves it again.
     */
    private AlertDialog createDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_parking_place_data_title));
        builder.setMessage(getString(R.string.alert_delete_parking_place_data_msg));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                entityWrapper.deleteAll(MyParkingData.class);
                clearInputFields();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Stores the pending photo's path under "imageFile" in the app's private preferences; when
     * imageFile is null nothing is written, so an older path stays.
     */
    void saveState() {
        SharedPreferences.Editor settings = this.getSharedPreferences("SVAGAutomobilPrefsFile", MODE_PRIVATE).edit();

        if (imageFile != null) {
            settings.putString("imageFile", imageFile.getPath());
        }

        // commit writes synchronously, so the path is stored before this method returns.
        settings.commit();
    }

    /**
     * Rebuilds imageFile and outputFileUri from the path written by saveState; with no stored path
     * both keep their current values.
     */
    private void readSavedState() {
        SharedPreferences settings = this.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
        String fn = settings.getString("imageFile", null);
        if (fn != null) {
            imageFile = new File(fn);
            outputFileUri = Uri.fromFile(new File(fn));
        }
    }

    /**
     * The button size is taken live from photoBtn1 rather than from the fields, and the slot
     * arrays travel in the bundle so onCreate can restore them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CAMERA_TRIGGER_PARAM, cameraTrigger);
        outState.putSerializable(IMAGE_FILE_PARAM, imageFile);
        outState.putParcelable(OUTPUT_FILE_URI_PARAM, outputFileUri);
        outState.putInt(BUTTON_WIDTH_PARAM, photoBtn1.getWidth());
        outState.putInt(BUTTON_HEIGHT_PARAM, photoBtn1.getHeight());
        outState.putStringArray(THUMBNAIL_PATH_PARAM, thumbnailPaths);
        outState.putStringArray(IMAGE_PATH_PARAM, imagePaths);
    }

    /**
     * On RESULT_OK the pending file is reloaded from preferences; a TAKE_PICTURE result is
     * processed for any result code, and onCameraPhotoTaken returns early when no file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            readSavedState();
        }

        if (requestCode == TAKE_PICTURE) {
            onCameraPhotoTaken();
        }
    }


    /**
     * Requires outputFileUri and an existing imageFile; then the thumbnail is set and the full
     * image path is stored in the slot of the button held in cameraTrigger.
     */
    private void onCameraPhotoTaken() {
        if (outputFileUri == null || imageFile == null || !imageFile.exists()) {
            return;
        }
        setPhotoButtonThumbnail(outputFileUri.getPath(), cameraTrigger);
        imagePaths[resolveImagePathArrayIndex()] = outputFileUri.getPath();


    }

    /**
     * Because cameraTrigger is a view id, findViewById yields the tapped button. The image is
     * resized to the stored button size times the display density (100 by 80 at density 2 gives
     * 200 by 160) and written to a new private file; the background and thumbnail path change only
     * when that file decodes.
     */
    private void setPhotoButtonThumbnail(String path, int cameraTrigger) {
        String thumbnailPath = ImageUtility.generateThumbnailName();
        try {
            ImageButton photoButton = (ImageButton) findViewById(cameraTrigger);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageUtility.resizeAndSaveImage(path, Math.round(button_width * metrics.density),
                    Math.round(button_heigth * metrics.density), openFileOutput(thumbnailPath, Context.MODE_PRIVATE));
            BitmapDrawable thumbnail = fetchThumbnail(thumbnailPath);
            if (thumbnail != null) {
                photoButton.setBackgroundDrawable(thumbnail);
                thumbnailPaths[resolveImagePathArrayIndex()] = thumbnailPath;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the button id in cameraTrigger to its slot, 0 to 3; any other id falls to slot 0.
     */
    private int resolveImagePathArrayIndex() {
        int btnLocation = 0;
        switch (cameraTrigger) {
            case R.id.parking_photo_btn1:
                btnLocation = 0;
                break;
            case R.id.parking_photo_btn2:
                btnLocation = 1;
                break;
            case R.id.parking_photo_btn3:
                btnLocation = 2;
                break;
            case R.id.parking_photo_btn4:
                btnLocation = 3;
                break;
        }
        return btnLocation;
    }

    /**
     * Decodes a thumbnail from app-private storage; any failure is printed and null is returned,
     * so callers must check for null.
     */
    protected BitmapDrawable fetchThumbnail(String path) {
        FileInputStream in = null;
        BitmapDrawable thumbnail = null;
        try {
            in = openFileInput(path);
            thumbnail = new BitmapDrawable(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Only the first row is used, so the table is treated as holding one record. With no rows
     * parkingData is still replaced by a fresh object, and the result is true only when the chosen
     * object's id is non-zero.
     */
    protected boolean loadParkingData() {
        boolean result = false;
        List<MyParkingData> listParkingData = entityWrapper.listAll(MyParkingData.class);
        parkingData = new MyParkingData();
        if (listParkingData != null && listParkingData.size() > 0) {
            parkingData = listParkingData.get(0);
        }
        if (parkingData.id != 0) {
            result = true;
        }
        return result;
    }

    protected void showParkingData() {
        MyParkingActivityDataHandler.presentMyParkingPlaceData(this, parkingData);
    }

    private  void onRouteButtonClicked() {
        loadLocation(true);
    }

    private  void onMarkButtonClicked() {
        loadLocation(false);
    }

    @Override
    public String getCustomTitleBarText() {
        return getString(R.string.my_parking_place_title);
    }

    /**
     * Handles only the mark and route buttons; the photo and delete buttons get their own
     * listeners in attachClickListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markBtn:
                onMarkButtonClicked();
                break;
            case R.id.routeBtn:
                onRouteButtonClicked();
                break;
        }
    }



    /**
     * Stores the chosen time, shows it in the time field and schedules the reminder for ten
     * minutes before it, on today's date.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    Intent myIntent = new Intent(MyParkingPlaceActivity.this, OnetimeAlarmReceiver.class);
                    // Request code 0 with FLAG_ONE_SHOT; clearInputFields cancels the alarm
                    // through an equal PendingIntent.
                    pendingIntent = PendingIntent.getBroadcast(MyParkingPlaceActivity.this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager amc = (AlarmManager) MyParkingPlaceActivity.this.getSystemService(Context.ALARM_SERVICE);

                    // Midnight today; the chosen hours and minutes are then added to it.
                    Calendar thatDay = Calendar.getInstance();
                    thatDay.setTimeInMillis(System.currentTimeMillis());
                    thatDay.set(         // reset hour, minute and seconds
                            thatDay.get(Calendar.YEAR),
                            thatDay.get(Calendar.MONTH),
                            thatDay.get(Calendar.DAY_OF_MONTH),
                            0,
                            0,
                            0
                    );
                    // alarm goes off ten minutes before the chosen time
                    if (mMinute < 10) {
                        // Both branches yield the chosen time minus ten minutes, borrowing an hour
                        // when the minute is below 10. Example: 14:05 adds 13 h and 55 min, giving
                        // 13:55; 14:30 adds 14 h and 20 min, giving 14:20; 0:05 adds -1 h and 55
                        // min, giving 23:55 on the previous day.
                        thatDay.add(
                                Calendar.HOUR,
                                mHour - 1
                        );
                        thatDay.add(Calendar.MINUTE,
                                mMinute + 50);
                    } else {
                        thatDay.add(
                                Calendar.HOUR,
                                mHour);
                        thatDay.add(Calendar.MINUTE,
                                mMinute - 10);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
                    // Adding the ten minutes back gives the chosen time itself, so an alarm at
                    // 14:20 stores 14:30, shown as dd.MM.yyyy, 14:30.
                    parkingData.parkingTime = (thatDay.getTimeInMillis() + 10 * 60 * 1000);

                    String dateString = sdf.format(new Date(parkingData.parkingTime));
                    MyParkingPlaceActivity.this.parkingTimeInput.setText(dateString);

                    // RTC_WAKEUP uses wall-clock time and wakes the device; setting an alarm with
                    // an equal PendingIntent replaces any earlier one.
                    amc.set(AlarmManager.RTC_WAKEUP, thatDay.getTimeInMillis(), pendingIntent);

                }
            };
}
