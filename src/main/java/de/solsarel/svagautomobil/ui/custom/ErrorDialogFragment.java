package de.solsarel.svagautomobil.ui.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
	private Dialog mDialog = null;
	
	public void setDialog(Dialog pDialog) {
		mDialog = pDialog;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns whatever setDialog stored. A fragment the system recreated has none, so it shows
        // no dialog instead of setting up a null one.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
	
}
