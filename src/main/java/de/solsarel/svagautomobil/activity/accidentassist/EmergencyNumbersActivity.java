/*
 * Shows the emergency numbers page and turns taps on its five buttons into actions. onCreate
 * inflates the layout and looks up the buttons, and onStart then gives them one shared listener
 * that dispatches on the tapped view's id. Four buttons open a dialog built by AlertDialogFactory
 * from a localized message and one of the number constants, and the fifth opens
 * AddEmergencyNumbersActivity. The buttons have to be looked up in onCreate, because
 * attachClickListeners runs from onStart and dereferences them.
 */
package de.solsarel.svagautomobil.activity.accidentassist;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;

/**
 * Accident assistance class.<br>
 * Responsible for displaying activity and emergency numbers
 * 
 */
public class EmergencyNumbersActivity extends BaseActivity {

	public static final String POLICE_PHONE_NUMBER = "110";

	public static final String EMERGENCY_PHONE_NUMBER = "112";

	public static final String ROADSIDE_ASSISTANCE_PHONE_NUMBER = "0049555 01000000";

	/**
	 * Holds the same value as ROADSIDE_ASSISTANCE_PHONE_NUMBER, so both buttons offer the same
	 * number.
	 */
	public static final String DAMAGE_SERVICE_PHONE_NUMBER = "0049555 01000000";

	private Button emergencyBtn;

	private Button policeBtn;

	private Button damageServiceBtn;

	private Button roadsideAssistanceBtn;

	private Button addBtn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_numbers_page);
		setCustomTitleBar();

		emergencyBtn = (Button) findViewById(R.id.emergencyBtn);
		policeBtn = (Button) findViewById(R.id.policeBtn);
		damageServiceBtn = (Button) findViewById(R.id.claimServiceInBtn);
		roadsideAssistanceBtn = (Button) findViewById(R.id.roadsideAssistance24Btn);
		addBtn = (Button) findViewById(R.id.additionalNumberBtn);
	}

	protected void onStart() {
		super.onStart();
		
		// Runs on every start, but setOnClickListener replaces a view's previous listener, so
		// repeated starts don't stack handlers.
		attachClickListeners();
	}

	protected void attachClickListeners() {
		ButtonClickListener buttonClickListener = new ButtonClickListener();

		emergencyBtn.setOnClickListener(buttonClickListener);
		policeBtn.setOnClickListener(buttonClickListener);
		damageServiceBtn.setOnClickListener(buttonClickListener);
		roadsideAssistanceBtn.setOnClickListener(buttonClickListener);
		addBtn.setOnClickListener(buttonClickListener);
	}

	/**
	 * One instance serves all five buttons and picks the action from the view id; any other id
	 * reaches the empty default and does nothing.
	 */
	class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emergencyBtn:
				callEmergencyPhoneNumber();
				break;
			case R.id.policeBtn:
				callPolice();
				break;
			case R.id.claimServiceInBtn:
				callDamageService();
				break;
			case R.id.roadsideAssistance24Btn:
				callRoadSideAssistance();
				break;
			case R.id.additionalNumberBtn:
				addAditionalNumber();
				break;
			default:
				;
			}
		}

	}

	/**
	 * Builds a fresh dialog on each tap and keeps no reference to it; what happens when the user
	 * confirms is decided inside AlertDialogFactory.
	 */
	public void callEmergencyPhoneNumber() {
		AlertDialog alert = AlertDialogFactory.createPhoneCallDialog(this, getString(R.string.alert_emergency_msg), EMERGENCY_PHONE_NUMBER);
		alert.show();
	}

	public void callPolice() {
		AlertDialog alert = AlertDialogFactory.createPhoneCallDialog(this, getString(R.string.alert_police_msg), POLICE_PHONE_NUMBER);
		alert.show();
	}

	public void callDamageService() {
		AlertDialog alert = AlertDialogFactory.createPhoneCallDialog(this, getString(R.string.alert_24h_damage_service_msg),
				DAMAGE_SERVICE_PHONE_NUMBER);
		alert.show();
	}

	public void callRoadSideAssistance() {
		AlertDialog alert = AlertDialogFactory.createPhoneCallDialog(this, getString(R.string.alert_24h_assistence_msg),
				ROADSIDE_ASSISTANCE_PHONE_NUMBER);
		alert.show();
	}

	/**
	 * Started without flags, so this screen stays below the new one and returns when the user goes
	 * back.
	 */
	public void addAditionalNumber() {
		startActivity(new Intent(this, AddEmergencyNumbersActivity.class));
	}

	/**
	 * Supplies the localized text for the custom title bar.
	 */
	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.emergency_numbers_title);
	}

}
