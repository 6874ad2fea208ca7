package de.solsarel.svagautomobil.activity.accidentassist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The add phone number page
 */
public class AddEmergencyNumbersActivity1 extends BaseActivity {

	private Button addNumBtn1, addNumBtn2, addNumBtn3;
	private List<PhoneEntity> phoneNumbers;

	private PhoneEntity currentPhoneEntity;
	private EntityWrapper entityWrapper;
	private int triggerButtonId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_emergency_numbers_page);
		setCustomTitleBar();
		this.entityWrapper = ((PersistenceApplicationContext) getApplicationContext())
				.getEntityWrapper();
		this.addNumBtn1 = (Button) findViewById(R.id.add_num_btn1);
		this.addNumBtn2 = (Button) findViewById(R.id.add_num_btn2);
		this.addNumBtn3 = (Button) findViewById(R.id.add_num_btn3);
		this.addNumBtn1.setTag("FirstButton");
		this.addNumBtn2.setTag("SecondButton");
		this.addNumBtn3.setTag("ThirdButton");
		// An empty list stands in until onResume loads the stored entries; triggerButtonId 0 means
		// no button has been pressed yet.
		this.phoneNumbers = new ArrayList<PhoneEntity>(0);
		this.currentPhoneEntity = null;
		this.triggerButtonId = 0;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; each run replaces the listeners on all three buttons with one new
		// shared listener.
		attachClickListeners();

	}

	/**
	 * Attaches click listeners to button
	 */
	protected void attachClickListeners() {
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		this.addNumBtn1.setOnClickListener(buttonClickListener);
		this.addNumBtn2.setOnClickListener(buttonClickListener);
		this.addNumBtn3.setOnClickListener(buttonClickListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// All three buttons are reset to the add text first so a button whose entry was removed
		// loses its old label; stored entries then overwrite their own button.
		this.addNumBtn1.setText(getString(R.string.add_button_text));
		this.addNumBtn2.setText(getString(R.string.add_button_text));
		this.addNumBtn3.setText(getString(R.string.add_button_text));

		this.phoneNumbers = this.entityWrapper.listAll(PhoneEntity.class);

		if (this.phoneNumbers != null && !this.phoneNumbers.isEmpty()) {
			for (int i = 0; i < phoneNumbers.size(); i++) {
				PhoneEntity phoneEntity = phoneNumbers.get(i);
				// Each stored entity's button holds the view id of the button it belongs to, so
				// that id must name a Button in this layout.
				Button foundButton = (Button) findViewById(phoneEntity.button);
				foundButton.setText(phoneEntity.label);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Creates a dialog to that gets shown when user clicks on button.
	 */
	private Dialog createPhoneDialog() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.add_number_dialog, null);

		Button cancelNumberdialogBtn = (Button) layout
				.findViewById(R.id.add_number_cancel_btn);
		Button addButton = (Button) layout.findViewById(R.id.add_number_btn);
		Button removeButton = (Button) layout
				.findViewById(R.id.remove_number_btn);
		Button addCallButton = (Button) layout
				.findViewById(R.id.add_number_call_btn);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);
		final AlertDialog creatingDialog = builder.create();
		// One listener serves all four buttons and holds the dialog so it can close it.
		AddNumberDialogButtonClickListener phoneDialogbuttonClickListener = new AddNumberDialogButtonClickListener(
				creatingDialog);
		cancelNumberdialogBtn.setOnClickListener(phoneDialogbuttonClickListener);
		addButton.setOnClickListener(phoneDialogbuttonClickListener);
		removeButton.setOnClickListener(phoneDialogbuttonClickListener);
		addCallButton.setOnClickListener(phoneDialogbuttonClickListener);

		return creatingDialog;

	}

	/**
	 * Creates a dialog for entering phone data.
	 */
	private Dialog createSavePhoneDialog() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.save_phone_dialog, null);

		Button cancelNumberdialogBtn = (Button) layout
				.findViewById(R.id.saveNumberCancelBtn);
		Button saveButton = (Button) layout.findViewById(R.id.saveNewNumberBtn);
		EditText dialogLabel = (EditText) layout
				.findViewById(R.id.dialogLabelnput);
		EditText dialogPhone = (EditText) layout
				.findViewById(R.id.dialogPhoneInput);
		// With a selected entity the form edits its values; otherwise it starts blank.
		if (this.currentPhoneEntity != null) {
			dialogLabel.setText(currentPhoneEntity.label);
			dialogPhone.setText(currentPhoneEntity.phoneNumber);
		} else {
			dialogLabel.setText("");
			dialogPhone.setText("");
		}

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(layout);

		final AlertDialog creatingDialog = builder.create();
		SaveNumberDialogButtonClickListener saveNumberDialogbuttonClickListener = new SaveNumberDialogButtonClickListener(
				creatingDialog);
		cancelNumberdialogBtn
				.setOnClickListener(saveNumberDialogbuttonClickListener);
		saveButton.setOnClickListener(saveNumberDialogbuttonClickListener);
		return creatingDialog;
	}

	/**
	 * This method creates the delete contact dialog
	 */
	private Dialog createDeletePhoneDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alert_delete_phone_number_msg));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Every row tied to the pressed button is removed, not only the selected
						// entity.
						entityWrapper.deleteBy("button = " + triggerButtonId,
								PhoneEntity.class);
						// Reloading keeps the list used by ButtonClickListener in step with the
						// database, so the next press on this button finds no entry.
						phoneNumbers = entityWrapper
								.listAll(PhoneEntity.class);
						// A fresh entity replaces the deleted one, so the button label no longer
						// comes from the deleted row.
						currentPhoneEntity = new PhoneEntity();
						displayAddPhoneNumberButtonLabel();
						
						dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});

		return builder.create();
	}

	/**
	 * Updates the label of an add button or delete button
	 */
	private void displayAddPhoneNumberButtonLabel() {
		// Needs currentPhoneEntity to be non-null and triggerButtonId to name a Button in this
		// layout. An empty label restores the add text; any other label, null included, is passed
		// to setText.
		Button triggeredButton = (Button) findViewById(triggerButtonId);
		if (!"".equals(currentPhoneEntity.label)) {
			triggeredButton.setText(currentPhoneEntity.label);

		} else {

			triggeredButton
					.setText(getString(R.string.add_button_text));
		}
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.add_emergency_numbers_title);
	}

	/**
	 * Listener for the Add a contact buttons.
	 */
	class ButtonClickListener implements View.OnClickListener {

		/**
		 * Clearing the selection first means no entity from an earlier press carries over when
		 * this button has no entry.
		 */
		public void onClick(View caller) {
			// is Updating, we reset the current phone entity
			currentPhoneEntity = null;

			// was the display a delete button or add button
			triggerButtonId = caller.getId();

			// check for existence of phone number with the given button id
			if (phoneNumbers != null && phoneNumbers.size() >= 1) {
				for (PhoneEntity phoneNumberItem : phoneNumbers) {
					if (phoneNumberItem.button == caller.getId()) {
						currentPhoneEntity = phoneNumberItem;
						break;
					}
				}
			}

			// Any stored entry found for this button opens the action dialog; otherwise the blank
			// entry form opens.
			if (currentPhoneEntity != null) {
				// phone exists, show the alert dialog
				Dialog addPhoneDialog = createPhoneDialog();
				addPhoneDialog.show();
			} else {
				// phone does not exist; show the create phone window.
				Dialog savePhoneDialog = createSavePhoneDialog();
				savePhoneDialog.show();
			}

		}

	}

	/**
	 * Listener for the Add phone number window
	 */
	class AddNumberDialogButtonClickListener implements View.OnClickListener {

		private final Dialog dialog;

		AddNumberDialogButtonClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View caller) {
			// The dialog is closed first for every button, the default case included.
			dialog.dismiss();
			switch (caller.getId()) {
			case R.id.add_number_btn:
				Dialog savePhoneDialog = createSavePhoneDialog();
				savePhoneDialog.show();
				break;

			case R.id.remove_number_btn:
				Dialog deletePhoneDialog = createDeletePhoneDialog();
				deletePhoneDialog.show();
				break;

			case R.id.add_number_call_btn:
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// starts the call. currentPhoneEntity is set here because this dialog only
					// opens after a stored entry was found.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri
							.parse("tel:" + currentPhoneEntity.phoneNumber));
					startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
					// Without an app that handles the dial intent the failure is only printed, and
					// the dialog stays closed.
					activityException.printStackTrace();
				}

				break;
			case R.id.add_number_cancel_btn:
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Listener for Save Phone Number Click Listener
	 */
	class SaveNumberDialogButtonClickListener implements View.OnClickListener {

		private final Dialog dialog;

		SaveNumberDialogButtonClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View caller) {
			dialog.dismiss();
			switch (caller.getId()) {
			case R.id.saveNewNumberBtn:
				// Save the new phone number to the database
				EditText dialogLabel = (EditText) dialog
						.findViewById(R.id.dialogLabelnput);
				EditText dialogPhone = (EditText) dialog
						.findViewById(R.id.dialogPhoneInput);

				// Both inputs are trimmed; if either ends up empty nothing is saved and the form
				// just closes.
				String label = dialogLabel.getText().toString().trim();
				String phone = dialogPhone.getText().toString().trim();

				if (!"".equals(label) && !"".equals(phone)) {
					// An existing entry is edited in place, so saveOrUpdate gets the same object
					// that was loaded; only a press with no entry creates a new entity.
					if (currentPhoneEntity == null) {
						currentPhoneEntity = new PhoneEntity();
					}
					currentPhoneEntity.label = label;
					currentPhoneEntity.phoneNumber = phone;
					// This id ties the row to the pressed button when labels are restored in
					// onResume.
					currentPhoneEntity.button = triggerButtonId;
					entityWrapper.saveOrUpdate(currentPhoneEntity);

					// The label is known to be non-empty here, so the button shows it.
					displayAddPhoneNumberButtonLabel();
					
					// Reload so the next press on this button finds the saved row.
					phoneNumbers = entityWrapper.listAll(PhoneEntity.class);

				}

				break;
			case R.id.saveNumberCancelBtn:
				break;

			default:
				break;
			}

		}

	}

}
