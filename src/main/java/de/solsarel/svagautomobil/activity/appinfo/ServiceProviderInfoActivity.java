/*
 * Shows an info screen with three buttons that open the service provider page, the terms of use
 * page, or a web view with the privacy policy. onCreate inflates the layout and looks up the three
 * buttons. onStart then attaches one shared click listener to all of them, so the lookups in
 * onCreate must have found each button before onStart runs. The listener branches on the clicked
 * view's id to pick the target activity; for the privacy policy it passes a fixed address and the
 * localized title as intent extras.
 */
package de.solsarel.svagautomobil.activity.appinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.activity.web.WebViewActivity;

/**
 * The Class ServiceProviderInfoActivity.
 */
public class ServiceProviderInfoActivity extends BaseActivity {
	
	protected Button serviceProviderBtn;
	protected Button termOfUseBtn;
	protected Button privacyPolicyBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_provider_info_page);
		setCustomTitleBar();
		
		serviceProviderBtn = (Button) findViewById(R.id.service_provider_button);
		termOfUseBtn = (Button) findViewById(R.id.terms_of_use_btn);
		privacyPolicyBtn = (Button) findViewById(R.id.privacy_policy_btn);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new listener is built and set on each onStart; setting it again replaces the previous
		// one, so repeated starts do not stack handlers.
		HomeButtonsClickListener homeButtonsClickListener = new HomeButtonsClickListener();
		serviceProviderBtn.setOnClickListener(homeButtonsClickListener);
		termOfUseBtn.setOnClickListener(homeButtonsClickListener);
		privacyPolicyBtn.setOnClickListener(homeButtonsClickListener);
	}
	
	/**
	 * The Class HomeButtonsClickListener.
	 */
	class HomeButtonsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent;
			
			// Ids other than the three buttons are ignored, since the switch has no default
			// branch.
			switch (v.getId()) {
			
			case R.id.service_provider_button:
				intent = new Intent(v.getContext(), ServiceProviderActivity.class);
				startActivity(intent);				
				break;
				
			case R.id.terms_of_use_btn:
				intent = new Intent(v.getContext(), TermsOfUseActivity.class);
				startActivity(intent);
				break;
				
			case R.id.privacy_policy_btn:
				String title = getString(R.string.privacy_policy_title);
				intent = new Intent(v.getContext(), WebViewActivity.class);
				intent.putExtra("const_url", "https://www.insurer.example/privacy");
				intent.putExtra("const_title", title);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.info_title);
	}
	
}
