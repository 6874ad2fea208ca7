/*
 * Reverse-geocodes one location on the IntentService worker thread with the platform Geocoder. The
 * location and a ResultReceiver are read from the intent extras, and one address is requested. On
 * success the receiver gets result code 0 with the address lines joined by the line separator.
 * Otherwise it gets code 1 with an error text for a service failure, invalid coordinates or no
 * address.
 */
package de.solsarel.svagautomobil.map;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import de.solsarel.svagautomobil.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An intent service that asynchronously gets the location name
 */
public class FetchAddressIntentService extends IntentService {

    public static String TAG = FetchAddressIntentService.class.getName();
    /**
     * The receiver is set from each intent before any result is delivered, and
     * deliverResultToReceiver depends on that.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("Default");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String errorMessage = "";

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // A null intent ends the work without any reply to a receiver.
        if (intent == null) {
            return;
        }
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");
        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");

        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1
            );
        } catch (IOException ioException) {
            // After either exception the address list stays null, so the failure branch below
            // sends this error text.
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". Latitude = " +
                    location.getLatitude() + ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }

        if (addresses == null || addresses.size() == 0) {
            // The generic no-address text is used only when no exception text was set, so a
            // service or coordinate error takes precedence.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // The bound is inclusive, so a maximum index of 1 collects two lines.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, getString(R.string.address_found));
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));

        }


    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The receiver must read the message under this same key.
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);

    }
}
