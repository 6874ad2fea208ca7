/*
 * Robolectric test that each info page starts and sets its action bar title from its title string.
 * Three pages are started from the intents their buttons on the more-info fragment produce, and
 * two are built without any intent.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.SVMoreInfoFragment;
import de.solsarel.svagautomobil.activity.roadassist.SVAutoserviceboxActivity;
import de.solsarel.svagautomobil.activity.toolbox.ToolBoxWebPagesTest;

/** The info pages open with their titles. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Builds the page through setup and compares its action bar title with the given string
     * resource.
     */
    private static void opensWithTitle(Class<? extends AppCompatActivity> page, Intent intent, int title) {
        AppCompatActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
    }

    private static Intent moreInfo(int button, Class<?> opens) {
        // Uses ToolBoxWebPagesTest.clickOnPage to click the button on SVMoreInfoFragment and
        // returns the intent it gives for the expected page class.
        return ToolBoxWebPagesTest.clickOnPage(SVMoreInfoFragment.class, button, opens);
    }

    @Test
    public void moreInfoButtonsAndDeclaredPagesOpenWithTheirTitles() {
        opensWithTitle(WeatherServiceActivity.class, moreInfo(R.id.weather_service_btn, WeatherServiceActivity.class), R.string.weather_service_title);
        opensWithTitle(SVExclusivActivity.class, moreInfo(R.id.exclusiv_btn, SVExclusivActivity.class), R.string.exclusive_title);
        opensWithTitle(MyCopilotActivity.class, moreInfo(R.id.telematik_btn, MyCopilotActivity.class), R.string.my_copilot_title);
        // A null intent starts the page with no extras.
        opensWithTitle(SVProtectionActivity.class, null, R.string.sv_protection_title);
        opensWithTitle(SVAutoserviceboxActivity.class, null, R.string.autoservice_title);
    }
}
