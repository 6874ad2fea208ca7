/*
 * Builds the start page: four buttons that open the emergency numbers screen or web pages, plus
 * one-time startup work in onCreateView. That work uses a shared preferences file and the static
 * isFirstRun flag to tell a first start from later ones. On a later start it migrates data from an
 * older database when the CityLetters table is empty. The EntityWrapper from onCreate serves both
 * the migration check and createListOfCityLetters, which loads the raw cities resource. A nested
 * PagerAdapter supplies seven image slides, each marking its own position dot.
 */
package de.solsarel.svagautomobil.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.accidentassist.EmergencyNumbersActivity;
import de.solsarel.svagautomobil.activity.web.WebViewActivity;
import de.solsarel.svagautomobil.context.SVAGDatabaseHelper;
import de.solsarel.svagautomobil.persistence.entity.CityLetters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SVAGStartPageFragment extends Fragment {
    private static final int TIMER_DELAY = 5000;
    public static final String FIRST_RUN_CHECK = "isFirstRun";
    /**
     * Static, so it keeps its value across fragment instances for the life of the process, and
     * setFirstRun lets other code change it. Once it is true, both the preference check and the
     * migration check in onCreateView are skipped.
     */
    private static boolean isFirstRun = false;
    private boolean isDatabaseUpdate = false;

    private Button emergencyBtn;
    private Button damageBtn;
    private Button foreignDamageProtection;
    private Button additionalInsurance;
    private ViewPager viewPager;
    private Handler handler = new Handler();
    private EntityWrapper entityWrapper;
    private ProgressDialog progressDialog;

    public static void setFirstRun(boolean isFirstRun) {
        SVAGStartPageFragment.isFirstRun = isFirstRun;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, which runs before onCreateView where the migration check needs it.
        // The application must be a PersistenceApplicationContext.
        entityWrapper = ((PersistenceApplicationContext) getActivity().getApplication()).
                getEntityWrapper();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.svag_home_page1, container, false);
        emergencyBtn = (Button) view.findViewById(R.id.svag_start_emergency_button);
        damageBtn = (Button) view.findViewById(R.id.svag_start_damage_button);
        foreignDamageProtection = (Button) view.findViewById(R.id.svag_start_foreign_damage_protection_button);
        additionalInsurance = (Button) view.findViewById(R.id.svag_start_additional_insurance_button);

        // The flag defaults to true, so a missing entry means the app has not started before.
        SharedPreferences prefs = getActivity().getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
        // Example: on the very first launch the stored flag is missing, so true is read. The flag
        // is then written as false and isFirstRun becomes true, which skips the migration step. In
        // a later process isFirstRun starts false again, the stored false skips this block, and
        // the migration check runs.
        if (!isFirstRun && prefs.getBoolean(FIRST_RUN_CHECK, true)) {

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean(FIRST_RUN_CHECK, false);
            isFirstRun = true;
            // commit writes the preference synchronously and returns only after it is stored.
            editor.commit();
        }
        // migration first run
        if (!isFirstRun) {
            // The result is used without a null check, so listAll must return a list. Migration
            // runs only when that list is empty and an old database exists, and setting isFirstRun
            // afterwards keeps it from running again in this process.
            List<CityLetters> cityLetterList = entityWrapper.listAll(CityLetters.class);
            if (cityLetterList.size() == 0 && SVAGDatabaseHelper.oldDatabaseExists(getActivity())) {
                SVAGDatabaseHelper.migrateOldDataToNewTables(getActivity().getApplicationContext(), entityWrapper);
                isDatabaseUpdate = true;
                isFirstRun = true;
            }
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        attachClickListeners();

    }

    /**
     * Called from onStart, so the listeners are set each time the page becomes visible; the
     * buttons were bound in onCreateView.
     */
    protected void attachClickListeners() {
        ButtonClickListener l = new ButtonClickListener();
        emergencyBtn.setOnClickListener(l);
        damageBtn.setOnClickListener(l);
        foreignDamageProtection.setOnClickListener(l);
        additionalInsurance.setOnClickListener(l);
    }

    /**
     * Each line of the raw cities resource is read as letters;city, e.g. "AB;Town" stores letters
     * "AB" and city "Town". A line without a semicolon makes splits[1] throw. An IOException ends
     * the loop after printing its stack trace, and the rows saved so far stay saved.
     */
    private void createListOfCityLetters() {
        InputStream inputStream = getResources().openRawResource(R.raw.cities);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                CityLetters cityLetters = new CityLetters();
                String[] splits = line.split(";");
                cityLetters.city = splits[1];
                cityLetters.letters = splits[0];
                entityWrapper.saveOrUpdate(cityLetters);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Three of the four cases open WebViewActivity, passing a page address as "const_url"
            // and a title string as "const_title"; the emergency button opens
            // EmergencyNumbersActivity.
            switch (v.getId()) {
                case R.id.svag_start_emergency_button: {
                    Intent intent = new Intent(v.getContext(), EmergencyNumbersActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.svag_start_damage_button: {
                    String title = getString(R.string.claim_form_title);
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    String url = "https://www.insurer.example/content/privatkunden/landingpages/auto-app/schaden-melden/index.html";
                    intent.putExtra("const_url", url);
                    intent.putExtra("const_title", title);
                    startActivity(intent);
                }
                break;
                case R.id.svag_start_foreign_damage_protection_button: {
                    String title = getString(R.string.foreign_damage_protection_title);
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    String url = "https://www.insurer.example/content/privatkunden/produkte/auto/auslandschadenschutz/?etcc_cmp=auslandschadenschutz&etcc_med=sv-auto-app";
                    intent.putExtra("const_url", url);
                    intent.putExtra("const_title", title);
                    startActivity(intent);
                }
                break;
                case R.id.svag_start_additional_insurance_button: {
                    String title = getString(R.string.additional_insurance_protection_title);
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    String url = "https://www.insurer.example/content/privatkunden/produkte/auto/zusatzfahrerversicherung/?etcc_cmp=zusatzfahrerversicherung&etcc_med=sv-auto-app";
                    intent.putExtra("const_url", url);
                    intent.putExtra("const_title", title);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Nested private class to handle the ViewPager.
     *
     */
    private class OSPPagerAdapter extends PagerAdapter {

        /**
         * Slide images, paired by index with mdotIds, so both arrays must keep the same length and
         * order.
         */
        private Integer[] mImageIds = {
                R.drawable.slidepic_1,
                R.drawable.slidepic_2,
                R.drawable.slidepic_3,
                R.drawable.slidepic_4,
                R.drawable.slidepic_5,
                R.drawable.slidepic_6,
                R.drawable.slidepic_7
        };

        private Integer[] mdotIds = {
                R.id.vpi_dot_1,
                R.id.vpi_dot_2,
                R.id.vpi_dot_3,
                R.id.vpi_dot_4,
                R.id.vpi_dot_5,
                R.id.vpi_dot_6,
                R.id.vpi_dot_7
        };

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.view_pager_item, null);

            // Positions past the end wrap around, e.g. position 9 with seven images gives 9 % 7 =
            // 2, so the third image and the third dot are used.
            if (position >= mImageIds.length) {
                position = position % mImageIds.length;
            }
            ((ImageView) layout.findViewById(R.id.vpi_image)).setImageResource(mImageIds[position]);
            ((ImageView) layout.findViewById(mdotIds[position])).setBackgroundResource(R.drawable.white_dot);

            // The layout itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(layout, 0);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object layout) {
            // The cast requires the root view of view_pager_item to be a RelativeLayout.
            container.removeView((RelativeLayout) layout);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(ViewGroup container) {}

        @Override
        public void finishUpdate(ViewGroup container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        /**
         * Returning null stores no adapter state, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
