/*
 * Shows the page with more information: it inflates its layout, sets the action bar title and, on
 * start, gives three buttons one shared click listener. The listener opens WeatherServiceActivity,
 * SVExclusivActivity or MyCopilotActivity according to the clicked button's id. The buttons are
 * looked up in onCreateView and get their listener in onStart, so onStart depends on the fragment
 * lifecycle having run onCreateView first.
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
import de.solsarel.svagautomobil.activity.svaginfo.MyCopilotActivity;
import de.solsarel.svagautomobil.activity.svaginfo.SVExclusivActivity;
import de.solsarel.svagautomobil.activity.svaginfo.WeatherServiceActivity;

public class SVMoreInfoFragment extends Fragment {

    /**
     * Button references found in the inflated layout in onCreateView and wired in onStart; they
     * stay null before onCreateView runs.
     */
    private Button weatherServiceBtn;
    private Button exclusiveBtn;
    private Button copilotBtn;

    /**
     * A public no-argument constructor, which the framework uses when it re-creates the fragment.
     */
    public SVMoreInfoFragment() {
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
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds the
        // returned view itself. The title call below needs the host to be an AppCompatActivity
        // with a support action bar.
        View v = inflater.inflate(R.layout.more_info_page, container, false);
        weatherServiceBtn = (Button) v.findViewById(R.id.weather_service_btn);
        exclusiveBtn = (Button) v.findViewById(R.id.exclusiv_btn);
        copilotBtn = (Button) v.findViewById(R.id.telematik_btn);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.more_info_title));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // One listener instance serves all three buttons and branches on the view id. Because this
        // runs on every start, each start replaces the earlier listener.
        HomeButtonsClickListener btnClickListener = new HomeButtonsClickListener();
        weatherServiceBtn.setOnClickListener(btnClickListener);
        exclusiveBtn.setOnClickListener(btnClickListener);
        copilotBtn.setOnClickListener(btnClickListener);
    }

    /**
     * A non-static inner class, so it can call the fragment's startActivity. Each case starts its
     * screen from the clicked view's context, and ids from any other view are ignored.
     */
    class HomeButtonsClickListener implements View.OnClickListener {
        /*
         * (non-Javadoc)
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.weather_service_btn:
                startActivity(new Intent(v.getContext(), WeatherServiceActivity.class));
                break;
            case R.id.exclusiv_btn:
                startActivity(new Intent(v.getContext(), SVExclusivActivity.class));
                break;
            case R.id.telematik_btn:
                startActivity(new Intent(v.getContext(), MyCopilotActivity.class));
                break;

            default:
                // do nothing
            }

        }

    }
}
