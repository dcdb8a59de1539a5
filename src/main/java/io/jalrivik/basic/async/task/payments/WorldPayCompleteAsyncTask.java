package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Completes a WorldPay (CreditCall) card payment with the server after the payment page.
 */
public class WorldPayCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    public WorldPayCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, TextView progressText,
            PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage, boolean duplicateCardDisable) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
