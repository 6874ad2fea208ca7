/*
 * Robolectric tests of the master data page that MainActivity shows when it is started from its
 * own options menu item. openMasterData builds a home MainActivity, clicks the menu item and
 * launches a second MainActivity from the intent the shadow recorded, so every test drives that
 * second instance. One test checks that owner and consultant fields end up in a single MasterData
 * row and reappear on a fresh page with a bold note label. The other checks the vehicle rows and
 * the intents started by tapping a row and the add text.
 */
package de.solsarel.svagautomobil.activity.fragment;

import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.db;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.storeVehicle;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.text;
import static de.solsarel.svagautomobil.activity.masterdata.MasterDataSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.MainActivity;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

@RunWith(RobolectricTestRunner.class)
public class MasterDataFragmentTest {

    /** Home page, options menu, master data item: the page MainActivity is asked to show. */
    private static ActivityController<MainActivity> openMasterData() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.app_ctx_menu_masterdata_btn);
        // Robolectric only records started intents, so the recorded one becomes the launch intent
        // of a new controller, which is set up to reach the page itself.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void ownerAndConsultantAreKeptInOneRowAndShownAgain() {
        ActivityController<MainActivity> page = openMasterData();
        type(page.get(), R.id.mDataFirstNameTxt, "Erika");
        type(page.get(), R.id.mDataSVConsultantEmail, "berater@sv.example");
        // The page passes through pause twice before the database is read, so the row count of one
        // below also checks that a repeated store does not add a second row.
        page.pause().stop().start().resume().pause();

        List<MasterData> rows = db().listAll(MasterData.class);
        assertEquals(1, rows.size());
        assertEquals("Erika", rows.get(0).firstName);
        assertEquals("berater@sv.example", rows.get(0).svConsultantEmail);

        // A fresh page is opened so the shown values must come from the stored row, not from the
        // views typed into above.
        MainActivity again = openMasterData().get();
        assertEquals("Erika", text(again, R.id.mDataFirstNameTxt));
        assertEquals("berater@sv.example", text(again, R.id.mDataSVConsultantEmail));
        Spanned note = (Spanned) ((TextView) again.findViewById(R.id.warningLbl)).getText();
        // Index 0 assumes the label carries at least one StyleSpan; with none the array access
        // throws and the test fails.
        StyleSpan bold = note.getSpans(0, note.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Hinweis:", note.subSequence(note.getSpanStart(bold), note.getSpanEnd(bold)).toString());
    }

    @Test
    public void vehiclesAreListedByPlateAndOpenTheVehicleScreen() {
        // The two plates are stored in order, and the second one is expected as the second row,
        // child index 1.
        storeVehicle("M-A 1");
        VehicleData second = storeVehicle("M-B 2");
        ActivityController<MainActivity> page = openMasterData();
        page.pause().resume();
        MainActivity a = page.get();

        ViewGroup rows = a.findViewById(R.id.masterdata_vehicles_screen_root_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("M-B 2", ((TextView) rows.getChildAt(1).findViewById(R.id.vehicles_page_item_title)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(VehicleDataActivity.class.getName(), edit.getComponent().getClassName());
        // The default 0 passed to getLongExtra makes a missing id extra fail this comparison.
        assertEquals(second.id.longValue(), edit.getLongExtra(VehicleDataActivity.VEHICLE_ID_EXTRA, 0));

        a.findViewById(R.id.masterdata_add_vehicle_text).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(VehicleDataActivity.class.getName(), add.getComponent().getClassName());
        // Adding goes to the same vehicle screen, told apart only by the absent id extra.
        assertFalse(add.hasExtra(VehicleDataActivity.VEHICLE_ID_EXTRA));
    }
}
