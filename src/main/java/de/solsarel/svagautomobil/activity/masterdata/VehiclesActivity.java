/*
 * Lists every stored vehicle as a tappable row showing its license number, and opens the vehicle
 * editor either blank through the add button or for one vehicle by passing its id as an extra. The
 * list is rebuilt from storage on each resume, so edits and deletions made in the editor show up
 * on return.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActivity;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

import java.util.List;

public class VehiclesActivity extends BaseActivity implements View.OnClickListener {

	private EntityWrapper entityWrapper;

	private Button addVehicleBtn;

	private LinearLayout vehiclesRootLayout;

	private List<VehicleData> vehicles;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicles_page);

		setCustomTitleBar();

		final PersistenceApplicationContext ctx = (PersistenceApplicationContext) getApplicationContext();
		entityWrapper = ctx.getEntityWrapper();
		addVehicleBtn = (Button) findViewById(R.id.add_vehicle_button);
		vehiclesRootLayout = (LinearLayout) findViewById(R.id.vehicles_screen_root_layout);
	}

	@Override
	public String getCustomTitleBarText() {
		return getString(R.string.vehicles_screen_title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		attachClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first keeps rows from doubling, since onResume runs again each time the user
		// comes back from the editor.
		vehiclesRootLayout.removeAllViews();

		vehicles = entityWrapper.listAll(VehicleData.class);
		if (vehicles != null && vehicles.size() > 0) {
			for (final VehicleData vehicle : vehicles) {
				// The position argument is unused; addVehicleToUI always appends, so rows keep the
				// order listAll returns.
				addVehicleToUI(vehiclesRootLayout, 0, vehicle);
			}
		}
	}

	protected void attachClickListeners() {
		addVehicleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.add_vehicle_button) {
			final Intent intent = new Intent(VehiclesActivity.this,
					VehicleDataActivity.class);
			// No id extra is passed, so the editor reads the default 0 and starts a new vehicle.
			startActivity(intent);
		}
	}

	private void addVehicleToUI(final LinearLayout root, final int position,
			final VehicleData vehicleData) {
		final LayoutInflater inflater = getLayoutInflater();
		final View v = inflater
				.inflate(R.layout.vehicles_page_item, root, false);

		final TextView title = (TextView) v
				.findViewById(R.id.vehicles_page_item_title);
		title.setText(vehicleData.licenseNumber);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Activity mit dem VehicleId Extra vorselektieren übergeben...
				final Intent intent = new Intent(VehiclesActivity.this,
						VehicleDataActivity.class);
				// The editor loads the row with this id; if no stored row matches, it creates and
				// saves a fresh record instead.
				intent.putExtra(VehicleDataActivity.VEHICLE_ID_EXTRA,
						vehicleData.id);
				startActivity(intent);
			}
		});

		// Inserting at the child count appends: with three rows present, the new row goes to index
		// 3.
		final int insertPosition = root.getChildCount();
		root.addView(v, insertPosition);
	}
}
