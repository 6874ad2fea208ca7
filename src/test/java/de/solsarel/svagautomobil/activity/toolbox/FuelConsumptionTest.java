/*
 * Robolectric tests of the fuel consumption calculator. Text typed into the mileage, litres and
 * price fields updates the result views at once, each showing its label followed by the value, two
 * spaces and a German decimal comma, or the label alone when nothing can be computed. The fields
 * rewrite their input: a point becomes a comma, and a second comma is dropped. The first test also
 * opens the fuel tips page from the calculator.
 */
package de.solsarel.svagautomobil.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.ToolBoxFragment;

/** The fuel consumption calculator, its decimal sign and its incomplete input. */
@RunWith(RobolectricTestRunner.class)
public class FuelConsumptionTest {

    /**
     * Set by open() before each test's first type() or shown().
     */
    private Activity activity;

    private EditText type(int field, String text) {
        EditText input = activity.findViewById(field);
        // setText triggers the field's input handling and the result update, just as typing would.
        input.setText(text);
        return input;
    }

    private String shown(int result) {
        return ((TextView) activity.findViewById(result)).getText().toString();
    }

    private String average(String value) {
        // The expected result text is the label string followed directly by the value, which
        // carries its own leading spaces.
        return activity.getString(R.string.average_consumption_output) + value;
    }

    private String cost(String value) {
        return activity.getString(R.string.cost_per_km_output) + value;
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(FuelConsumptionCalculatorActivity.class, intent).setup().get();
    }

    @Test
    public void typedValuesGiveConsumptionAndCostPer100KmInGermanFormat() {
        open(ToolBoxWebPagesTest.clickOnPage(ToolBoxFragment.class, R.id.fuel_consumption_calculator_btn,
                FuelConsumptionCalculatorActivity.class));
        type(R.id.mileageInput, "500");
        // The litres use a comma and the price a point, which the field turns into a comma. 35.5 l
        // over 500 km is 7.1 per 100 km, and 7.1 × 1.659 = 11.7789, so the cost shows 11,78.
        type(R.id.litersInput, "35,5");
        type(R.id.costPerLiterInput, "1.659");
        assertEquals(average("  7,1"), shown(R.id.average_consumption));
        assertEquals(cost("  11,78"), shown(R.id.cost_per_km));

        activity.findViewById(R.id.fuelTipsCalcBtn).performClick();
        Intent tips = shadowOf(activity).getNextStartedActivity();
        assertEquals(FuelTipsActivity.class.getName(), tips.getComponent().getClassName());
        AppCompatActivity tipsPage = Robolectric.buildActivity(FuelTipsActivity.class, tips).setup().get();
        assertEquals(activity.getString(R.string.fuel_tips_title), tipsPage.getSupportActionBar().getTitle());
    }

    @Test
    public void pointBecomesCommaASecondCommaIsDroppedAndALoneCommaIsNotComputed() {
        open(null);
        // "7.5" is rewritten to "7,5", and "7,5," loses its second comma.
        EditText liters = type(R.id.litersInput, "7.5");
        assertEquals("7,5", liters.getText().toString());
        type(R.id.litersInput, "7,5,");
        assertEquals("7,5", liters.getText().toString());
        type(R.id.mileageInput, "100");
        // 7.5 l over 100 km gives 7,5. The average drops no digit here.
        assertEquals(average("  7,5"), shown(R.id.average_consumption));

        EditText price = type(R.id.costPerLiterInput, ",");
        // A lone comma in the price, even after a comma key release, leaves the cost empty and the
        // average unchanged.
        price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_COMMA));
        assertEquals(average("  7,5"), shown(R.id.average_consumption));
        assertEquals(cost(""), shown(R.id.cost_per_km));
    }

    @Test
    public void emptyingThePriceClearsTheCost() {
        open(null);
        type(R.id.mileageInput, "100");
        type(R.id.litersInput, "7");
        type(R.id.costPerLiterInput, "1");
        // Emptying the price clears the cost. The average stays, and the whole value 7 shows
        // without decimals.
        type(R.id.costPerLiterInput, "");
        assertEquals(average("  7"), shown(R.id.average_consumption));
        assertEquals(cost(""), shown(R.id.cost_per_km));
    }

    @Test
    public void aLoneCommaInOneFieldWaitsWhileAnotherIsTyped() {
        open(null);
        EditText mileage = type(R.id.mileageInput, ",");
        type(R.id.litersInput, "4");
        // A lone comma in mileage means no average while litres are typed. Replacing it with 50
        // gives 4 l over 50 km, which is 8.
        assertEquals(average(""), shown(R.id.average_consumption));
        mileage.setText("50");
        assertEquals(average("  8"), shown(R.id.average_consumption));
    }

    @Test
    public void zeroKilometresShowTheLabelsWithoutANumber() {
        open(null);
        type(R.id.litersInput, "5");
        type(R.id.costPerLiterInput, "1,5");
        // Zero kilometres give no division: both results show only their labels.
        type(R.id.mileageInput, "0");
        assertEquals(average(""), shown(R.id.average_consumption));
        assertEquals(cost(""), shown(R.id.cost_per_km));
    }
}
