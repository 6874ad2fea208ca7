/*
 * Finds the address of a location off the UI thread and hands it to a listener. doInBackground
 * reverse-geocodes the first passed location through the static getFromLocation, which queries the
 * web geocoding service and parses its JSON reply. The result is the first address line of the
 * first result, or a resource message when nothing is found. onPostExecute passes that text to the
 * OnTaskCompleted listener on the UI thread.
 */
package de.solsarel.svagautomobil.map;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressAsyncTask extends AsyncTask<Location, Void, String> {

    /**
     * The listener receives exactly one text per task, in onPostExecute.
     */
    private OnTaskCompleted listener;
    Context context;
    EditText locationInput;


    public GetAddressAsyncTask(Context context, OnTaskCompleted listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(Location... params) {

        String addressText = "";
        // Only the first location is used, and callers must pass at least one.
        Location location = params[0];

        List<Address> addressList = null;

        try {
            addressList = getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IllegalArgumentException illegalArgumentException) {
            String errorString = context.getString(R.string.illegal_argument_exception,
                    location.getLatitude(),
                    location.getLongitude());

            // Log the error and print the stack trace.
            Log.e("LocationSample", errorString);
            illegalArgumentException.printStackTrace();
            // The formatted error text, with the coordinates, becomes the task result and reaches
            // the listener unchanged.
            return errorString;
        }

        if (addressList == null || addressList.size() == 0) {
            // A null list from a failed request and an empty list from a non-OK status both give
            // the not-found text.
            return context.getString(R.string.address_not_found);
        } else {
            if (addressList.size() > 0) {
                addressText = addressList.get(0).getAddressLine(0);
            }
        }
        return addressText;
    }

    @Override
    protected void onPostExecute(String address) {
        // pass the resolved address to the listener
        if (!address.equals(context.getString(R.string.IO_Exception_getFromLocation))){
            listener.onTaskCompleted(address);
        } else {
            // A result equal to the IO_Exception_getFromLocation text is replaced by the not-found
            // text.
            listener.onTaskCompleted(context.getString(R.string.address_not_found));
        }

    }

    // Sends a GET request to the geocoding service:  https://maps.googleapis.com/maps/api/geocode/json
    public static List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // latlng is "latitude,longitude", for example latlng=52.52,13.405. The language parameter
        // is the default locale's language code, such as "de".
        String url = String.format(
                Locale.GERMAN,
                "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true&language=" +
                        Locale.getDefault().getLanguage(),
                String.valueOf(latitude).replace(",","."), String.valueOf(longitude).replace(",","."));
        HttpGet httpget = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        InputStream content;
        // Stays null if the request or stream read fails; it becomes an empty list once the body
        // has parsed as JSON.
        List<Address> addresses = null;
        try {
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            content = entity.getContent();

            // The response body is decoded as UTF-8 before parsing.
            String jsonString = StringUtils.convertStreamToString(content, "utf-8");

            JSONObject json = new JSONObject(jsonString);

            addresses = new ArrayList<>();
            String status = json.getString("status");
            // Any status other than OK, such as ZERO_RESULTS, leaves the list empty.
            if ("OK".equalsIgnoreCase(status)) {

                JSONArray results = json.getJSONArray("results");
                // The loop stops at maxResults, so a value of 1 keeps only the first result.
                for (int i = 0; i < results.length() && i < maxResults; i++) {

                    JSONObject position = results.getJSONObject(i);
                    String address = position.getString("formatted_address");

                    Address adr = new Address(Locale.GERMANY);

                    adr.setAddressLine(0, address);
                    addresses.add(adr);
                }
            }
        } catch (ClientProtocolException ex) {
            // Errors are logged and not thrown, so the caller sees null, an empty list, or the
            // results added before a JSON error.
            Log.e("ERROR", "Error calling Google geocode webservice.", ex);
        } catch (IOException ex) {
            Log.e("ERROR", "Error calling Google geocode webservice.", ex);
        } catch (JSONException ex) {
            Log.e("ERROR", "Error parsing Google geocode webservice response.", ex);
        }

        return addresses;
    }

}
