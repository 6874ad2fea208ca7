/*
 * Exercises the claim form screen, started by its own intent, together with the screens it opens.
 * The tests cover storing and restoring fields through ClaimData on pause, prefill and refill from
 * MasterData, and delete with confirmation. They also cover vehicle radio rows, including one
 * added through VehicleDataActivity's result, photos from camera and album, per-car damage in
 * CarDamageSelectActivity, location lookup and the info pages. Many checks read the activity's
 * package-visible fields directly instead of finding views. setUp grants location, camera and
 * storage permissions before each test, and the static jpeg, tap and press helpers are reused by
 * ClaimFormSendTest.
 */
package de.solsarel.svagautomobil.activity.claimform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.appinfo.PrivacyPolicyActivity;
import de.solsarel.svagautomobil.activity.appinfo.ServiceProviderActivity;
import de.solsarel.svagautomobil.activity.appinfo.ServiceProviderInfoActivity;
import de.solsarel.svagautomobil.activity.appinfo.TermsOfUseActivity;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.map.AddressGeocoder;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;
import de.solsarel.svagautomobil.persistence.entity.ClaimData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** The claim form, started by its Intent, with the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressGeocoder.class)
public class ClaimFormActivityTest {

    /**
     * The test application, used for resources, the package manager, the content resolver and
     * building intents.
     */
    private Application app;
    /**
     * The test application's entity store, seeded before opening and read after pauses.
     */
    private EntityWrapper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = ((PersistenceApplicationContext) app).getEntityWrapper();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void formIsKeptFilledFromMasterDataAndDeleted() {
        MasterData master = new MasterData();
        master.firstName = "Anna";
        db.saveOrUpdate(master);
        ActivityController<ClaimFormActivity> screen = open();
        ClaimFormActivity form = screen.get();
        // The holder name is prefilled from the stored master data's first name.
        assertEquals("Anna", form.insuranceHolderNameTxt.getText().toString());
        form.opponentNameTxt.setText("Otto");

        tap(form.dateText);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in updateDate start at 0, so 2 is March. The field later reads 3-5-2024, month
        // then day then year, with no zero padding.
        date.getDatePicker().updateDate(2024, 2, 5);
        press(date, DialogInterface.BUTTON_POSITIVE);
        tap(form.driverTypeTxt);
        // Item 1 of driver_types and item 4 of damage_types are chosen. After reopening, they are
        // compared with the same array entries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(form.damageTypeText);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);

        screen.pause();
        // The form is the first ClaimData row, so it has id 1 and is found after the pause.
        assertEquals("Otto", db.findById(1, ClaimData.class).opponentName);
        form = open().get();
        assertEquals("Otto", form.opponentNameTxt.getText().toString());
        assertEquals("3-5-2024", form.dateText.getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.driver_types)[1], form.driverTypeTxt.getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.damage_types)[4], form.damageTypeText.getText().toString());

        // Delete asks first. Confirming removes the ClaimData row entirely, clears the opponent
        // name and fills the holder name from master data again.
        form.deleteDataBtn.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.listAll(ClaimData.class).isEmpty());
        assertEquals("", form.opponentNameTxt.getText().toString());
        assertEquals("Anna", form.insuranceHolderNameTxt.getText().toString());
    }

    @Test
    public void vehiclesAreChoicesAndAnAddedVehicleIsChosenOnce() {
        vehicle("K-AA 1");
        vehicle("K-BB 2");
        ActivityController<ClaimFormActivity> screen = open();
        ClaimFormActivity form = screen.get();
        LinearLayout rows = form.findViewById(R.id.claimform_vehicles_root_layout);
        // The form shows one row per stored vehicle.
        assertEquals(2, rows.getChildCount());
        radio(rows, 1).performClick();
        // The rows act as a single choice, so clicking row 1 unchecks row 0.
        assertFalse(radio(rows, 0).isChecked());

        form.addVehicleText.performClick();
        // The add link starts VehicleDataActivity for a result. The test captures the request to
        // play that result back later.
        ShadowActivity.IntentForResult add = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(VehicleDataActivity.class.getName(), add.intent.getComponent().getClassName());
        // The form is paused and stopped as if it were behind the vehicle screen, then restarted
        // after the result, so its rows are rebuilt on the way back.
        screen.pause().stop();
        VehicleDataActivity vehicleScreen = Robolectric.buildActivity(VehicleDataActivity.class, add.intent).setup().get();
        ((EditText) vehicleScreen.findViewById(R.id.mDataLicensePlateTxt)).setText("K-CC 3");
        vehicleScreen.findViewById(R.id.vehicle_data_save_btn).performClick();
        // The vehicle screen's result code and intent are handed to the form as the answer to its
        // request.
        shadowOf(form).receiveResult(add.intent, shadowOf(vehicleScreen).getResultCode(), shadowOf(vehicleScreen).getResultIntent());
        screen.restart().start().resume();
        assertEquals(3, rows.getChildCount());
        // A vehicle added through that result becomes the chosen row, out of three rows.
        assertTrue(radio(rows, 2).isChecked()); // the added vehicle is chosen

        radio(rows, 0).performClick();
        screen.pause().resume();
        // After the user picks another row, a pause and resume keep that choice instead of
        // choosing the added vehicle again.
        assertTrue(radio(rows, 0).isChecked()); // and the user's later choice stays
        assertFalse(radio(rows, 2).isChecked());
    }

    @Test
    public void photoButtonsTakePhotosFromCameraAndAlbum() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "gallery.app.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        ActivityController<ClaimFormActivity> screen = open();
        // Making the form visible and idling the looper lays the buttons out before their
        // background is read.
        ClaimFormActivity form = screen.visible().get();
        ShadowLooper.idleMainLooper();
        // The background shown without a photo is kept, to prove later that both buttons changed.
        Drawable noPhoto = form.photoBtn1.getBackground();

        form.photoBtn1.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_photo_btn).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content Uri from the app's file provider authority, not a plain
        // file Uri.
        assertEquals("com.example.android.fileprovider.svag", output.getAuthority());
        // The file must hold the image before receiveResult, because the form's result handling
        // works from it.
        Files.write(form.imageFile.toPath(), jpeg()); // the camera writes the file behind that Uri
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);

        form.photoBtn3.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_photo_btn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        // The album request is a chooser whose EXTRA_INTENT is the GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering a stream makes the picked content Uri readable through the resolver.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertNotSame(noPhoto, form.photoBtn1.getBackground());
        assertNotSame(noPhoto, form.photoBtn3.getBackground());
        screen.pause();
        // After the pause, photo 1 and photo 3 point at existing files and have thumbnails, while
        // the untouched photo 2 is stored as an empty string.
        ClaimData stored = db.findById(1, ClaimData.class);
        assertTrue(new File(stored.photo1Path).isFile());
        assertTrue(new File(stored.photo3Path).isFile());
        assertEquals("", stored.photo2Path);
        assertFalse(stored.photo1ThumbnailPath.isEmpty());
        assertFalse(stored.photo3ThumbnailPath.isEmpty());
    }

    @Test
    public void carButtonsKeepEachCarsDamage() {
        ClaimFormActivity form = open().get();
        // The second car button opens the damage screen for the other party's car.
        form.selectCar2Btn.performClick();
        ActivityController<CarDamageSelectActivity> opponent =
                Robolectric.buildActivity(CarDamageSelectActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        // The view named rightBottomArrow sets isRightFrontSelected, and leftTopArrow later sets
        // isLeftBackSelected. As the assertions show, the arrow ids and the stored part flags do
        // not match by name.
        opponent.get().findViewById(R.id.rightBottomArrow).performClick();
        opponent.pause();
        // The other party's car is saved first but has id 2, and the holder's car has id 1. Each
        // button's car keeps its own row.
        CarDamageData saved = db.findById(2, CarDamageData.class);
        assertFalse(saved.isInsuranceHoldersCar);
        assertTrue(saved.isRightFrontSelected);
        assertFalse(saved.isLeftBackSelected);

        form.selectCar1Btn.performClick();
        ActivityController<CarDamageSelectActivity> holder =
                Robolectric.buildActivity(CarDamageSelectActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        holder.get().findViewById(R.id.leftTopArrow).performClick();
        holder.get().findViewById(R.id.selectRoofArrow).performClick();
        ((EditText) holder.get().findViewById(R.id.select_car_note_txt)).setText("Delle");
        holder.pause().resume().pause(); // the stored parts stay selected over a pause

        saved = db.findById(1, CarDamageData.class);
        assertTrue(saved.isInsuranceHoldersCar);
        assertTrue(saved.isLeftBackSelected);
        assertTrue(saved.isRoofSelected);
        assertFalse(saved.isBottomSelected);
        assertEquals("Delle", saved.note);
    }

    @Test
    public void locationButtonFillsTheAddressOfTheCurrentFix() {
        AddressGeocoder.placeDevice();
        ClaimFormActivity form = open().get();
        form.refreshLocBtn.performClick();
        AddressGeocoder.runStartedService();
        assertEquals(AddressGeocoder.ADDRESS, form.accidentLocationTxt.getText().toString());
    }

    @Test
    public void noteButtonOpensTheInfoPages() {
        ClaimFormActivity form = open().get();
        // The note button opens the info page. From there, the provider and terms buttons open
        // their own titled pages.
        form.readNoteBtn.performClick();
        ServiceProviderInfoActivity info = (ServiceProviderInfoActivity) opened(shadowOf(form).getNextStartedActivity(),
                ServiceProviderInfoActivity.class, R.string.info_title);
        info.findViewById(R.id.service_provider_button).performClick();
        opened(shadowOf(info).getNextStartedActivity(), ServiceProviderActivity.class, R.string.provider_title);
        info.findViewById(R.id.terms_of_use_btn).performClick();
        opened(shadowOf(info).getNextStartedActivity(), TermsOfUseActivity.class, R.string.terms_of_use_title);
        info.findViewById(R.id.privacy_policy_btn).performClick();
        // The privacy button's intent carries the page address in the const_url extra. The privacy
        // page is then opened by a plain intent to check its title.
        assertEquals("https://www.insurer.example/privacy", shadowOf(info).getNextStartedActivity().getStringExtra("const_url"));
        opened(new Intent(app, PrivacyPolicyActivity.class), PrivacyPolicyActivity.class, R.string.privacy_policy_title);
    }

    private ActivityController<ClaimFormActivity> open() {
        // Each call builds a fresh activity from an explicit intent and runs the full lifecycle up
        // to visible.
        return Robolectric.buildActivity(ClaimFormActivity.class, new Intent(app, ClaimFormActivity.class)).setup();
    }

    /** Starts the screen the intent names, which must be the given one, and checks its title. */
    private Activity opened(Intent intent, Class<? extends AppCompatActivity> screen, int title) {
        // The intent must name exactly the expected class before that screen is built from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(app.getString(title), activity.getSupportActionBar().getTitle());
        return activity;
    }

    private void vehicle(String plate) {
        VehicleData vehicle = new VehicleData();
        vehicle.licenseNumber = plate;
        db.saveOrUpdate(vehicle);
    }

    private static RadioButton radio(LinearLayout rows, int row) {
        // Every row holds a radio with the same id, so the lookup is made inside the given row.
        return rows.getChildAt(row).findViewById(R.id.claimform_vehicle_radio);
    }

    /** A small real JPEG, as a camera or gallery gives it. */
    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes an all-black 640 by 480 RGB image, which decodes like a real photo.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static void tap(View view) {
        // Only an ACTION_UP is sent. The form's date and choice fields open their dialogs on this
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void press(AlertDialog dialog, int button) {
        // Idling after the click lets the dialog's posted callbacks run before the test checks the
        // result.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
