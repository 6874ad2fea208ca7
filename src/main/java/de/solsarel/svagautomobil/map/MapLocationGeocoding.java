/*
 * Turns coordinates into a one-line address with the platform Geocoder, asking for one result and
 * joining its address lines with ", ". The second method also appends the country name after the
 * last line. On an IOException both methods return the address-not-found resource text instead.
 */
package de.solsarel.svagautomobil.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import de.solsarel.svagautomobil.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapLocationGeocoding {
	private final static String TAG = "MapLocationGeocoding";

    public static String reverseGeoCode(Context context, double lat, double lng) {
        // Returned as the empty string when the geocoder finds no address; only an IOException
        // gives the not-found text.
        String address = "";

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // An IllegalArgumentException from the geocoder for out-of-range coordinates is not
            // caught here and reaches the caller.
            List<Address> listAddressesByCoordinate = geocoder.getFromLocation(lat, lng, 1);
            if (listAddressesByCoordinate != null && listAddressesByCoordinate.size()>0)
            {
                address = "";
                for(int i=0; i <= listAddressesByCoordinate.get(0).getMaxAddressLineIndex(); i++)
                {
                    address += listAddressesByCoordinate.get(0).getAddressLine(i);
                    // The separator is added after every line except the last, index max. For
                    // example, with max 1 the result is "line0, line1".
                    if(i != listAddressesByCoordinate.get(0).getMaxAddressLineIndex())
                        address += ", ";
                }
            }
        }catch(IOException e)
        {
            Log.w(TAG, "Error resolving address on location: lat:" + lat + ", long: " + lng);
            address = context.getString(R.string.address_not_found);
        }

        return address;
    }
	
	/**
	 * Builds the same joined address as reverseGeoCode, with the country name appended after the
	 * last joined line. With max 1 the result is "line0, line1, country".
	 */
	public static String reverseGeoCodeWithCountryName(Context context, double lat, double lng)
	{
		// An empty result again means no address was found.
		String address = "";
		
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		
		try {
			List<Address> listAddressesByCoordinate = geocoder.getFromLocation(lat, lng, 1);
			if (listAddressesByCoordinate != null && listAddressesByCoordinate.size()>0)
			{
				address = "";
				for(int i=0; i <= listAddressesByCoordinate.get(0).getMaxAddressLineIndex(); i++)
				{
					address += listAddressesByCoordinate.get(0).getAddressLine(i);

					if(i != listAddressesByCoordinate.get(0).getMaxAddressLineIndex()) {
						address += ", ";
					} else {
						// When getCountryName returns null, the text ends in ", null".
						address += ", " + listAddressesByCoordinate.get(0).getCountryName();
					}
 				}
			}
		}catch(IOException e) {
			Log.w(TAG, "Error resolving address on location: lat:" + lat + ", long: " + lng);
			address = context.getString(R.string.address_not_found);
		}

		return address;
	}
}
