/*
 * Static helpers that move claim data between a ClaimFormActivity's widgets and path arrays and
 * its claimData entity, reading and writing the activity's package-visible fields directly.
 * presentClaimData fills the form from claimData and reconciles the four photo slots.
 * presentMasterData fills still-empty holder and consultant fields from master data.
 * gatherClaimData copies every field and photo path back into claimData. claimData must be
 * non-null before gatherClaimData runs, and thumbnailPaths and imagePaths must each hold at least
 * four entries.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.graphics.drawable.BitmapDrawable;

import de.solsarel.svagautomobil.persistence.entity.MasterData;

import java.io.FileInputStream;

/**
 * The Class ClaimFormActivityDataHandler.
 */
class ClaimFormActivityDataHandler {

	/**
	 * Present claim data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 */
	static void presentClaimData(ClaimFormActivity claimFormActivity) {

		// With no claimData, nothing is shown and the photo slots and path arrays are left as they
		// are.
		if (claimFormActivity.claimData != null) {
			presentInsuranceHolderData(claimFormActivity);
			presentConsultantData(claimFormActivity);
			presentAccidentData(claimFormActivity);
			presentOpponentData(claimFormActivity);

			// Reconciles photo slot 1. A non-empty thumbnail path already held by the activity
			// that differs from the stored one wins and is written into claimData. Example: the
			// activity holds a.jpg and claimData holds b.jpg, so claimData becomes a.jpg and a.jpg
			// is shown. thumbnailPaths[0] must not be null, because equals is called on it.
			if (!"".equals(claimFormActivity.thumbnailPaths[0])
					&& !claimFormActivity.thumbnailPaths[0]
							.equals(claimFormActivity.claimData.photo1ThumbnailPath)) {

				claimFormActivity.claimData.photo1ThumbnailPath = claimFormActivity.thumbnailPaths[0];
			}

			// An empty stored path leaves the button's background unchanged. A file that cannot be
			// opened also leaves it, because fetchThumbnail then returns null.
			if (!"".equals(claimFormActivity.claimData.photo1ThumbnailPath)) {
				claimFormActivity.thumbnailPaths[0] = claimFormActivity.claimData.photo1ThumbnailPath;
				BitmapDrawable bmpDrawable = fetchThumbnail(claimFormActivity,
						claimFormActivity.claimData.photo1ThumbnailPath);
				if (bmpDrawable != null) {
					claimFormActivity.photoBtn1
							.setBackgroundDrawable(bmpDrawable);
				}
			}

			// Full-size paths flow only from claimData into the activity, with no reconciliation
			// step; an empty stored path keeps the activity's current value.
			if (!"".equals(claimFormActivity.claimData.photo1Path)) {
				claimFormActivity.imagePaths[0] = claimFormActivity.claimData.photo1Path;
			}

			// Same reconciliation for photo slot 2, using index 1 and photoBtn2.
			if (!"".equals(claimFormActivity.thumbnailPaths[1])
					&& !claimFormActivity.thumbnailPaths[1]
							.equals(claimFormActivity.claimData.photo2ThumbnailPath)) {

				claimFormActivity.claimData.photo2ThumbnailPath = claimFormActivity.thumbnailPaths[1];
			}

			if (!"".equals(claimFormActivity.claimData.photo2ThumbnailPath)) {
				claimFormActivity.thumbnailPaths[1] = claimFormActivity.claimData.photo2ThumbnailPath;
				BitmapDrawable bmpDrawable = fetchThumbnail(claimFormActivity,
						claimFormActivity.claimData.photo2ThumbnailPath);
				if (bmpDrawable != null) {
					claimFormActivity.photoBtn2
							.setBackgroundDrawable(bmpDrawable);
				}
			}

			if (!"".equals(claimFormActivity.claimData.photo2Path)) {
				claimFormActivity.imagePaths[1] = claimFormActivity.claimData.photo2Path;
			}

			// Same reconciliation for photo slot 3, using index 2 and photoBtn3.
			if (!"".equals(claimFormActivity.thumbnailPaths[2])
					&& !claimFormActivity.thumbnailPaths[2]
							.equals(claimFormActivity.claimData.photo3ThumbnailPath)) {

				claimFormActivity.claimData.photo3ThumbnailPath = claimFormActivity.thumbnailPaths[2];
			}

			if (!"".equals(claimFormActivity.claimData.photo3ThumbnailPath)) {
				claimFormActivity.thumbnailPaths[2] = claimFormActivity.claimData.photo3ThumbnailPath;
				BitmapDrawable bmpDrawable = fetchThumbnail(claimFormActivity,
						claimFormActivity.claimData.photo3ThumbnailPath);
				if (bmpDrawable != null) {
					claimFormActivity.photoBtn3
							.setBackgroundDrawable(bmpDrawable);
				}
			}

			if (!"".equals(claimFormActivity.claimData.photo3Path)) {
				claimFormActivity.imagePaths[2] = claimFormActivity.claimData.photo3Path;
			}

			// Same reconciliation for photo slot 4, using index 3 and photoBtn4.
			if (!"".equals(claimFormActivity.thumbnailPaths[3])
					&& !claimFormActivity.thumbnailPaths[3]
							.equals(claimFormActivity.claimData.photo4ThumbnailPath)) {

				claimFormActivity.claimData.photo4ThumbnailPath = claimFormActivity.thumbnailPaths[3];
			}

			if (!"".equals(claimFormActivity.claimData.photo4ThumbnailPath)) {
				claimFormActivity.thumbnailPaths[3] = claimFormActivity.claimData.photo4ThumbnailPath;
				BitmapDrawable bmpDrawable = fetchThumbnail(claimFormActivity,
						claimFormActivity.claimData.photo4ThumbnailPath);
				if (bmpDrawable != null) {
					claimFormActivity.photoBtn4
							.setBackgroundDrawable(bmpDrawable);
				}
			}

			if (!"".equals(claimFormActivity.claimData.photo4Path)) {
				claimFormActivity.imagePaths[3] = claimFormActivity.claimData.photo4Path;
			}
		}
	}

