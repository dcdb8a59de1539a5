package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.rest.request.RecordPayPalPaymentRequest;

/**
 * Records a PayPal payment made for the current purchase with the server.
 */
public class RecordPayPalPaymentAsyncTask extends AsyncTask<String, Activity, Object> {

    public RecordPayPalPaymentAsyncTask(Activity activity, RecordPayPalPaymentRequest recordPayPalPaymentRequest) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
