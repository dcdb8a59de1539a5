package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Starts a WorldPay (CreditCall) card payment for a purchase and opens the payment page.
 */
public class WorldPayInitAsyncTask extends AsyncTask<String, Activity, Object> {

    public WorldPayInitAsyncTask(Activity activity, String transactionId, String amount) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