	/**
	 * Present insurance holder data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 */
	private static void presentInsuranceHolderData(
			ClaimFormActivity claimFormActivity) {

		claimFormActivity.insuranceHolderNameTxt
				.setText(claimFormActivity.claimData.firstName);
		claimFormActivity.insuranceHolderLastNameTxt
				.setText(claimFormActivity.claimData.lastName);
		claimFormActivity.insuranceHolderStreetTxt
				.setText(claimFormActivity.claimData.street);
		claimFormActivity.insuranceHolderCityTxt
				.setText(claimFormActivity.claimData.city);
		claimFormActivity.insuranceHolderPhoneTxt
				.setText(claimFormActivity.claimData.telephone);
	}

	/**
	 * Present opponent data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 */
	private static void presentOpponentData(ClaimFormActivity claimFormActivity) {

		claimFormActivity.opponentNameTxt
				.setText(claimFormActivity.claimData.opponentName);
		claimFormActivity.opponentLastNameTxt
				.setText(claimFormActivity.claimData.opponentLastName);
		claimFormActivity.opponentStreetTxt
				.setText(claimFormActivity.claimData.opponentStreet);
		claimFormActivity.opponentCityTxt
				.setText(claimFormActivity.claimData.opponentCity);
		claimFormActivity.opponentPhoneTxt
				.setText(claimFormActivity.claimData.opponentPhone);
		claimFormActivity.opponentEmailTxt
				.setText(claimFormActivity.claimData.opponentEmail);
	}

	/**
	 * Present consultant data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 */
	private static void presentConsultantData(
			ClaimFormActivity claimFormActivity) {

		claimFormActivity.svConsultantNameTxt
				.setText(claimFormActivity.claimData.svConsultantName);
		claimFormActivity.svConsultantLastNameTxt
				.setText(claimFormActivity.claimData.svConsultantLastName);
		claimFormActivity.svConsultantEmailTxt
				.setText(claimFormActivity.claimData.svConsultantEmail);
		claimFormActivity.svConsultantTelephone
				.setText(claimFormActivity.claimData.svConsultantTelephone);
	}

