package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;

/**
 * Looks up the address at the device's position and fills the delivery address fields with it.
 */
public class CurrentLocationReverseGeoCodingTask extends AsyncTask<String, Activity, Object> {

    public CurrentLocationReverseGeoCodingTask(double latitude, double longitude, Context context, ProgressBar progressBar, EditText lineOneText,
            EditText lineTwoText, EditText cityText, EditText stateText, EditText zipCodeText) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
