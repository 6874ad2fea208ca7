/*
 * Lets the user mark damaged parts of a car on a diagram of ten tappable images, plus a
 * road-worthiness checkbox and a note, and stores the result as a CarDamageData row. onResume
 * reads the isInsuranceHoldersCar extra and loads row 1 for the insurance holder's car or row 2
 * for the opponent's, replaying the stored flags onto the images. clickImage toggles one part in
 * selectedCarParts and swaps its drawable. onPause copies the array, the checkbox and the note
 * into the entity and saves it through the EntityWrapper. clickImage, presentCarDamageData and
 * gatherCarDamageData all rely on the same fixed index-to-part mapping.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;

/**
 * The Class CarDamageSelectActivity.
 */
public class CarDamageSelectActivity extends BaseActivity {

	private ImageView leftBackBtn;
	private ImageView backSideBtn;
	private ImageView rightBackBtn;
	private ImageView leftSideBtn;
	private ImageView rightSideBtn;
	private ImageView leftFrontBtn;
	private ImageView frontSideBtn;
	private ImageView rightFrontBtn;
	private ImageView selectRoofBtn;
	private ImageView selectBottomBtn;
	private CheckBox isRoadWorth;
	private EditText noteTxt;

	private EntityWrapper entityWrapper;
	private CarDamageData damageSelectorEntity;

