/*
 * Turns a latitude and longitude into form text in three steps. onPreExecute shows the progress
 * bar, doInBackground asks Geocoder for one match on a worker thread, and onPostExecute hides the
 * bar and either fills the five fields or shows a toast. Any exception from the lookup is logged
 * and treated like no match, so the user sees the same not-found message for both.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.jalrivik.basic.R;

import java.util.List;

/**
 * Looks up the address at the device's position with Android's Geocoder and fills the delivery
 * address fields with it: street, suburb, city, state and zip. The result is the Address, or null
 * when none is found.
 */
public class CurrentLocationReverseGeoCodingTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CurrentLocationReverseGeoCodingTask";

    private double latitude;
    private double longitude;
    private Context context;
    private ProgressBar progressBar;
    private EditText lineOneText;
    private EditText lineTwoText;
    private EditText cityText;
    private EditText stateText;
    private EditText zipCodeText;

    public CurrentLocationReverseGeoCodingTask(double latitude, double longitude, Context context, ProgressBar progressBar, EditText lineOneText,
            EditText lineTwoText, EditText cityText, EditText stateText, EditText zipCodeText) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;
        this.progressBar = progressBar;
        this.lineOneText = lineOneText;
        this.lineTwoText = lineTwoText;
        this.cityText = cityText;
        this.stateText = stateText;
        this.zipCodeText = zipCodeText;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Object doInBackground(String... params) {
        Address address = null;
        try {
            // Only one result is requested; the list may still come back null or empty, which
            // leaves address null.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Reverse geocoding failed", e);
        }
        return address;
    }

    /**
     * The street is the house number and the thoroughfare, or the feature name when the place has
     * no street.
     */
    @Override
    protected void onPostExecute(Object result) {
        progressBar.setVisibility(View.GONE);
        if (result instanceof Address) {
            Address address = (Address) result;
            // For example, sub-thoroughfare "12" and thoroughfare "Main St" give "12 Main St", a
            // missing sub-thoroughfare gives "Main St", and a missing thoroughfare uses the
            // feature name alone.
            String street = address.getThoroughfare() == null ? address.getFeatureName()
                    : (address.getSubThoroughfare() == null ? "" : address.getSubThoroughfare() + " ") + address.getThoroughfare();
            lineOneText.setText(street);
            // Each field is set even when its part is null, which clears any text that was in it.
            lineTwoText.setText(address.getSubLocality());
            cityText.setText(address.getLocality());
            stateText.setText(address.getAdminArea());
            zipCodeText.setText(address.getPostalCode());
        } else {
            Toast.makeText(context, context.getString(R.string.checkout_current_location_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
