/*
 * Builds the HTML body of a claim e-mail by appending fragments to one StringBuilder. The body is
 * a greeting paragraph, then a note line, then the policy holder's first and last name.
 * getHTMLClaimForm calls the generate helpers in a fixed order, and that order is the order of the
 * text. All wording comes from string resources loaded through the passed activity.
 */
package de.solsarel.svagautomobil.context;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.DamageCardActivity;
import de.solsarel.svagautomobil.persistence.entity.DamageCardData;

public class PolicyHolderEmailContentProvider {

    /**
     * Erzeugt den HTML Text für den Schadensbericht
     *
     * @param context        Activity, aus der die Texte geladen werden
     * @param damageCardData Daten des Versicherungsnehmers
     * @return HTML Text der E-Mail
     */
    public static String getHTMLClaimForm(DamageCardActivity context, DamageCardData damageCardData) {
        // The builder is shared with each generate step, which appends to it in turn.
        StringBuilder html = new StringBuilder();

        generateGreetingsTextPart1(context, html);
        generateEmailDetailsNote(context, html, damageCardData);

        return html.toString();
    }

    private static void generateReportDataHTML(DamageCardActivity context, StringBuilder html) {
        generatePolicyHolderDataHTML(context, html);
    }

    private static void generatePolicyHolderDataHTML(DamageCardActivity context, StringBuilder html) {
    }

    private static String generateTitleHTML(String text, boolean divider) {
        StringBuilder builder = new StringBuilder();
        if (divider) {
            // With divider true, an empty spacer paragraph comes first, so
            // generateTitleHTML("Hallo", true) returns "<p>&nbsp;&nbsp;</p><p>Hallo</p>".
            builder.append("<p>&nbsp;&nbsp;</p>");
        }
        builder.append("<p>" + text +"</p>");
        return builder.toString();
    }

    private static String generateFieldHTML(String text) {
        String fieldHTML = "";

        // Each field ends in a line break, so consecutive fields appear on separate lines.
        fieldHTML += text + "<br>";
        return fieldHTML;
    }

    private static void generateGreetingsTextPart1(DamageCardActivity context, StringBuilder html) {
        html.append(generateTitleHTML(context.getString(R.string.email_greetings), false));
    }

    private static void generateEmailDetailsNote(DamageCardActivity context, StringBuilder html, DamageCardData damageCardData) {
        html.append(generateFieldHTML(context.getString(R.string.email_note)));
        // First and last name are joined by one space, and a null field shows as the text "null".
        html.append(generateFieldHTML(damageCardData.firstName + " " + damageCardData.lastName));
    }
}
