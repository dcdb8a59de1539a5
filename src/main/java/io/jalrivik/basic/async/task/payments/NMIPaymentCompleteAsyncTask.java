/*
 * Adapts the shared completion task to NMI, keeping the parent's argument order and changing only
 * the payment type, so a failed NMI completion is stored as a retry item keyed
 * NMI_<transactionId>.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.PaymentType;

/**
 * Completes an NMI card payment with the server once the payment page has returned: the
 * completion URL the page went to is called as PayCorp's is.
 */
public class NMIPaymentCompleteAsyncTask extends PayCorpPaymentCompleteAsyncTask {

    public NMIPaymentCompleteAsyncTask(Activity activity, String paymentCompleteUrl, String transactionId, String amount, LinearLayout progressArea,
            TextView progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage) {
        super(activity, paymentCompleteUrl, transactionId, amount, progressArea, progressText, paymentStartStage);
        // Must be set before execute, since onPostExecute reads it.
        paymentType = PaymentType.NMI;
    }
}
