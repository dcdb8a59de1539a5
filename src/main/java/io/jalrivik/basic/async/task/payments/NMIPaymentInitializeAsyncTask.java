package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.rest.request.NMIPaymentInitRequest;

/**
 * Starts an NMI card payment for a purchase and opens the payment page.
 */
public class NMIPaymentInitializeAsyncTask extends AsyncTask<String, Activity, Object> {

    public NMIPaymentInitializeAsyncTask(Activity activity, NMIPaymentInitRequest nmiPaymentInitRequest, String transactionId, String amount) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
