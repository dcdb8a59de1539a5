package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Completes a Jalrivik PGW card payment with the server once the payment page has returned.
 */
public class JalrivikPgwPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    public JalrivikPgwPaymentCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, TextView progressText,
            PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage, String paymentCompleteUrl) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
