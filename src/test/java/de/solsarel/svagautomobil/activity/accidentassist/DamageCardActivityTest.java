/*
 * Drives the damage card screen along the path a user takes, from the home menu to the accident
 * page and its card button. The tests check that typed fields are stored on pause and shown again
 * on the next open, and that sending needs the agreement box and ends in a mail chooser carrying a
 * JPEG of the filled card. They also check that the date and time pickers refuse the future, that
 * stored vehicles are offered on open, and that the location and master-data flows work. All tests
 * share db, the granted permissions and an inline AsyncTask executor, all set in setUp.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.MainActivity;
import de.solsarel.svagautomobil.map.AddressGeocoder;
import de.solsarel.svagautomobil.persistence.entity.DamageCardData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** The damage card, opened from the accident page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AddressGeocoder.class)
public class DamageCardActivityTest {

    /**
     * The test application's entity store, read after a pause to see what the screen persisted.
     */
    private EntityWrapper db;

    @Before
    public void setUp() {
        db = ((PersistenceApplicationContext) RuntimeEnvironment.getApplication()).getEntityWrapper();
        // Granting these permissions up front lets the location, camera and storage paths run
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the card task runs at once; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void cardIsKeptAndSentAsImageByMail() throws Exception {
        // The controller is kept because the card reaches the store on pause, which only the
        // controller can trigger.
        ActivityController<DamageCardActivity> screen = open();
        DamageCardActivity card = screen.get();
        type(card, R.id.damage_card_firstname_input, "Max");
        type(card, R.id.damage_card_lastname_input, "Muster");
        type(card, R.id.damage_card_licenseplate_input, "K-MM 1");
        screen.pause();
        // The card is a single stored row, and its last name is the one typed before the pause.
        assertEquals("Muster", db.listAll(DamageCardData.class).get(0).lastName);
        // A new activity, built through the whole menu path, shows the plate again, so opening
        // reads the stored card.
        card = open().get(); // shown again from the stored card
        assertEquals("K-MM 1", text(card, R.id.damage_card_licenseplate_input));

        card.findViewById(R.id.damage_card_send_btn).performClick();
        // With the box unticked, the send button starts nothing, so there is no next activity.
        assertNull(shadowOf(card).getNextStartedActivity()); // the agreement is not ticked
        ((CheckBox) card.findViewById(R.id.damage_card_chk)).setChecked(true);
        card.findViewById(R.id.damage_card_send_btn).performClick();

        Uri image = sentImage(card);
        // The stream Uri's path is read straight from disk as the sent JPEG.
        byte[] jpeg = Files.readAllBytes(Paths.get(image.getPath()));
        Bitmap drawn = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap blank = BitmapFactory.decodeResource(card.getResources(), R.drawable.sv_schadencard_v2_blanco);
        // Equal widths tie the sent image to the size of the blank card resource.
        assertEquals(blank.getWidth(), drawn.getWidth());
        // The box runs from x 32 to 200 and y 392 to 412. Only pixels there are compared.
        assertTrue("name drawn on the card", inked(drawn, blank, 32, 392, 200, 412));
        // the first send fills the empty master data without asking
        assertEquals("Muster", db.listAll(MasterData.class).get(0).lastName);
    }

    @Test
    public void pickersRefuseTheFuture() {
        ActivityController<DamageCardActivity> screen = open();
        DamageCardActivity card = screen.get();
        EditText date = card.findViewById(R.id.damage_card_date_input);
        EditText time = card.findViewById(R.id.damage_card_time_input);
        Calendar now = Calendar.getInstance();

        tap(date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 29 February 2020 is a past leap day. The field shows it as dd.MM.yyyy.
        datePicker.getDatePicker().updateDate(2020, Calendar.FEBRUARY, 29);
        press(datePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("29.02.2020", date.getText().toString());
        assertEquals("23:59", pickTime(card, time)); // on a past day any time goes
        // The pause stores the chosen date and the resume reads it back, so the second round
        // starts from the stored card.
        screen.pause().resume(); // the screen takes the stored card anew

        tap(date);
        // The dialog reference from the first tap is used again here. This works only because the
        // screen shows the same dialog instance on the next tap. A date of 1 January next year
        // lies ahead, so confirming it leaves today's date in the field.
        datePicker.getDatePicker().updateDate(now.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        press(datePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(now.getTime()), date.getText().toString());
        String picked = pickTime(card, time); // today 23:59 lies ahead: the picker goes back to now
        // Comparing the strings is valid because both are zero-padded 24-hour HH:mm values. The
        // picked time must not be later than the clock read after the pick.
        assertTrue(picked, picked.compareTo(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime())) <= 0);
    }

    @Test
    public void storedPlateIsPickedAndDeleteEmptiesTheCard() {
        // Two stored vehicles make the screen offer a list of plates as soon as it opens.
        vehicle("K-AA 1", "V-1");
        vehicle("K-BB 2", "V-2");
        ActivityController<DamageCardActivity> screen = open();
        DamageCardActivity card = screen.get();
        // Choosing item 1 picks the second vehicle. Its plate and its vehicle number fill the
        // plate field and the insurance field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("K-BB 2", text(card, R.id.damage_card_licenseplate_input));
        assertEquals("V-2", text(card, R.id.damage_card_insurance_input));
        type(card, R.id.damage_card_firstname_input, "Max");
        type(card, R.id.damage_card_location_input, "Ring 5");
        // The pause and resume store the typed first name and location before the delete is tried.
        screen.pause().resume();

        // Delete empties the fields, and after the pause the store still holds exactly one card
        // with an empty first name. The row is emptied, not removed.
        card.findViewById(R.id.damage_card_delete_data_btn).performClick();
        assertEquals("", text(card, R.id.damage_card_firstname_input));
        assertEquals("", text(card, R.id.damage_card_location_input));
        screen.pause();
        List<DamageCardData> stored = db.listAll(DamageCardData.class);
        assertEquals(1, stored.size());
        assertEquals("", stored.get(0).firstName);
    }

    @Test
    public void locationButtonFillsTheAddressOfTheCurrentFix() {
        // placeDevice is called before the screen opens and runStartedService after the button
        // click. The location field must then hold the shadow's ADDRESS.
        AddressGeocoder.placeDevice();
        DamageCardActivity card = open().get();
        card.findViewById(R.id.damage_card_refresh_loc_btn).performClick();
        AddressGeocoder.runStartedService();
        assertEquals(AddressGeocoder.ADDRESS, text(card, R.id.damage_card_location_input));
    }

    @Test
    public void replaceOfferSavesTheTypedDataOnlyOnYesAndSendsEitherWay() {
        // Master data with a name and an address already present make a send with a different name
        // ask before replacing it.
        MasterData master = new MasterData();
        master.firstName = "Anna";
        master.lastName = "Alt";
        master.street = "Weg 1";
        master.city = "Bonn";
        db.saveOrUpdate(master);
        DamageCardActivity card = open().get();
        // The card opens prefilled from the stored master data.
        assertEquals("Anna", text(card, R.id.damage_card_firstname_input));
        ((CheckBox) card.findViewById(R.id.damage_card_chk)).setChecked(true);

        type(card, R.id.damage_card_firstname_input, "Max");
        card.findViewById(R.id.damage_card_send_btn).performClick();
        // the question is whether the typed data replace the master data
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Stammdaten ersetzen"));
        // Answering no still sends the image and leaves the stored first name unchanged.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        sentImage(card);
        assertEquals("Anna", db.listAll(MasterData.class).get(0).firstName);

        type(card, R.id.damage_card_firstname_input, "Moritz");
        card.findViewById(R.id.damage_card_send_btn).performClick();
        // Answering yes sends again and writes the newly typed first name into the master data.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        sentImage(card);
        assertEquals("Moritz", db.listAll(MasterData.class).get(0).firstName);
    }

    /** Menu → accident page → damage card button. */
    private ActivityController<DamageCardActivity> open() {
        // Each step builds a fresh activity from the intent the previous one started: home, then
        // the accident page chosen from the menu, then the card.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.app_ctx_menu_accident_btn);
        MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.accidentDamageCardBtn).performClick();
        return Robolectric.buildActivity(DamageCardActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /**
     * Opens the time dialog by a tap, sets 23:59, confirms, and returns what the field then shows.
     * That may be an earlier time if 23:59 lies in the future.
     */
    private String pickTime(Activity card, EditText time) {
        tap(time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The TimePicker is looked up by the platform's own id name in the android package,
        // because the dialog is handled only as a plain Dialog.
        TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        picker.setHour(0); // the picker reports changes only, and it may still show 23:59
        picker.setMinute(0);
        picker.setHour(23);
        picker.setMinute(59);
        press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
        return time.getText().toString();
    }

    /**
     * Idling after the click lets work the button posts run before the test reads the result.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The image attached to the mail chooser that the send opened. */
    private static Uri sentImage(Activity card) {
        // The send's result reaches the activity through the main looper, so the looper is idled
        // before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent, and that intent's EXTRA_STREAM carries the image Uri.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Whether text in the card's blue was drawn into the box where the blank card has none. */
    private static boolean inked(Bitmap drawn, Bitmap blank, int left, int top, int right, int bottom) {
        // A pixel counts when blue exceeds red by more than 60 in the drawn card, while the blank
        // card has blue minus red below 20 at the same spot. For example, a drawn pixel with red
        // 30 and blue 120 gives 90, and a white blank pixel gives 0, so it counts. More than 20
        // such pixels out of the 168 by 20 box mean text was drawn.
        int inked = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = drawn.getPixel(x, y);
                if (Color.blue(p) - Color.red(p) > 60 && Color.blue(blank.getPixel(x, y)) - Color.red(blank.getPixel(x, y)) < 20) {
                    inked++;
                }
            }
        }
        return inked > 20;
    }

    /**
     * Stores a vehicle with a plate and a vehicle number, which the card offers when it opens.
     */
    private void vehicle(String plate, String number) {
        VehicleData vehicle = new VehicleData();
        vehicle.licenseNumber = plate;
        vehicle.vehicleNumber = number;
        db.saveOrUpdate(vehicle);
    }

    private static void tap(View view) {
        // Only an ACTION_UP at 0,0 is sent. The date and time fields open their pickers on this
        // touch, as the tests that read the latest dialog right after a tap rely on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
