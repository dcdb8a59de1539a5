package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;

/**
 * Starts a Jalrivik PGW card payment for a purchase and opens the payment page.
 */
public class JalrivikPgwPaymentIntializeAsyncTask extends AsyncTask<String, Activity, Object> {

    public JalrivikPgwPaymentIntializeAsyncTask(Activity activity, String transactionId, String amount, AprivaPaymentInitRequest paymentInitRequest) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
