/*
 * Reads a one-time position when constructed and keeps it for the two getters. The constructor
 * either takes the newest cached fix or, without permission, starts the permission request. The
 * getters only read the stored Location, so a new instance is needed to see a later fix or a
 * permission granted after construction.
 */
package io.jalrivik.basic.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Gives the device's current position for the delivery address: the last fix of the GPS, else
 * of the network provider. Without the location permission it asks for it and gives 0, 0.
 */
public class GpsLocationListener {

    /**
     * Stays null when permission is missing or neither provider has a cached fix; both getters
     * then answer 0.
     */
    private Location location;

    public GpsLocationListener(Context context) {
        // Only the fine location permission is checked, and both providers are read under it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation returns a cached fix without asking for a new one, so the
            // position can be old or absent.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } else if (context instanceof Activity) {
            // The grant arrives later through the activity's callback, not here, so this instance
            // keeps its null location.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
