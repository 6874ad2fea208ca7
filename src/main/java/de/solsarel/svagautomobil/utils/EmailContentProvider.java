/*
 * Builds the HTML body of an email about an agency: two greeting paragraphs from string resources,
 * then a bold label with its value on each line. Each public method passes its own activity type
 * and data. generateForeignAgencyData picks the field set from the activity's class and from which
 * data argument is non-null.
 */
package de.solsarel.svagautomobil.utils;

import android.app.Activity;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.ForeignAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity;
import de.solsarel.svagautomobil.persistence.entity.ForeignAgenciesData;
import de.solsarel.svagautomobil.persistence.entity.GreenCardAgencyData;

public class EmailContentProvider {
	/**
	 * The result is the greetings followed by name, telephone and email lines.
	 */
	public static String getHtmlForForeignAgency(ForeignAgenciesActivity context, ForeignAgenciesData data) {
		StringBuilder builder = new StringBuilder();
		generateGreetings(context, builder);
		generateForeignAgencyData(context, data, null, builder);
		return builder.toString();
	}

	/**
	 * The result is the greetings followed by country, name and telephone lines.
	 */
	public static String getHtmlForGreenCardAgency(GreenCardAgenciesActivity context, GreenCardAgencyData data) {
		StringBuilder builder = new StringBuilder();
		generateGreetings(context, builder);
		generateForeignAgencyData(context, null, data, builder);
		return builder.toString();
	}

	private static void generateGreetings(Activity context, StringBuilder builder) {
		builder.append(generateTitleHTML(context.getString(R.string.email_greetings_part1), false));
		builder.append(generateTitleHTML(context.getString(R.string.email_greetings_part2), false));
	}

	/**
	 * A block runs only when both the activity type and its data match, so a
	 * ForeignAgenciesActivity with null foreign data yields only the greetings.
	 */
	private static void generateForeignAgencyData(Activity context, ForeignAgenciesData foreignAgenciesData, GreenCardAgencyData greenCardData, StringBuilder builder) {
		if (context instanceof ForeignAgenciesActivity && foreignAgenciesData != null) {
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_name), foreignAgenciesData.name));
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_telefon), foreignAgenciesData.telefon));
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_email), foreignAgenciesData.email));
		}
		if (context instanceof GreenCardAgenciesActivity && greenCardData != null) {
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_land), greenCardData.land));
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_name), greenCardData.name));
			builder.append(generateFieldInputHTML(context.getString(R.string.email_agency_telefon), greenCardData.telefon));
		}
	}

	private static String generateTitleHTML(String sTitle, boolean insertBlankLine) {
		StringBuilder builder = new StringBuilder();

		if (insertBlankLine) {
			// Every caller passes false, so no blank paragraph is added.
			builder.append("<p>&nbsp;&nbsp;</p>");
		}
		// The title is inserted as given, so any markup in a resource string becomes part of the
		// HTML.
		builder.append("<p>" + sTitle + "</p>");
		return builder.toString();
	}

	private static String generateFieldInputHTML(String sTitle, String sField) {
		StringBuilder builder = new StringBuilder();

		builder.append("<b>" + sTitle + "</b>");
		// A null field becomes the text "null" through string concatenation. Each pair ends with a
		// line break rather than a paragraph.
		builder.append(" " + sField + "<br>");

		return builder.toString();
	}
}
