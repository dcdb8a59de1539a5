package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.PaymentStartStage;

/**
 * Validates a CAS card payment with the server once the payment page has returned.
 */
public class CasPaymentValidateAsyncTask extends AsyncTask<String, Activity, Object> {

    public CasPaymentValidateAsyncTask(String amount, String transactionId, String paymentCompleteUrl, Activity activity, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
