/*
 * Draws the accident data onto a blank card image, saves it as a JPEG in the public DCIM folder
 * and opens a mail chooser with the card attached and an HTML claim text in the body. onPreExecute
 * shows a progress dialog, doInBackground draws, saves and starts the mail, and onPostExecute
 * closes the dialog and shows the failure text if there is one. saveBitmap and sendEmail each
 * build the same fixed file path, so the mail can only attach the card that was just written.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.context.PolicyHolderEmailContentProvider;
import de.solsarel.svagautomobil.persistence.entity.DamageCardData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The result is null on success and a user-facing failure text otherwise.
 */
public class CreateDamageCardAsyncTask extends AsyncTask<String, String, String> {
	
	private DamageCardActivity activity;
	private DamageCardData damageCardData;
	/**
	 * Gives a 24-hour time such as "14:05"; formatDate gives day, month and four-digit year
	 * separated by dots.
	 */
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
	private ProgressDialog dialog;
	
	public CreateDamageCardAsyncTask(DamageCardActivity activity, DamageCardData damageCardData) {
		this.activity = activity;
		this.damageCardData = damageCardData;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// An indeterminate dialog is shown on the UI thread before the background work starts.
		dialog = ProgressDialog.show(activity, activity.getString(R.string.dialog_send_image_via_email_title), activity.getString(R.string.dialog_send_image_via_email_content), true);
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
			// Any exception here is logged and its failure text is shown by onPostExecute, which
			// also closes the progress dialog.
			saveBitmap(drawTextToBitmap(activity, R.drawable.sv_schadencard_v2_blanco, damageCardData));
			// sendEmail must run after saveBitmap because it attaches the file that saveBitmap
			// just wrote.
			sendEmail();
		} catch (Exception e) {
			Log.d("OEV Exception", e.getMessage());
			return activity.getString(R.string.damage_card_not_sent);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The dialog is closed on both outcomes; the toast appears only when a failure text came
		// back.
		dialog.cancel();
		if (result != null) {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Fills a copy of the card resource with the accident data at fixed pixel positions and
	 * returns it. Any exception makes it return null, and then the compress call in saveBitmap
	 * throws, so the failure is reported through doInBackground.
	 */
	private Bitmap drawTextToBitmap(Context activity,  int resourceId, DamageCardData data) {
		
		String date;
		String time;
		String location;
		String name;
		String street;
		String zip;
		String insurance;
		String vehicle;
		
		try {
			
			date = formatDate.format(new Date(data.accidentDate));
			time =  formatTime.format(new Date(data.accidentDate));
			location = data.accidentLocation;
			name = data.firstName + " " + data.lastName;
			street = data.street;
			zip = data.plz;
			insurance = data.insuranceNumber;
			vehicle = data.licensePlate;

			// Each comma-separated part is drawn on its own line: "Hauptstr. 1, 12345 Berlin"
			// gives two lines with baselines at y 270 and 290.
			String[] locationData = location.split(",");
			
			Resources resources = activity.getResources();
			float scale = resources.getDisplayMetrics().density;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
			
			android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
			
			// A null config is replaced with ARGB_8888 because copy needs a config to build the
			// new bitmap.
			if(bitmapConfig == null) {
				bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			}

			// Canvas needs a mutable bitmap, so the text is drawn on a mutable copy and the
			// decoded resource stays unchanged.
			bitmap = bitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmap);

			Typeface typeFace = Typeface.create("Helvetica", Typeface.NORMAL);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setTypeface(typeFace);
			paint.setColor(Color.rgb(28, 74, 161));
			// Text size and all the coordinates below are in pixels of the card bitmap; each y
			// value is a text baseline.
			paint.setTextSize(20);
			
			/* Bounds */
			Rect bounds = new Rect();
			
			/* Date */
			
			int dateX = 160;
			int dateY = 210;
			
			paint.getTextBounds(date, 0, date.length(), bounds);
			canvas.drawText(date, dateX, dateY, paint);
			
			/* Time */
			
			paint.getTextBounds(time, 0, time.length(), bounds);
			int timeX = 444;
			// Reusing the date baseline puts the time on the same row as the date.
			int timeY = dateY;
			canvas.drawText(time, timeX, timeY, paint);
			
			/* Location */
			
			int locationX = 160;
			int locationY = 270;
			
			for(String string : locationData) {
				string = string.trim();
				paint.getTextBounds(string, 0, string.length(), bounds);
				canvas.drawText(string, locationX, locationY, paint);
				
				// The 20-pixel step equals the text size, so the lines stack without overlapping.
				locationY += 20;
			}
			
			/* Name */
			
			int nameX = 32;
			int nameY = 410;
			
			paint.getTextBounds(name, 0, name.length(), bounds);
			canvas.drawText(name, nameX, nameY, paint);
			
			/* Street */
			
			int streetX = 32;
			int streetY = 430;
			
			paint.getTextBounds(street, 0, street.length(), bounds);
			canvas.drawText(street, streetX, streetY, paint);
			
			/* ZIP & City */
			
			int zipX = 32;
			int zipY = 450;
			
			paint.getTextBounds(zip, 0, zip.length(), bounds);
			canvas.drawText(zip, zipX, zipY, paint);
			
			int countryX = 32;
			int countryY = 470;
			
			paint.getTextBounds("Deutschland", 0, "Deutschland".length(), bounds);
			// The country line is always the fixed text "Deutschland".
			canvas.drawText("Deutschland", countryX, countryY, paint);
			
			/* Insurance */
			
			int insuranceX = 370;
			int insuranceY = 540;
			
			paint.getTextBounds(insurance, 0, insurance.length(), bounds);
			canvas.drawText(insurance, insuranceX, insuranceY, paint);
			
			/* Vehicle */
			
			int vehicleX = 370;
			int vehicleY = 565;
			
			paint.getTextBounds(vehicle, 0, vehicle.length(), bounds);
			canvas.drawText(vehicle, vehicleX, vehicleY, paint);
			
			return bitmap;
		} catch (Exception e) {
			return null;
		}

	}

	@SuppressLint("NewApi")
	private void saveBitmap(Bitmap bitmap) throws IOException {

			// sendEmail builds this same fixed path to find the attachment.
			File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/");
			File imageFile = new File(path, "Schaden-Service-Karte.jpg");
	
			// An earlier card is deleted, so the new card replaces it under the same name.
			if(imageFile.exists()) {
				imageFile.delete();
			} else {
				imageFile.createNewFile();
			}
	
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				// JPEG quality is 90; a false return from compress becomes an IOException.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
					throw new IOException("The card could not be written");
				}
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A card that could not be drawn or written is not left behind to be sent.
				imageFile.delete();
				throw e;
			} finally {
				if (fos != null) {
					fos.close();
				}
			}

	}

	@SuppressLint("NewApi")
	protected void sendEmail() {

		Spanned spannedText = Html.fromHtml(PolicyHolderEmailContentProvider.getHTMLClaimForm(activity, damageCardData));

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/jpeg;text/html");

		i.putExtra(Intent.EXTRA_SUBJECT, generateEmailSubject());
		i.putExtra(Intent.EXTRA_TEXT, spannedText);
		// No recipient is preset, so the user chooses one in the mail app.
		i.putExtra(Intent.EXTRA_EMAIL, "");

		File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Schaden-Service-Karte.jpg");
		
		Uri uri = null;
		
		// If the file is missing, the stream extra is null and the mail opens without an
		// attachment.
		if(image.exists()) {
			uri = Uri.fromFile(image);
		}
		
		i.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser lets the user pick the mail app, with its title taken from a string
		// resource.
		activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.email_send_text)));
	}

	protected String generateEmailSubject() {
		// The subject is the resource text followed by the accident date in the dotted
		// day-month-year format.
		return activity.getResources().getString(R.string.email_subject) + " " + formatDate.format(new Date(damageCardData.accidentDate));
	}

}
