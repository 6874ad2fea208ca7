/*
 * Lets the user view and edit one set of personal and consultant contact data and lists the stored
 * vehicles, persisting through the EntityWrapper taken from the application context. Each onResume
 * reloads the first stored MasterData into the text fields and rebuilds the vehicle list. Each
 * onPause copies the fields back into that entity and saves it, and onStop drops the entity so the
 * next resume reads it fresh. Tapping the add-vehicle text or a listed vehicle opens
 * VehicleDataActivity, the latter with the vehicle id as "vehicle_id_extra".
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.masterdata.VehicleDataActivity;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

import java.util.List;

public class MasterDataFragment extends Fragment 
{
	private LinearLayout vehiclesRootLayout;
	private TextView addVehicleText;
	private EditText firstNameTxt;
	private EditText lastNameTxt;
	private EditText streetTxt;
	private EditText cityTxt;
	private EditText telephoneTxt;
	private EditText svConsultantNameTxt;
	private EditText svConsultantLastNameTxt;
	private EditText svConsultantEmailTxt;
	private EditText svConsultantTelephone;
	/**
	 * Record being edited, shared by the lifecycle steps: set in loadAndShowMasterData, written
	 * back in gatherAndSaveMasterData and cleared in onStop, so it is only set between onResume
	 * and onStop.
	 */
	private MasterData entity;
	private TextView warningLbl;
	private EntityWrapper entityWrapper;
	private Button vehiclesBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// The application object must be a PersistenceApplicationContext. warningLbl can be used
		// here because onCreateView has already bound it.
		entityWrapper = ((PersistenceApplicationContext)getActivity().getApplicationContext()).
				getEntityWrapper();
		Spanned styledText = ensureFormatedMasterDataNote(getString(R.string.master_data_note));
		warningLbl.setText(styledText);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.master_data, container, false);
		vehiclesRootLayout = (LinearLayout)view.findViewById(R.id.masterdata_vehicles_screen_root_layout);
		addVehicleText = (TextView)view.findViewById(R.id.masterdata_add_vehicle_text);
		firstNameTxt = (EditText)view.findViewById(R.id.mDataFirstNameTxt);
		lastNameTxt = (EditText)view.findViewById(R.id.mDataLastNameTxt);
		streetTxt = (EditText)view.findViewById(R.id.mDataStreetTxt);
		cityTxt = (EditText)view.findViewById(R.id.mDataCityTxt);
		telephoneTxt = (EditText)view.findViewById(R.id.mDataTelephoneTxt);
		svConsultantNameTxt = (EditText)view.findViewById(R.id.mDataSVConsultantName);
		svConsultantLastNameTxt = (EditText)view.findViewById(R.id.mDataSVConsultantLastName);
		svConsultantEmailTxt = (EditText)view.findViewById(R.id.mDataSVConsultantEmail);
		svConsultantTelephone = (EditText)view.findViewById(R.id.mDataSVConsultantPhone);
		warningLbl = (TextView)view.findViewById(R.id.warningLbl);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.master_data_title));
		return view;
	}
	
	/**
	 * Bolds the note up to and including its first colon, e.g. "Note: text" becomes "<b>Note:</b>
	 * text". The note must contain a colon followed by at least one character, otherwise split
	 * yields a single element and parts[1] throws. Text after a second colon is not included in
	 * the result.
	 */
	private Spanned ensureFormatedMasterDataNote(String noteText) 
	{
		String text = "<b>" + noteText;
		String[] parts = text.split(":");
		String markupText = parts[0] + ":</b>" + parts[1];
		return Html.fromHtml(markupText);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		
		addVehicleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VehicleDataActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		loadAndShowMasterData();
		// This runs on every resume, so clearing first keeps the list from gaining duplicate rows.
		vehiclesRootLayout.removeAllViews();
		List<VehicleData> vdl = entityWrapper.listAll(VehicleData.class);
		if(vdl != null && vdl.size() > 0)
		{
			for(VehicleData vehicle:vdl)
			{
				addVehicleToUI(vehiclesRootLayout, 0, vehicle);
			}
		}
	}

	private void addVehicleToUI(LinearLayout vehiclesRootLayout, int i,
			final VehicleData vehicle) 
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View vehicleLayout = inflater.inflate(R.layout.vehicles_page_item, vehiclesRootLayout, false);
		TextView licenseNumberText = (TextView)vehicleLayout.findViewById(R.id.vehicles_page_item_title);
		licenseNumberText.setText(vehicle.licenseNumber);
		vehicleLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), VehicleDataActivity.class);
				// The captured vehicle's id tells VehicleDataActivity which record to open; the
				// add-vehicle link sends no id.
				intent.putExtra("vehicle_id_extra", vehicle.id);
				startActivity(intent);
			}});

		// Appending at the current child count keeps the rows in the order listAll returns them.
		int vehicleLayoutIdx = vehiclesRootLayout.getChildCount();
		vehiclesRootLayout.addView(vehicleLayout, vehicleLayoutIdx);
	}

	protected void loadAndShowMasterData() 
	{
		List<MasterData> mdl = entityWrapper.listAll(MasterData.class);
		// Only the first stored record is used. If its id is 0 the fields keep what they showed
		// before. With no records a new MasterData is created so onPause always has an entity to
		// fill.
		if(mdl != null && mdl.size() > 0)
		{
			entity = mdl.get(0);
			if(entity.id != 0)
			{
				firstNameTxt.setText(entity.firstName);
				lastNameTxt.setText(entity.lastName);
				streetTxt.setText(entity.street);
				cityTxt.setText(entity.city);
				telephoneTxt.setText(entity.telephone);
				svConsultantNameTxt.setText(entity.svConsultantName);
				svConsultantLastNameTxt.setText(entity.svConsultantLastName);
				svConsultantEmailTxt.setText(entity.svConsultantEmail);
				svConsultantTelephone.setText(entity.svConsultantTelephone);
			}
		}
		else
		{
			entity = new MasterData();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Saving here stores edits whenever the user leaves the screen, with no save button;
		// onPause runs before onStop, so entity is still set at this point.
		gatherAndSaveMasterData();
	}

	protected void gatherAndSaveMasterData() 
	{
		entity.firstName = firstNameTxt.getText().toString();
		entity.lastName = lastNameTxt.getText().toString();
		entity.street = streetTxt.getText().toString();
		entity.city = cityTxt.getText().toString();
		entity.telephone = telephoneTxt.getText().toString();
		entity.svConsultantName = svConsultantNameTxt.getText().toString();
		entity.svConsultantLastName = svConsultantLastNameTxt.getText().toString();
		entity.svConsultantEmail = svConsultantEmailTxt.getText().toString();
		entity.svConsultantTelephone = svConsultantTelephone.getText().toString();
		entityWrapper.saveOrUpdate(entity);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		// The next onResume reloads the record, so edits saved elsewhere in the meantime are
		// picked up.
		entity = null;
	}
}
