package de.solsarel.svagautomobil.activity.accidentassist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;

/**
 * Tips page whose buttons open the liability, kasko and abroad accident advice screens.
 */
public class ShowTipsActivity extends BaseActivity {

	protected Button liabilityBtn;
	protected Button kaskoBtn;
	protected Button auslandBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_tips_page);
		setCustomTitleBar();

		liabilityBtn = (Button) findViewById(R.id.show_tips_liability_btn);
		kaskoBtn = (Button) findViewById(R.id.show_tips_kasko_btn);
		auslandBtn = (Button) findViewById(R.id.show_tips_ausland_btn);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ButtonClickListener clickListener = new ButtonClickListener();
		liabilityBtn.setOnClickListener(clickListener);
		kaskoBtn.setOnClickListener(clickListener);
		auslandBtn.setOnClickListener(clickListener);
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent;

			switch (v.getId()) {

			case R.id.show_tips_liability_btn:
				intent = new Intent(v.getContext(), LiabilityLossActivity.class);
				startActivity(intent);
				break;

			case R.id.show_tips_kasko_btn:
				intent = new Intent(v.getContext(), KaskoInfoActivity.class);
				startActivity(intent);
				break;

			case R.id.show_tips_ausland_btn:
				intent = new Intent(v.getContext(), LiabilityLossAuslandActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.show_tips_title);
	}
}
