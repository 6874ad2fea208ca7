/*
 * Shows the roadside assistance page with three buttons: emergency numbers, 24-hour roadside
 * assistance and positioning. onCreateView inflates the layout, caches the buttons and sets the
 * action bar title. onStart attaches one shared listener that dispatches on the view id. Only the
 * positioning button has a gate: it opens PositioningActivity when GPSProviderResolver reports the
 * GPS provider enabled for the host activity, and otherwise shows an alert with the
 * gps_not_available text.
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
import de.solsarel.svagautomobil.activity.accidentassist.EmergencyNumbersActivity;
import de.solsarel.svagautomobil.activity.accidentassist.PositioningActivity;
import de.solsarel.svagautomobil.activity.roadassist.RoadsideAssistence24hActivity;
import de.solsarel.svagautomobil.context.AlertDialogFactory;
import de.solsarel.svagautomobil.context.GPSProviderResolver;

public class SVRoadsideAssistenceFragment extends Fragment {

    /**
     * The buttons are protected, so subclasses can reach them. All three are set in onCreateView
     * and are null until then.
     */
    protected Button emergencyNumbersBtn;

    protected Button roadsideAssist24Btn;

    protected Button positioningBtn;

    /**
     * A public no-argument constructor, which the framework needs when it re-creates the fragment.
     */
    public SVRoadsideAssistenceFragment() {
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
        // host must be an AppCompatActivity with a support action bar for the title call below.
        View v = inflater.inflate(R.layout.roadside_assistence_page, container, false);
        emergencyNumbersBtn = (Button) v.findViewById(R.id.sv_roadside_assistence_emergency_btn);
        roadsideAssist24Btn = (Button) v.findViewById(R.id.sv_roadside_assistence_24h_btn);
        positioningBtn = (Button) v.findViewById(R.id.sv_roadside_assistence_positioning_btn);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.roadside_assistence_title));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creating the listener here relies on onCreateView having filled the button fields, which
        // the fragment lifecycle guarantees by running it before onStart.
        RoadsideAssistButtonsClickListener btnClickListener = new RoadsideAssistButtonsClickListener();
        emergencyNumbersBtn.setOnClickListener(btnClickListener);
        roadsideAssist24Btn.setOnClickListener(btnClickListener);
        positioningBtn.setOnClickListener(btnClickListener);
    }

    class RoadsideAssistButtonsClickListener implements View.OnClickListener {
        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sv_roadside_assistence_emergency_btn:
                startActivity(new Intent(v.getContext(), EmergencyNumbersActivity.class));
                break;
            case R.id.sv_roadside_assistence_24h_btn:
                startActivity(new Intent(v.getContext(), RoadsideAssistence24hActivity.class));
                break;
            case R.id.sv_roadside_assistence_positioning_btn:
                // The GPS state is checked at click time, so if the user turns GPS on while this
                // page stays open, the next tap opens the positioning screen.
                if (GPSProviderResolver.isGPSProviderEnabled(getActivity())) {
                    startActivity(new Intent(v.getContext(), PositioningActivity.class));
                } else {
                    // This branch starts no activity. It only shows the alert at once, passing the
                    // message and an empty string as the second argument.
                    AlertDialogFactory.createAlert(getActivity(), getString(R.string.gps_not_available), "").show();
                }
                break;

            // Clicks from any view other than the three buttons are ignored.
            default:
                // nothing
            }
        }

    }
}
