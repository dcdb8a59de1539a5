package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Completes an NMI card payment with the server once the payment page has returned.
 */
public class NMIPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    public NMIPaymentCompleteAsyncTask(Activity activity, String paymentCompleteUrl, String transactionId, String amount, LinearLayout progressArea,
            TextView progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
