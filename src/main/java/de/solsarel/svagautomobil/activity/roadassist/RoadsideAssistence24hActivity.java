/*
 * Shows the 24-hour roadside assistance page. Tapping its button opens a phone-call dialog built
 * by AlertDialogFactory from an alert text and the fixed ROADSIDE_ASSISTANCE_PHONE_NUMBER. The
 * button is looked up in onCreate and gets its listener in onStart, so the layout must contain
 * roadside_assistence_24h_btn.
 */
package de.solsarel.svagautomobil.activity.roadassist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;

public class RoadsideAssistence24hActivity  extends BaseActivity {

	public static final String ROADSIDE_ASSISTANCE_PHONE_NUMBER = "0049555 01230001";

	protected Button roadside24Btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.roadside_assistence_24h_page);
        setCustomTitleBar();
        
        roadside24Btn = (Button)findViewById(R.id.roadside_assistence_24h_btn);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A new listener is created on every onStart, and assigning it replaces the previous one,
		// so the button never holds two.
		ClickListener clickListener = new ClickListener();
		roadside24Btn.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public String getCustomTitleBarText() {
		return getString(R.string.roadside_assistence_24h_title);
	}
	
	class ClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.roadside_assistence_24h_btn:
				Dialog dialog = AlertDialogFactory.createPhoneCallDialog(RoadsideAssistence24hActivity.this,
						RoadsideAssistence24hActivity.this.getString(R.string.roadside_assistence_24h_alert),
						ROADSIDE_ASSISTANCE_PHONE_NUMBER);
				dialog.show();
				break;
			}
		}
	}
}
