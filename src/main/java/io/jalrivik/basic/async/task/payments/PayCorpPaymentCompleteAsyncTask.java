package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Completes a PayCorp card payment with the server once the payment page has returned.
 */
public class PayCorpPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    /**
     * Where a gateway completion was started: right after the payment page (INITAIL), from the
     * incomplete payments screen (PAYMENT_RETRY), or by the user retrying a WorldPay payment
     * (USER_RETRY). Used by the completion tasks of every gateway except CAS and IPG.
     */
    public enum PaymentStartStage {
        INITAIL, PAYMENT_RETRY, USER_RETRY
    }

    public PayCorpPaymentCompleteAsyncTask(Activity activity, String paymentCompleteUrl, String transactionId, String amount, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