	/**
	 * One flag per part, indexes 0 to 9: left back, back, right back, left side, right side, left
	 * front, front, right front, roof, bottom. gatherCarDamageData and presentCarDamageData use
	 * this order.
	 */
	private boolean[] selectedCarParts = new boolean[10];
	/**
	 * Picks the row to load and save; it is set from the intent extra and then overwritten from a
	 * loaded entity.
	 */
	private boolean isInsuranceHoldersCar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_damage_select_screen);
		setCustomTitleBar();

		entityWrapper = ((PersistenceApplicationContext) getApplicationContext())
				.getEntityWrapper();
		// Placeholder until onResume replaces it with the stored row. If the intent carries no
		// extras, nothing is loaded and onPause saves this object.
		damageSelectorEntity = new CarDamageData();

		// Layout ids name arrow positions in the diagram, not car parts: the left column holds the
		// back parts, the middle holds the sides and the right holds the front parts.
		leftBackBtn = (ImageView) findViewById(R.id.leftTopArrow);
		backSideBtn = (ImageView) findViewById(R.id.leftMiddleArrow);
		rightBackBtn = (ImageView) findViewById(R.id.leftBottomArrow);

		rightSideBtn = (ImageView) findViewById(R.id.middleBottomArrow);
		leftSideBtn = (ImageView) findViewById(R.id.middleTopArrow);

		leftFrontBtn = (ImageView) findViewById(R.id.rightTopArrow);
		frontSideBtn = (ImageView) findViewById(R.id.rightMiddleArrow);
		rightFrontBtn = (ImageView) findViewById(R.id.rightBottomArrow);

		isRoadWorth = (CheckBox) findViewById(R.id.car_damage_select_chk);
		noteTxt = (EditText) findViewById(R.id.select_car_note_txt);

		selectRoofBtn = (ImageView) findViewById(R.id.selectRoofArrow);
		selectBottomBtn = (ImageView) findViewById(R.id.selectBottomArrow);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Gathering has to come first: it creates the entity when the lookup returned null and
		// writes the current screen state into it before the save.
		this.gatherCarDamageData();
		entityWrapper.saveOrUpdate(damageSelectorEntity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. onPause saved the screen state just before, so coming back reloads
		// that same selection.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			// Bundle.getBoolean returns false for a missing key, so an extras bundle without this
			// key loads the opponent's row.
			isInsuranceHoldersCar = extras
					.getBoolean("isInsuranceHoldersCar");

			if (isInsuranceHoldersCar) {
				loadAndShowInsuranceHolderDamage();
			} else {
				loadAndShowOpponentDamage();
			}
		}
	}

	/**
	 * Maps the tapped view's id to its part index and drawable pair. middleTopArrow is index 3 and
	 * middleBottomArrow is index 4. The roof and bottom images reuse the back part's drawables.
	 */
	public void clickImage(View view) {

		switch (view.getId()) {

		case R.id.leftTopArrow:
			onClickImage(leftBackBtn, 0, R.drawable.alias_bl_r,
					R.drawable.alias_bl_g);
			break;

		case R.id.leftMiddleArrow:
			onClickImage(backSideBtn, 1, R.drawable.alias_bottom_r,
					R.drawable.alias_bottom_g);
			break;

		case R.id.leftBottomArrow:
			onClickImage(rightBackBtn, 2, R.drawable.alias_br_r,
					R.drawable.alias_br_g);
			break;

		case R.id.middleBottomArrow:
			onClickImage(rightSideBtn, 4, R.drawable.alias_rs_r,
					R.drawable.alias_rs_g);
			break;

		case R.id.middleTopArrow:
			onClickImage(leftSideBtn, 3, R.drawable.alias_ls_r,
					R.drawable.alias_ls_g);
			break;

		case R.id.rightTopArrow:
			onClickImage(leftFrontBtn, 5, R.drawable.alias_fl_r,
					R.drawable.alias_fl_g);
			break;

		case R.id.rightMiddleArrow:
			onClickImage(frontSideBtn, 6, R.drawable.alias_fm_r,
					R.drawable.alias_fm_g);
			break;

		case R.id.rightBottomArrow:
			onClickImage(rightFrontBtn, 7, R.drawable.alias_fr_r,
					R.drawable.alias_fr_g);
			break;

		case R.id.selectRoofArrow:
			onClickImage(selectRoofBtn, 8, R.drawable.alias_bottom_r,
					R.drawable.alias_bottom_g);
			break;

		case R.id.selectBottomArrow:
			onClickImage(selectBottomBtn, 9, R.drawable.alias_bottom_r,
					R.drawable.alias_bottom_g);
			break;
		}
	}

	/**
	 * Toggles one part. If the flag is set, it shows greenDrawable and clears the flag; otherwise
	 * it shows redDrawable and sets the flag. Example: a first tap on index 2 sets
	 * selectedCarParts[2] to true and shows the red drawable, and a second tap reverts both.
	 */
	private void onClickImage(ImageView imageView, int value, int redDrawable,
			int greenDrawable) {
		if (selectedCarParts[value]) {
			imageView.setBackgroundDrawable(getResources().getDrawable(
					greenDrawable));
			selectedCarParts[value] = false;
		} else {
			imageView.setBackgroundDrawable(getResources().getDrawable(
					redDrawable));
			selectedCarParts[value] = true;
		}
	}

	/**
	 * Row 1 holds the insurance holder's car and row 2 the opponent's. If findById returns null,
	 * the field becomes null and gatherCarDamageData creates a fresh entity for that row.
	 */
	protected void loadAndShowInsuranceHolderDamage() {
		damageSelectorEntity = entityWrapper.findById(
				1L, CarDamageData.class);
		presentCarDamageData(damageSelectorEntity);
	}

	protected void loadAndShowOpponentDamage() {
		damageSelectorEntity = entityWrapper.findById(
				2L, CarDamageData.class);
		presentCarDamageData(damageSelectorEntity);
	}

	/**
	 * Reuses the toggle on cleared flags, so every stored part shows as selected. A null entity
	 * leaves the screen unchanged.
	 */
	protected void presentCarDamageData(CarDamageData damageSelectorEntity) {

		if (damageSelectorEntity != null) {
			// Only the flags are reset here; the images of parts not stored as damaged keep
			// whatever drawable they already had.
			selectedCarParts = new boolean[10];
			if (damageSelectorEntity.isLeftBackSelected) {
				// Loaded parts use the drawables without the alias_ prefix, while clickImage uses
				// the alias_ ones.
				onClickImage(leftBackBtn, 0, R.drawable.bl_r, R.drawable.bl_g);
			}

			if (damageSelectorEntity.isBackSideSelected) {
				onClickImage(backSideBtn, 1, R.drawable.bottom_r,
						R.drawable.bottom_g);
			}

			if (damageSelectorEntity.isRightBackSelected) {
				onClickImage(rightBackBtn, 2, R.drawable.br_r, R.drawable.br_g);
			}

			if (damageSelectorEntity.isLeftSideSelected) {
				onClickImage(leftSideBtn, 3, R.drawable.ls_r, R.drawable.ls_g);
			}

			if (damageSelectorEntity.isRightSideSelected) {
				onClickImage(rightSideBtn, 4, R.drawable.rs_r, R.drawable.rs_g);
			}

			if (damageSelectorEntity.isLeftFrontSelected) {
				onClickImage(leftFrontBtn, 5, R.drawable.fl_r, R.drawable.fl_g);
			}

			if (damageSelectorEntity.isFrontSideSelected) {
				onClickImage(frontSideBtn, 6, R.drawable.fm_r, R.drawable.fm_g);
			}

			if (damageSelectorEntity.isRightFrontSelected) {
				onClickImage(rightFrontBtn, 7, R.drawable.fr_r, R.drawable.fr_g);
			}

			if (damageSelectorEntity.isRoofSelected) {
				onClickImage(selectRoofBtn, 8, R.drawable.bottom_r,
						R.drawable.bottom_g);
			}

			if (damageSelectorEntity.isBottomSelected) {
				onClickImage(selectBottomBtn, 9, R.drawable.bottom_r,
						R.drawable.bottom_g);
			}

			if (damageSelectorEntity.isRoadWorth) {
				isRoadWorth.setChecked(true);
			} else {
				isRoadWorth.setChecked(false);
			}

			noteTxt.setText(damageSelectorEntity.note);

			isInsuranceHoldersCar = damageSelectorEntity.isInsuranceHoldersCar;
			// Both load methods pass the field itself as the argument, so this copies an object's
			// id onto that same object.
			this.damageSelectorEntity.id = damageSelectorEntity.id;
		}
	}

	protected void gatherCarDamageData() {

		// Example: the opponent screen with no stored row has isInsuranceHoldersCar false, so the
		// new entity gets id 2 and saveOrUpdate targets row 2. Without extras the onCreate
		// placeholder is still set, so this branch is skipped.
		if (damageSelectorEntity == null) {
			damageSelectorEntity = new CarDamageData();
			damageSelectorEntity.id = isInsuranceHoldersCar ? 1L : 2L;
		}

		this.damageSelectorEntity.isInsuranceHoldersCar = isInsuranceHoldersCar;

		// This index-to-field mapping is what presentCarDamageData reads back, so the two must
		// stay in step.
		this.damageSelectorEntity.isLeftBackSelected = selectedCarParts[0];
		this.damageSelectorEntity.isBackSideSelected = selectedCarParts[1];
		this.damageSelectorEntity.isRightBackSelected = selectedCarParts[2];

		this.damageSelectorEntity.isLeftSideSelected = selectedCarParts[3];
		this.damageSelectorEntity.isRightSideSelected = selectedCarParts[4];

		this.damageSelectorEntity.isLeftFrontSelected = selectedCarParts[5];
		this.damageSelectorEntity.isFrontSideSelected = selectedCarParts[6];
		this.damageSelectorEntity.isRightFrontSelected = selectedCarParts[7];

		this.damageSelectorEntity.isRoofSelected = selectedCarParts[8];
		this.damageSelectorEntity.isBottomSelected = selectedCarParts[9];

		this.damageSelectorEntity.isRoadWorth = isRoadWorth
				.isChecked();

		// An empty note is stored as an empty string.
		this.damageSelectorEntity.note = noteTxt.getText().toString();

	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.select_car_damage_title);
	}

}
