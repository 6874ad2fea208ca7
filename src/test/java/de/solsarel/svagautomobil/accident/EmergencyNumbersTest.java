/*
 * Tests the emergency-number screen and the own-number screens. Each of four call buttons opens a
 * confirm dialog: "yes" dials a fixed number, "no" starts nothing, and a fifth button opens the
 * screen for the user's own numbers. ownNumbers runs one fixed sequence against either own-number
 * activity: save, start again, dial, edit and delete. It relies on PhoneEntity rows in the app
 * database, each tied to its button id, to carry entries over to a new instance of the screen.
 */
package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.AddEmergencyNumbersActivity;
import de.solsarel.svagautomobil.activity.accidentassist.AddEmergencyNumbersActivity1;
import de.solsarel.svagautomobil.activity.accidentassist.EmergencyNumbersActivity;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;

/** Emergency numbers, own numbers and the 24 h roadside call. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyNumbersTest {

    @Test
    public void fourCallButtonsDialAndTheFifthAddsNumbers() {
        Activity a = open(home(), R.id.svag_start_emergency_button);
        int[] buttons = {R.id.emergencyBtn, R.id.policeBtn, R.id.claimServiceInBtn, R.id.roadsideAssistance24Btn};
        int[] messages = {R.string.alert_emergency_msg, R.string.alert_police_msg,
                R.string.alert_24h_damage_service_msg, R.string.alert_24h_assistence_msg};
        // The claim-service button and the 24 h roadside button dial the same number.
        String[] numbers = {"112", "110", "0049555 01000000", "0049555 01000000"};
        for (int i = 0; i < 4; i++) {
            click(a, buttons[i]);
            assertCallDialog(a, a.getString(messages[i]), numbers[i]);
        }
        // no does nothing
        click(a, R.id.policeBtn);
        // The negative button only closes the dialog, and no dialer intent is queued.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(open(a, R.id.additionalNumberBtn) instanceof AddEmergencyNumbersActivity);
    }

    @Test
    public void reachedFromAccidentAndRoadsidePages() {
        assertTrue(open(page(R.id.app_ctx_menu_accident_btn), R.id.accidentEmergencyBtn) instanceof EmergencyNumbersActivity);
        assertTrue(open(page(R.id.app_ctx_menu_roadassistance_btn), R.id.sv_roadside_assistence_emergency_btn)
                instanceof EmergencyNumbersActivity);
    }

    @Test
    public void roadside24hDials() {
        Activity a = open(page(R.id.app_ctx_menu_roadassistance_btn), R.id.sv_roadside_assistence_24h_btn);
        click(a, R.id.roadside_assistence_24h_btn);
        assertCallDialog(a, a.getString(R.string.roadside_assistence_24h_alert), "0049555 01230001");
    }

    @Test
    public void ownNumbersAreSavedShownDialledAndDeleted() {
        ownNumbers(open(open(home(), R.id.svag_start_emergency_button), R.id.additionalNumberBtn));
    }

    @Test
    public void declaredVariantDoesTheSame() {
        // The second own-number activity is built directly instead of through a button, and it has
        // to pass the very same sequence.
        ownNumbers(Robolectric.buildActivity(AddEmergencyNumbersActivity1.class).setup().get());
    }

    @Test
    public void ownNumberNeedsLabelAndNumber() {
        Activity a = Robolectric.buildActivity(AddEmergencyNumbersActivity.class).setup().get();
        // A label of only spaces counts as empty, and an empty number is turned down as well;
        // neither attempt stores a row.
        save(a, R.id.add_num_btn1, "  ", "110");
        save(a, R.id.add_num_btn1, "Polizei", "");
        click(a, R.id.add_num_btn1);
        // Cancel closes the form without saving, so after three attempts the table is still empty
        // and the button keeps its add text.
        click(dialog(), R.id.saveNumberCancelBtn);
        assertTrue(db(a).listAll(PhoneEntity.class).isEmpty());
        assertEquals(a.getString(R.string.add_button_text), text(a, R.id.add_num_btn1));
    }

    private static void ownNumbers(Activity a) {
        String add = a.getString(R.string.add_button_text);
        assertEquals(add, text(a, R.id.add_num_btn2));
        // The number is stored trimmed, and its row records button 2's id, so only that button
        // takes the label.
        save(a, R.id.add_num_btn2, "Werkstatt", " 0711 555123 ");
        assertEquals("Werkstatt", text(a, R.id.add_num_btn2));
        PhoneEntity row = db(a).listAll(PhoneEntity.class).get(0);
        assertEquals("0711 555123", row.phoneNumber);
        assertEquals(R.id.add_num_btn2, row.button.intValue());

        // the next start of the screen shows it again
        Activity b = Robolectric.buildActivity(a.getClass()).setup().get();
        assertEquals(add, text(b, R.id.add_num_btn1));
        assertEquals("Werkstatt", text(b, R.id.add_num_btn2));
        click(b, R.id.add_num_btn2);
        click(dialog(), R.id.add_number_call_btn);
        Intent dial = started(b);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0711 555123", dial.getDataString());

        // edit through the action dialog: the form comes prefilled
        click(b, R.id.add_num_btn2);
        // Edit opens the form filled with the stored values. Saving updates the existing row, so
        // there is still exactly one row afterwards.
        click(dialog(), R.id.add_number_btn);
        assertEquals("Werkstatt", ((EditText) dialog().findViewById(R.id.dialogLabelnput)).getText().toString());
        ((EditText) dialog().findViewById(R.id.dialogLabelnput)).setText("Abschlepp");
        click(dialog(), R.id.saveNewNumberBtn);
        assertEquals("Abschlepp", text(b, R.id.add_num_btn2));
        assertEquals(1, db(b).listAll(PhoneEntity.class).size());

        click(b, R.id.add_num_btn2);
        click(dialog(), R.id.remove_number_btn);
        assertEquals(b.getString(R.string.alert_delete_phone_number_msg), message(dialog()));
        // The row is removed and the button reset to its add text only after the delete question
        // is confirmed.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(add, text(b, R.id.add_num_btn2));
        assertTrue(db(b).listAll(PhoneEntity.class).isEmpty());
    }
}
