package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.rest.request.PayCorpPaymentInitializeRequest;

/**
 * Starts a PayCorp card payment for a purchase and opens the payment page.
 */
public class PayCorpPaymentInitializeAsyncTask extends AsyncTask<String, Activity, Object> {

    public PayCorpPaymentInitializeAsyncTask(Activity activity, PayCorpPaymentInitializeRequest payCorpPaymentInitializeRequest, String transactionId, String amount) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
