package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;

/**
 * Starts an Apriva card payment for a purchase and opens the payment page.
 */
public class AprivaPaymentIntializeAsyncTask extends AsyncTask<String, Activity, Object> {

    public AprivaPaymentIntializeAsyncTask(Activity activity, String transactionId, String amount, AprivaPaymentInitRequest aprivaPaymentInitRequest) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
