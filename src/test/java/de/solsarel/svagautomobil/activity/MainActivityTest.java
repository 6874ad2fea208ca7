/*
 * Checks with Robolectric that the main activity opens on the home page, with the app name as its
 * title, its four start buttons shown and a working entity store behind the application. It also
 * checks that each context-menu item leads back into the same activity with a page of its own. For
 * navigation, the test takes the intent each menu click starts and hands it to the live controller
 * with newIntent. The page switch is therefore seen on one activity instance, not on a newly built
 * one.
 */
package de.solsarel.svagautomobil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomePageWithRegisteredEntities() {
        // setup() takes the activity through create, start, resume and visible, so the views and
        // the action bar exist before they are checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        for (int id : new int[] {R.id.svag_start_emergency_button, R.id.svag_start_damage_button,
                R.id.svag_start_foreign_damage_protection_button, R.id.svag_start_additional_insurance_button}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The cast requires the test application to implement the persistence context. Exactly one
        // phone is expected after one save, so the store starts each test empty.
        EntityWrapper wrapper = ((PersistenceApplicationContext) activity.getApplication()).getEntityWrapper();
        PhoneEntity phone = new PhoneEntity();
        phone.label = "Werkstatt";
        phone.phoneNumber = "030 1234";
        wrapper.saveOrUpdate(phone);
        List<PhoneEntity> phones = wrapper.listAll(PhoneEntity.class);
        assertEquals(1, phones.size());
        assertEquals("030 1234", phones.get(0).phoneNumber);
    }

    @Test
    public void eachMenuItemShowsItsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int[][] pages = {
                {R.id.app_ctx_menu_masterdata_btn, R.string.master_data_title},
                {R.id.app_ctx_menu_roadassistance_btn, R.string.roadside_assistence_title},
                {R.id.app_ctx_menu_tools_btn, R.string.toolbox_title},
                {R.id.app_ctx_menu_svinfo_btn, R.string.more_info_title},
                {R.id.app_ctx_menu_accident_btn, R.string.accident_assistance_title},
                {R.id.app_ctx_menu_home_btn, R.string.app_name}};
        for (int[] page : pages) {
            // clickMenuItem returns true only when the item was found and handled. The home item
            // comes last in the table, so the loop ends back on the app name title.
            assertTrue(shadowOf(activity).clickMenuItem(page[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // newIntent delivers the intent to the running instance. Idling the main looper lets
            // posted work finish before the title is read.
            controller.newIntent(intent);
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(page[1]), activity.getSupportActionBar().getTitle());
        }
    }
}
