/*
 * Shows the accident-assistance screen: six buttons inflated from one layout, each opening another
 * screen when tapped. onCreateView binds the buttons and sets the action bar title. onStart then
 * attaches one shared ButtonClickListener, so the buttons must already be bound, which the
 * fragment lifecycle ensures because onCreateView runs first. The listener dispatches on the
 * tapped view's id. The claim-form button opens a web page through WebViewActivity, and the
 * positioning button first checks that GPS is enabled.
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.CallCentralActivity;
import de.solsarel.svagautomobil.activity.accidentassist.DamageCardActivity;
import de.solsarel.svagautomobil.activity.accidentassist.EmergencyNumbersActivity;
import de.solsarel.svagautomobil.activity.accidentassist.PositioningActivity;
import de.solsarel.svagautomobil.activity.accidentassist.ShowTipsActivity;
import de.solsarel.svagautomobil.activity.web.WebViewActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.GPSProviderResolver;

public class AccidentAssistanceFragment extends Fragment 
{
	/**
	 * Bound in onCreateView and given a listener in onStart; each button's id is matched again in
	 * ButtonClickListener.onClick, so a new button needs a field binding, a listener call and a
	 * case.
	 */
	private Button emergencyBtn;
	private Button claimFormBtn;
	private Button showTipsBtn;
	private Button positioningBtn;
	private Button callCentralBtn;
	private Button damageCardBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.accident_assistance_page, container, false);
		emergencyBtn = (Button)view.findViewById(R.id.accidentEmergencyBtn);
		claimFormBtn = (Button)view.findViewById(R.id.accidentClaimFormBtn);
		showTipsBtn = (Button)view.findViewById(R.id.accidentShowTipsBtn);
		positioningBtn = (Button)view.findViewById(R.id.accidentPositioningBtn);
		callCentralBtn = (Button)view.findViewById(R.id.accidentCallCentralBtn);
		damageCardBtn = (Button)view.findViewById(R.id.accidentDamageCardBtn);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.accident_assistance_title));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the listener is set again each time the fragment becomes
		// visible; setOnClickListener replaces the previous listener rather than adding a second
		// one.
		attachClickListeners();
	}

	protected void attachClickListeners() 
	{
		ButtonClickListener l = new ButtonClickListener();
		emergencyBtn.setOnClickListener(l);
		claimFormBtn.setOnClickListener(l);
		showTipsBtn.setOnClickListener(l);
		positioningBtn.setOnClickListener(l);
		callCentralBtn.setOnClickListener(l);
		damageCardBtn.setOnClickListener(l);
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	class ButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			// A view whose id matches no case falls through the switch and nothing happens.
			switch(v.getId())
			{
			case R.id.accidentEmergencyBtn:
			{
				Intent intent = new Intent(v.getContext(), EmergencyNumbersActivity.class);				
				startActivity(intent);
			}
			break;
			case R.id.accidentClaimFormBtn:
			{
				String title = getString(R.string.claim_form_title);
				Intent intent = new Intent(v.getContext(), WebViewActivity.class);
				String url="https://www.insurer.example/content/privatkunden/landingpages/auto-app/schaden-melden/index.html";
				// WebViewActivity reads the page address and the screen title from these two extra
				// keys.
				intent.putExtra("const_url", url);
				intent.putExtra("const_title", title);
				startActivity(intent);
			}
			break;
			case R.id.accidentShowTipsBtn:
			{
				Intent intent = new Intent(v.getContext(), ShowTipsActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.accidentPositioningBtn:
			{
				// With GPS off the user sees an alert titled with the gps_not_available string and
				// an empty message, and the early return keeps PositioningActivity from starting.
				if(!GPSProviderResolver.isGPSProviderEnabled(getActivity()))
				{
					Activity activity = getActivity();
					String title = getString(R.string.gps_not_available);
					String msg = "";
					AlertDialogFactory.createAlert(activity, title, msg).show();
					return;
				}
				Intent intent = new Intent(v.getContext(), PositioningActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.accidentCallCentralBtn:
			{
				Intent intent = new Intent(v.getContext(), CallCentralActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.accidentDamageCardBtn:
			{
				Intent intent = new Intent(v.getContext(), DamageCardActivity.class);
				startActivity(intent);
			}
			break;
			}
			
		}
		
	}
}
