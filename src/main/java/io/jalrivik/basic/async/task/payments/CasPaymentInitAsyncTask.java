package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Starts a CAS card payment for a purchase and opens the payment page.
 */
public class CasPaymentInitAsyncTask extends AsyncTask<String, Activity, Object> {

    public CasPaymentInitAsyncTask(Activity activity, String transactionId, String amount) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
