/*
 * Shows the toolbox page with five buttons: parking place, penalty calculator, licence number
 * finder, kilometers report and fuel consumption calculator. onCreateView inflates the layout,
 * caches the buttons and sets the action bar title. onStart gives all five buttons one shared
 * listener that opens each tool by button id. Only the parking place tool first checks that the
 * GPS provider is enabled, and shows a gps_not_available alert when it is not.
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.myparkingplace.MyParkingPlaceActivity;
import de.solsarel.svagautomobil.activity.toolbox.FuelConsumptionCalculatorActivity;
import de.solsarel.svagautomobil.activity.toolbox.KilometersReportActivity;
import de.solsarel.svagautomobil.activity.toolbox.LicenceNumberFinderActivity2;
import de.solsarel.svagautomobil.activity.toolbox.PenaltyCalculatorActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.GPSProviderResolver;

public class ToolBoxFragment extends Fragment {

    /**
     * All five buttons must exist in tool_box_page, because onStart calls them without a null
     * check.
     */
    private Button parkingPlaceBtn;
    private Button calculatorBtn;
    private Button licenseFinderBtn;
    private Button kilometersBtn;
    private Button fuelConsumptionCalculatorBtn;

    /**
     * A public no-argument constructor, which the framework uses when it re-creates the fragment.
     */
    public ToolBoxFragment() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds it. The
        // title call needs the host to be an AppCompatActivity with a support action bar.
        View v = inflater.inflate(R.layout.tool_box_page, container, false);
        parkingPlaceBtn = (Button) v.findViewById(R.id.parkingplace_btn);
        calculatorBtn = (Button) v.findViewById(R.id.calculator_btn);
        licenseFinderBtn = (Button) v.findViewById(R.id.license_finder_btn);
        kilometersBtn = (Button) v.findViewById(R.id.kilometer_report_btn);
        fuelConsumptionCalculatorBtn = (Button) v.findViewById(R.id.fuel_consumption_calculator_btn);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.toolbox_title));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // One listener serves all five buttons. It is attached again on every start, replacing the
        // previous one.
        ToolBoxButtonsClickListener btnClickListener = new ToolBoxButtonsClickListener();
        parkingPlaceBtn.setOnClickListener(btnClickListener);
        calculatorBtn.setOnClickListener(btnClickListener);
        licenseFinderBtn.setOnClickListener(btnClickListener);
        kilometersBtn.setOnClickListener(btnClickListener);
        fuelConsumptionCalculatorBtn.setOnClickListener(btnClickListener);

    }

    class ToolBoxButtonsClickListener implements View.OnClickListener {
        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.parkingplace_btn:
                // GPS is checked at click time. The Intent declared inside this if block is local
                // to that block.
                if (GPSProviderResolver.isGPSProviderEnabled(getActivity())) {
                    Intent intent = new Intent(v.getContext(), MyParkingPlaceActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialogFactory.createAlert(getActivity(), getString(R.string.gps_not_available), "").show();
                }
                break;
            case R.id.calculator_btn:
                // A declaration in a switch body stays in scope for the rest of the body, so the
                // later cases assign to this same variable instead of declaring it again.
                Intent intent = new Intent(v.getContext(), PenaltyCalculatorActivity.class);
                startActivity(intent);
                break;
            case R.id.kilometer_report_btn:
                intent = new Intent(v.getContext(), KilometersReportActivity.class);
                startActivity(intent);
                break;
            case R.id.license_finder_btn:
                intent = new Intent(v.getContext(), LicenceNumberFinderActivity2.class);
                startActivity(intent);
                break;
            case R.id.fuel_consumption_calculator_btn:
                intent = new Intent(v.getContext(), FuelConsumptionCalculatorActivity.class);
                startActivity(intent);
                break;

            // Clicks from any other view fall through with no action.
            default:
                // do nothing
            }
        }
    }
}