	/**
	 * Present accident data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 */
	private static void presentAccidentData(ClaimFormActivity claimFormActivity) {

		// The accident date is shown as stored text; no parsing or formatting happens here.
		claimFormActivity.driverTypeTxt
				.setText(claimFormActivity.claimData.driverType);
		claimFormActivity.damageTypeText
				.setText(claimFormActivity.claimData.damageType);
		claimFormActivity.dateText
				.setText(claimFormActivity.claimData.accidentDate);
		claimFormActivity.accidentLocationTxt
				.setText(claimFormActivity.claimData.accidentLocation);
		claimFormActivity.accidentDescTxt
				.setText(claimFormActivity.claimData.accidentDescription);
		claimFormActivity.damageDescTxt
				.setText(claimFormActivity.claimData.damageDescription);
	}

	/**
	 * Fetch thumbnail image.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 * @param thumbnailPath
	 *            the thumbnail path
	 * @return the bitmap drawable
	 */
	protected static BitmapDrawable fetchThumbnail(
			ClaimFormActivity claimFormActivity, String thumbnailPath) {

		BitmapDrawable bmpDrawable = null;

		try {
			// openFileInput resolves the name inside the app's private files directory, so
			// thumbnailPath must be a bare file name without path separators.
			FileInputStream in = claimFormActivity.openFileInput(thumbnailPath);
			bmpDrawable = new BitmapDrawable(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpDrawable;
	}

	/**
	 * Present master data.
	 *
	 * @param claimFormActivity
	 *            the claim form activity
	 * @param masterData
	 *        the master data
	 */
	static void presentMasterData(ClaimFormActivity claimFormActivity,
			MasterData masterData) {

		// An id of 0 is taken to mean no stored master data, so nothing is filled. Each field is
		// filled only while it is empty, so text already put there by the user or by
		// presentClaimData is kept. Example: a typed holder name stays, while an empty city field
		// becomes masterData.city.
		if (masterData.id != 0) {
			if ("".equals(claimFormActivity.insuranceHolderNameTxt.getText()
					.toString())) {
				claimFormActivity.insuranceHolderNameTxt
						.setText(masterData.firstName);
			}
			if ("".equals(claimFormActivity.insuranceHolderLastNameTxt
					.getText().toString())) {
				claimFormActivity.insuranceHolderLastNameTxt
						.setText(masterData.lastName);
			}
			if ("".equals(claimFormActivity.insuranceHolderStreetTxt.getText()
					.toString())) {
				claimFormActivity.insuranceHolderStreetTxt
						.setText(masterData.street);
			}
			if ("".equals(claimFormActivity.insuranceHolderCityTxt.getText()
					.toString())) {
				claimFormActivity.insuranceHolderCityTxt
						.setText(masterData.city);
			}
			if ("".equals(claimFormActivity.insuranceHolderPhoneTxt.getText()
					.toString())) {
				claimFormActivity.insuranceHolderPhoneTxt
						.setText(masterData.telephone);
			}

			if ("".equals(claimFormActivity.svConsultantNameTxt.getText()
					.toString())) {
				claimFormActivity.svConsultantNameTxt
						.setText(masterData.svConsultantName);
			}
			if ("".equals(claimFormActivity.svConsultantLastNameTxt.getText()
					.toString())) {
				claimFormActivity.svConsultantLastNameTxt
						.setText(masterData.svConsultantLastName);
			}
			if ("".equals(claimFormActivity.svConsultantEmailTxt.getText()
					.toString())) {
				claimFormActivity.svConsultantEmailTxt
						.setText(masterData.svConsultantEmail);
			}
			if ("".equals(claimFormActivity.svConsultantTelephone.getText()
					.toString())) {
				claimFormActivity.svConsultantTelephone
						.setText(masterData.svConsultantTelephone);
			}

		}
	}

	/**
	 * Gathers claim data.
	 *
	 * @param claimFormActivity the claim form activity
	 */	
	static void gatherClaimData(ClaimFormActivity claimFormActivity) {
		// Each helper writes distinct claimData fields, so the call order does not change the
		// result; claimData must already exist.
		gatherInsuranceHolderData(claimFormActivity);
		gatherConsultantData(claimFormActivity);
		gatherAccidentData(claimFormActivity);
		gatherOpponentData(claimFormActivity);
	}

	/**
	 * Gather insurance holder data.
	 *
	 * @param claimFormActivity the claim form activity
	 */
	private static void gatherInsuranceHolderData(
			ClaimFormActivity claimFormActivity) {

		claimFormActivity.claimData.firstName = claimFormActivity.insuranceHolderNameTxt
				.getText().toString();
		claimFormActivity.claimData.lastName = claimFormActivity.insuranceHolderLastNameTxt
				.getText().toString();
		claimFormActivity.claimData.street = claimFormActivity.insuranceHolderStreetTxt.getText()
				.toString();
		claimFormActivity.claimData.city = claimFormActivity.insuranceHolderCityTxt.getText()
				.toString();
		claimFormActivity.claimData.telephone = claimFormActivity.insuranceHolderPhoneTxt
				.getText().toString();

		// Driver type and damage type are gathered here with the holder data, although
		// presentAccidentData is the one that shows them.
		claimFormActivity.claimData.driverType = claimFormActivity.driverTypeTxt.getText()
				.toString();
		claimFormActivity.claimData.damageType = claimFormActivity.damageTypeText.getText().toString();
	}

	/**
	 * Gather consultant data.
	 *
	 * @param claimFormActivity the claim form activity
	 */
	private static void gatherConsultantData(
			ClaimFormActivity claimFormActivity) {

		claimFormActivity.claimData.svConsultantName = claimFormActivity.svConsultantNameTxt
				.getText().toString();
		claimFormActivity.claimData.svConsultantLastName = claimFormActivity.svConsultantLastNameTxt
				.getText().toString();
		claimFormActivity.claimData.svConsultantEmail = claimFormActivity.svConsultantEmailTxt
				.getText().toString();
		claimFormActivity.claimData.svConsultantTelephone = claimFormActivity.svConsultantTelephone
				.getText().toString();
	}

	/**
	 * Gather accident data.
	 *
	 * @param claimFormActivity the claim form activity
	 */
	private static void gatherAccidentData(ClaimFormActivity claimFormActivity) {

		claimFormActivity.claimData.accidentDate = claimFormActivity.dateText.getText()
				.toString();
		claimFormActivity.claimData.accidentLocation = claimFormActivity.accidentLocationTxt
				.getText().toString();
		claimFormActivity.claimData.accidentDescription = claimFormActivity.accidentDescTxt
				.getText().toString();
		claimFormActivity.claimData.damageDescription = claimFormActivity.damageDescTxt.getText()
				.toString();

		// Photo and thumbnail paths are copied unconditionally, so an empty slot in the activity
		// replaces the stored path with an empty value.
		claimFormActivity.claimData.photo1Path = claimFormActivity.imagePaths[0];
		claimFormActivity.claimData.photo2Path = claimFormActivity.imagePaths[1];
		claimFormActivity.claimData.photo3Path = claimFormActivity.imagePaths[2];
		claimFormActivity.claimData.photo4Path = claimFormActivity.imagePaths[3];

		claimFormActivity.claimData.photo1ThumbnailPath = claimFormActivity.thumbnailPaths[0];
		claimFormActivity.claimData.photo2ThumbnailPath = claimFormActivity.thumbnailPaths[1];
		claimFormActivity.claimData.photo3ThumbnailPath = claimFormActivity.thumbnailPaths[2];
		claimFormActivity.claimData.photo4ThumbnailPath = claimFormActivity.thumbnailPaths[3];
	}

	/**
	 * Gather opponent data.
	 *
	 * @param claimFormActivity the claim form activity
	 */
	private static void gatherOpponentData(ClaimFormActivity claimFormActivity) {

		claimFormActivity.claimData.opponentName = claimFormActivity.opponentNameTxt.getText()
				.toString();
		claimFormActivity.claimData.opponentLastName = claimFormActivity.opponentLastNameTxt
				.getText().toString();
		claimFormActivity.claimData.opponentStreet = claimFormActivity.opponentStreetTxt.getText()
				.toString();
		claimFormActivity.claimData.opponentCity = claimFormActivity.opponentCityTxt.getText()
				.toString();

		// Phone and email are read as raw text; no format check happens before they are stored.
		claimFormActivity.claimData.opponentPhone = claimFormActivity.opponentPhoneTxt.getText()
				.toString();
		claimFormActivity.claimData.opponentEmail = claimFormActivity.opponentEmailTxt.getText()
				.toString();

	}
}
