/*
 * Shows the co-pilot info page with a single details button that opens
 * MyCopilotDetailsYouTubeActivity. onCreate looks the button up, and onStart attaches the listener
 * through attachClickListeners, which is protected so a subclass can change which listeners are
 * attached.
 */
package de.solsarel.svagautomobil.activity.svaginfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

public class MyCopilotActivity extends BaseActivity {

	private Button detailsBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.my_copilot_page);
        setCustomTitleBar();
        
        detailsBtn = (Button)this.findViewById(R.id.copilotDetailsBtn);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		attachClickListeners();
	}
	
	protected void attachClickListeners() {
		ButtonClickListener clickListener = new ButtonClickListener();
		detailsBtn.setOnClickListener(clickListener);
	}

	public String getCustomTitleBarText() {
		return getString(R.string.my_copilot_title);
	}
	
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			// Only copilotDetailsBtn is handled; a click from any other view does nothing.
			case R.id.copilotDetailsBtn:
				Intent intent = new Intent(v.getContext(), MyCopilotDetailsYouTubeActivity.class);
				startActivity(intent);
				break;
			}	
		}
	}
}
