package de.solsarel.svagautomobil.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Html;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.ForeignAgenciesActivity;
import de.solsarel.svagautomobil.activity.accidentassist.GreenCardAgenciesActivity;
import de.solsarel.svagautomobil.persistence.entity.ForeignAgenciesData;
import de.solsarel.svagautomobil.persistence.entity.GreenCardAgencyData;

/**
 * Tasks that share the selected agency by SMS, by HTML e-mail or as a new contact, using the
 * action codes of {@link AgencyActions}. Each task builds the Intent in the background and
 * starts it on the UI thread; without selected agency data nothing happens.
 */
public class UtilityAsyncClasses {

	public UtilityAsyncClasses() {
	}

	/**
	 * Shares a foreign agency: name, telefon and e-mail.
	 */
	public class ForeignAgencyDataAsyncTask extends AsyncTask<Void, Void, Intent> {

		private ForeignAgenciesData data;
		private int action;
		private ForeignAgenciesActivity activity;

		public ForeignAgencyDataAsyncTask(ForeignAgenciesData data, int action, ForeignAgenciesActivity activity) {
			this.data = data;
			this.action = action;
			this.activity = activity;
		}

		@Override
		protected Intent doInBackground(Void... params) {
			if (data == null) {
				return null;
			}
			switch (action) {
			case AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_SMS:
				return createSmsIntent(data.name + "\n" + data.telefon + "\n" + data.email);
			case AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_EMAIL:
				return createEmailIntent(activity, activity.getString(R.string.claim_info_foreign_agency_title),
						EmailContentProvider.getHtmlForForeignAgency(activity, data));
			case AgencyActions.ACTION_SAVE_FOREIGN_AGENCY_USING_V_CARD:
				Intent intent = createContactIntent(data.name, data.telefon);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, data.email);
				return intent;
			default:
				return null;
			}
		}

		@Override
		protected void onPostExecute(Intent intent) {
			startIntent(activity, intent);
		}
	}

	/**
	 * Shares a green card agency: land, name and telefon.
	 */
	public class GreenCardAgenciesDataAsyncTask extends AsyncTask<Void, Void, Intent> {

		private GreenCardAgencyData data;
		private int action;
		private GreenCardAgenciesActivity activity;

		public GreenCardAgenciesDataAsyncTask(GreenCardAgencyData data, int action, GreenCardAgenciesActivity activity) {
			this.data = data;
			this.action = action;
			this.activity = activity;
		}

		@Override
		protected Intent doInBackground(Void... params) {
			if (data == null) {
				return null;
			}
			switch (action) {
			case AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_SMS:
				return createSmsIntent(data.land + "\n" + data.name + "\n" + data.telefon);
			case AgencyActions.ACTION_SEND_FOREIGN_AGENCY_VIA_EMAIL:
				return createEmailIntent(activity, activity.getString(R.string.claim_info_green_card_agency_title),
						EmailContentProvider.getHtmlForGreenCardAgency(activity, data));
			case AgencyActions.ACTION_SAVE_FOREIGN_AGENCY_USING_V_CARD:
				return createContactIntent(data.name, data.telefon);
			default:
				return null;
			}
		}

		@Override
		protected void onPostExecute(Intent intent) {
			startIntent(activity, intent);
		}
	}

	/**
	 * Opens the SMS app with the text filled in; the user picks the recipient.
	 */
	private static Intent createSmsIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		intent.putExtra("sms_body", text);
		return intent;
	}

	/**
	 * Offers a chooser of e-mail apps, as the damage card does, with the HTML body as text.
	 */
	private static Intent createEmailIntent(Activity activity, String subject, String html) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		return Intent.createChooser(intent, activity.getString(R.string.email_send_text));
	}

	/**
	 * Opens the contacts app with a new contact prefilled; the user saves it there.
	 */
	private static Intent createContactIntent(String name, String phone) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		return intent;
	}

	private static void startIntent(Activity activity, Intent intent) {
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
}
