package de.solsarel.svagautomobil.activity.accidentassist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.livinglifetechway.quickpermissions.annotations.WithPermissions;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.BaseActionBarMapActivity;
import de.solsarel.svagautomobil.map.FetchAddressIntentService;
import de.solsarel.svagautomobil.map.LocationDisplay;

/**
 * Shows the current position and its address, so the user can tell the emergency or roadside
 * service where they are.
 */
public class PositioningActivity extends BaseActionBarMapActivity implements LocationDisplay {
    private TextView coordinatesTxt;
    private TextView addressTxt;
    private FusedLocationProviderClient mFusedLocationClient;
    private AddressResultReceiver mResultReceiver;

    /**
     * Receiver for the address (or error text) sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                return;
            }
            String address = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            showAddress(address == null ? "" : address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.positioning_page);
        setCustomTitleBar();

        coordinatesTxt = findViewById(R.id.positioning_coordinates_txt);
        addressTxt = findViewById(R.id.positioning_address_txt);

        // The Handler is created on the main thread, so onReceiveResult may update the view.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, so the position is current again after a permission request.
        fetchLocation();
    }

    @WithPermissions(permissions = Manifest.permission.ACCESS_FINE_LOCATION)
    @SuppressLint("MissingPermission")
    public void fetchLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("Location", e.getMessage());
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location == null) {
                            coordinatesTxt.setText(R.string.location_not_found_alert);
                            return;
                        }
                        coordinatesTxt.setText(getString(R.string.positioning_coordinates,
                                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));

                        if (!Geocoder.isPresent()) {
                            Toast.makeText(PositioningActivity.this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
                            return;
                        }
                        startIntentService(location);
                    }
                });
    }

    /**
     * Starts FetchAddressIntentService, which reverse-geocodes the location through the platform
     * Geocoder and replies to mResultReceiver.
     */
    private void startIntentService(Location location) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    @Override
    public void showAddress(String address) {
        addressTxt.setText(address);
    }

    @Override
    protected String[] requiredPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public String getCustomTitleBarText() {
        return getString(R.string.positioning_title);
    }
}
