package de.solsarel.svagautomobil.accident;

import static de.solsarel.svagautomobil.accident.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.AddEmergencyNumbersActivity;
import de.solsarel.svagautomobil.activity.accidentassist.CallCentralActivity;
import de.solsarel.svagautomobil.activity.accidentassist.ForeignAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity;
import de.solsarel.svagautomobil.persistence.entity.ForeignAgenciesData;
import de.solsarel.svagautomobil.persistence.entity.GreenCardAgencyData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;
import de.solsarel.svagautomobil.ui.handlers.ExpandableListTitleTouchListener;
import de.solsarel.svagautomobil.utils.ClickableLinksUtility;
import de.solsarel.svagautomobil.utils.EmailContentProvider;

/** The rules and error paths the accident-help jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccidentRulesTest {

    @Test
    public void linkWordOccurrences() {
        assertEquals(1, ClickableLinksUtility.nthIndexOf("aaa", "aa", 2));
        assertEquals(-1, ClickableLinksUtility.nthIndexOf("hier", "da", 1));
        assertEquals(-1, ClickableLinksUtility.nthIndexOf("hier", "hier", 2));
        Activity a = home();
        TextView view = new TextView(a);
        // any occurrence other than 0 links the second one
        ClickableLinksUtility.addClickableText(a, view, R.string.email_greetings_part2, "e", CallCentralActivity.class, 5);
        Spanned s = (Spanned) view.getText();
        String t = a.getString(R.string.email_greetings_part2);
        assertEquals(t.indexOf('e', t.indexOf('e') + 1), s.getSpanStart(s.getSpans(0, s.length(), ClickableSpan.class)[0]));
        try {
            ClickableLinksUtility.addClickableText(a, view, R.string.ok, "hier", CallCentralActivity.class, 0);
            fail("a missing word cannot be linked");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void sectionTouchRules() {
        Activity a = home();
        View title = new View(a), sectionA = new FrameLayout(a), sectionB = new FrameLayout(a);
        title.setId(1);
        sectionA.setId(11);
        sectionB.setId(12);
        HashMap<Integer, View> sections = new HashMap<>();
        sections.put(1, sectionA);
        sections.put(2, sectionB);
        title.setOnTouchListener(new ExpandableListTitleTouchListener(sections));
        // only the release acts, every event is consumed
        assertTrue(touch(title, MotionEvent.ACTION_DOWN));
        assertEquals(View.VISIBLE, sectionA.getVisibility());
        touch(title, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, sectionA.getVisibility());
        assertEquals(View.GONE, sectionB.getVisibility());
        touch(title, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, sectionA.getVisibility());
    }

    @Test
    public void emailBodies() {
        ForeignAgenciesData f = new ForeignAgenciesData();
        f.name = "N";
        f.telefon = "T";
        f.email = "M";
        ForeignAgenciesActivity fa = Robolectric.buildActivity(ForeignAgenciesActivity.class).get();
        String greet = "<p>Hallo,</p><p>hier sind die Kontaktdaten für die Schadenregulierung:</p>";
        assertEquals(greet + "<b>Name:</b> N<br><b>Telefon:</b> T<br><b>E-Mail:</b> M<br>",
                EmailContentProvider.getHtmlForForeignAgency(fa, f));
        GreenCardAgencyData g = new GreenCardAgencyData();
        g.land = "L";
        g.name = null;
        assertEquals(greet + "<b>Land:</b> L<br><b>Name:</b> null<br><b>Telefon:</b> <br>",
                EmailContentProvider.getHtmlForGreenCardAgency(Robolectric.buildActivity(GreenCardAgenciesActivity.class).get(), g));
    }

    @Test
    public void ownNumberNeedsLabelAndNumber() {
        Activity a = Robolectric.buildActivity(AddEmergencyNumbersActivity.class).setup().get();
        save(a, R.id.add_num_btn1, "  ", "110");
        save(a, R.id.add_num_btn1, "Polizei", "");
        click(a, R.id.add_num_btn1);
        click(dialog(), R.id.saveNumberCancelBtn);
        assertTrue(db(a).listAll(PhoneEntity.class).isEmpty());
        assertEquals(a.getString(R.string.add_button_text), text(a, R.id.add_num_btn1));
    }

    @Test
    public void cityFieldWithoutZipGivesOnlyTheCity() {
        Activity home = home();
        MasterData m = new MasterData();
        m.city = "Stuttgart";
        db(home).saveOrUpdate(m);
        Activity a = Robolectric.buildActivity(CallCentralActivity.class).setup().get();
        assertTrue(url(a, R.id.web_content_view).contains("Zip_Code_City=&txt_Injured_City=Stuttgart&"));
    }
}
