/*
 * Forces the watched field's text to upper case while typing and keeps the cursor at the end.
 */
package de.solsarel.svagautomobil.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LicenceNumberTextWatcher implements TextWatcher {

	private EditText editableField = null;
	
	public LicenceNumberTextWatcher(EditText pEditableField) {
		editableField = pEditableField;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String autoKz = editableField.getText().toString();
		String upperKz = autoKz.toUpperCase();
		        
		// Setting the text calls this watcher again. The second pass finds the text already in
		// upper case, so it does not set it again.
		if (!autoKz.equals(upperKz)) {
			editableField.setText(upperKz);
		}
		// setText moves the cursor, so it is put back after the last character.
		editableField.setSelection(editableField.getText().toString().length());
	}

}
