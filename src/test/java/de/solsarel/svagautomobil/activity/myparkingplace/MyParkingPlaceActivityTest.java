/*
 * Robolectric tests drive the parking place screen the way a user reaches it. open() builds the
 * main screen, clicks through to the toolbox and its parking button, and starts the screen from
 * the intent that click produced, so every test also covers the toolbox's GPS check. fix() feeds a
 * last-known GPS location to the shadow location manager, and pickTime() confirms a time in the
 * picker dialog. entities() and stored() read the saved rows through the application's persistence
 * context. The tests pause or destroy the screen before they assert on the stored row.
 */
package de.solsarel.svagautomobil.activity.myparkingplace;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.MainActivity;
import de.solsarel.svagautomobil.context.OnetimeAlarmReceiver;
import de.solsarel.svagautomobil.persistence.entity.MyParkingData;

/** The parking place screen, opened from the toolbox page as a user opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyParkingPlaceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same service instance that setUp() and fix() work on through its shadow, so the
     * screen reads the provider state and last-known location set there.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Alarms the screen schedules are read back from this manager's shadow, which gives the time
     * they fire and their PendingIntent.
     */
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        // The permissions are granted up front, so the location, camera and storage paths run
        // without any permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // GPS is on by default here; with it off, the toolbox shows an alert and never starts the
        // screen, as withGpsOffTheToolboxShowsAnAlertInsteadOfTheScreen checks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registers MediaScanner under the media store authority, so the screen's calls to that
        // provider during the photo flow reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    // --- jobs ---

    @Test
    public void markStoresTheFixAndALaterMarkReplacesItOnYes() {
        // With no place stored yet, the first mark only reports that the location was saved.
        fix(52.52, 13.405);
        ActivityController<MyParkingPlaceActivity> screen = open();
        screen.get().findViewById(R.id.markBtn).performClick();
        assertEquals(app.getString(R.string.current_location_saved_alert), latestAlertMessage());
        // The screen is paused before stored() is read, and the first asserts then check the saved
        // fix exactly (delta 0).
        screen.pause();
        assertEquals(52.52, stored().latitude, 0);
        assertEquals(13.405, stored().longitude, 0);

        screen.resume();
        // A second mark, when a place is already stored, asks whether to replace it, and only the
        // positive button writes the new fix.
        fix(48.137, 11.575);
        screen.get().findViewById(R.id.markBtn).performClick();
        assertEquals(app.getString(R.string.parking_place_dialog_text), latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted, so the new fix is in place before the pause.
        ShadowLooper.idleMainLooper();
        screen.pause();
        assertEquals(48.137, stored().latitude, 0);
        assertEquals(11.575, stored().longitude, 0);
    }

    @Test
    public void routeOpensTheMapForTheCurrentFix() {
        fix(52.52, 13.405);
        MyParkingPlaceActivity screen = open().get();
        screen.findViewById(R.id.routeBtn).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent holds the fix's coordinates as a geo URI with a fixed search query.
        assertEquals("geo:52.52,13.405?q=Parkplatz", map.getDataString());
    }

    @Test
    public void parkingTimeSetsAnAlarmTenMinutesAheadWhoseNotificationOpensTheScreen() throws Exception {
        MyParkingPlaceActivity screen = open().get();
        // Picking 14:30 shows today's date with that time, and schedules the alarm ten minutes
        // earlier, at 14:20.
        pickTime(screen, 14, 30);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(today(14, 30)),
                screen.parkingTimeInput.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // today() zeroes seconds and milliseconds, so both sides are compared in whole seconds.
        assertEquals(today(14, 20) / 1000, alarm.triggerAtTime / 1000);

        // Sending the alarm's PendingIntent runs the alarm receiver. Idling the looper then lets
        // its toast, vibration and notification appear.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.time_expired_message), ShadowToast.getTextOfLatestToast());
        // The receiver vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(OnetimeAlarmReceiver.PARKING_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.parking_time_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.time_expired_message), shadowOf(notification).getContentText());
        // Sending the notification's content intent starts the parking screen again.
        notification.contentIntent.send();
        assertEquals(MyParkingPlaceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noteAndPhotoAreKeptAcrossVisits() throws Exception {
        // Without the camera feature, the photo buttons show an alert instead of the photo dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<MyParkingPlaceActivity> first = open();
        MyParkingPlaceActivity screen = first.get();
        screen.parkingNoteInput.setText("Ebene 3, Platz 17");
        screen.findViewById(R.id.parking_photo_btn1).performClick();
        // The first dialog offers a camera button, and the click starts the capture intent for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.parking_camera_photo_btn).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output file as a file URI, and the test writes a 160×120
        // JPEG there, as a camera would.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK makes the screen take the photo from the file it named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        first.pause().stop().destroy();
        // A second visit is opened and closed with no changes, so the third visit checks that note
        // and photo survive more than one round of saving.
        open().pause().stop().destroy();

        MyParkingPlaceActivity third = open().get();
        assertEquals("Ebene 3, Platz 17", third.parkingNoteInput.getText().toString());
        // The row stores the thumbnail as a file name in the app's private files. Its pixels must
        // match the background of the first photo button.
        Bitmap thumbnail = BitmapFactory.decodeStream(app.openFileInput(stored().photo1ThumbnailPath));
        assertTrue(((BitmapDrawable) third.photoBtn1.getBackground()).getBitmap().sameAs(thumbnail));
        third.photoBtn1.performClick();
        Dialog preCamera = ShadowDialog.getLatestDialog();
        assertTrue(preCamera.findViewById(R.id.parking_show_photo_btn).isEnabled());
        preCamera.findViewById(R.id.parking_show_photo_btn).performClick();
        // With a photo in the slot, the show button is enabled and opens the photo file's URI.
        assertEquals(Uri.fromFile(photo), shadowOf(third).getNextStartedActivity().getData());
    }

    @Test
    public void deleteRemovesDataAndAlarmAndClearsTheFields() {
        fix(52.52, 13.405);
        ActivityController<MyParkingPlaceActivity> screen = open();
        MyParkingPlaceActivity activity = screen.get();
        activity.findViewById(R.id.markBtn).performClick();
        // The visit sets all three things that delete must clear: a marked place, an alarm and a
        // note.
        pickTime(activity, 18, 0);
        activity.parkingNoteInput.setText("Ebene 3");
        screen.pause().stop().destroy();

        // Deleting happens on a new visit, so it must work from loaded data, not only from this
        // visit's fields.
        activity = open().get(); // a later visit
        activity.findViewById(R.id.delete_parking_place_data_btn).performClick();
        assertEquals(app.getString(R.string.alert_delete_parking_place_data_msg), latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After confirmation, every row is gone, no alarm is left, and both text fields are empty.
        assertTrue(entities().isEmpty());
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("", activity.parkingTimeInput.getText().toString());
        assertEquals("", activity.parkingNoteInput.getText().toString());
        // After delete, marking behaves like a first mark again: it shows the saved alert and does
        // not ask to replace.
        activity.findViewById(R.id.markBtn).performClick();
        assertEquals(app.getString(R.string.current_location_saved_alert), latestAlertMessage());
    }

    // --- rules and error paths ---

    @Test
    public void withGpsOffTheToolboxShowsAnAlertInsteadOfTheScreen() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity toolbox = toolbox();
        toolbox.findViewById(R.id.parkingplace_btn).performClick();
        assertEquals(app.getString(R.string.gps_not_available), latestAlertMessage());
        // With GPS off, the click starts nothing.
        assertNull(shadowOf(toolbox).getNextStartedActivity());
    }

    @Test
    public void aTimeInTheFirstTenMinutesOfAnHourSetsTheAlarmInThePreviousHour() {
        MyParkingPlaceActivity screen = open().get();
        // Ten minutes before 14:05 borrows from the hour: the alarm goes off at 13:55 today, while
        // the field still shows 14:05.
        pickTime(screen, 14, 5);
        assertEquals(today(13, 55) / 1000, shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime / 1000);
        assertTrue(screen.parkingTimeInput.getText().toString().endsWith("14:05"));
    }

    @Test
    public void markWithoutFixOrGeocoderStoresNothing() {
        ActivityController<MyParkingPlaceActivity> screen = open();
        // With no last-known fix at all, marking reports that no location was found.
        screen.get().findViewById(R.id.markBtn).performClick();
        assertEquals(app.getString(R.string.location_not_found_alert), latestAlertMessage());
        fix(52.52, 13.405);
        // With a fix but no geocoder, marking stops at a toast.
        ShadowGeocoder.setIsPresent(false);
        screen.get().findViewById(R.id.markBtn).performClick();
        assertEquals(app.getString(R.string.no_geocoder_available), ShadowToast.getTextOfLatestToast());
        screen.pause();
        // After both failed marks, the paused screen's row holds -1e12 as latitude, not the fix's
        // value.
        assertEquals(-1e12, stored().latitude, 0);
    }

    @Test
    public void photoButtonWithoutCameraAlertsAndAnEmptySlotHasNoPhotoToShow() {
        MyParkingPlaceActivity screen = open().get();
        // Without the camera feature, the second photo button only alerts.
        screen.photoBtn2.performClick();
        assertEquals(app.getString(R.string.camera_not_available), latestAlertMessage());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        screen.photoBtn2.performClick();
        // With a camera but an empty slot, the dialog's show-photo button is disabled.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.parking_show_photo_btn).isEnabled());
    }

    // --- helpers ---

    /** The device's media provider, as far as a camera intent with a file URI from an app targeting API < 30 needs it. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Any method called on the provider gets back a bundle with the file URI of the given
            // path under EXTRA_STREAM. The other overrides answer with null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity toolbox() {
        // The toolbox page is a second MainActivity. Clicking the tools menu item on the home
        // screen yields the intent it is built from.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.app_ctx_menu_tools_btn);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the controller, not the activity, so tests can pause, resume and destroy the screen
     * themselves.
     */
    private ActivityController<MyParkingPlaceActivity> open() {
        MainActivity toolbox = toolbox();
        toolbox.findViewById(R.id.parkingplace_btn).performClick();
        // The screen is made visible and given window focus after setup, like a screen in front of
        // the user.
        return Robolectric.buildActivity(MyParkingPlaceActivity.class, shadowOf(toolbox).getNextStartedActivity())
                .setup().visible().windowFocusChanged(true);
    }

    /**
     * The location is stamped with the current time and set as GPS's last-known location. Each
     * call replaces the previous one.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The time field opens its picker from a touch down followed by a touch up. The picker is then
     * set and confirmed with its positive button.
     */
    private static void pickTime(MyParkingPlaceActivity screen, int hour, int minute) {
        screen.parkingTimeInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.parkingTimeInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(BUTTON_POSITIVE).performClick();
    }

    /**
     * Gives today's date in the default time zone at the given hour and minute, with seconds and
     * milliseconds at zero. For example, today(14, 20) is 14:20:00.000 today.
     */
    private static long today(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Lists every MyParkingData row through the application's entity wrapper. The application must
     * be a PersistenceApplicationContext for the cast to hold.
     */
    private List<MyParkingData> entities() {
        return ((PersistenceApplicationContext) app).getEntityWrapper().listAll(MyParkingData.class);
    }

    /**
     * Returns the first row and throws if none has been saved.
     */
    private MyParkingData stored() {
        return entities().get(0);
    }
}
