package io.jalrivik.basic.util;

import android.content.Context;

/** Gives the device's current position for the delivery address (shell). */
public class GpsLocationListener {

    public GpsLocationListener(Context context) {
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
