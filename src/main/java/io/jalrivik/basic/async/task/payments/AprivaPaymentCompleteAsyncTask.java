package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Completes an Apriva card payment with the server once the payment page has answered.
 */
public class AprivaPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    public AprivaPaymentCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, String uniqueIdentifier,
            TextView progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
