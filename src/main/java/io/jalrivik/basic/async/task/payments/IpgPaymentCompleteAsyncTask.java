package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.PaymentStartStage;

/**
 * Completes an IPG card payment with the server once the payment page has returned.
 */
public class IpgPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    public IpgPaymentCompleteAsyncTask(String amount, String transactionId, String paymentCompleteUrl, Activity activity, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
