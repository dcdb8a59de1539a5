/*
 * Adapts the shared completion task to the Jalrivik PGW gateway: the constructor reorders its
 * arguments into the parent's order, then relabels the payment type so failed completions are
 * stored under JALRIVIK_PGW keys.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.PaymentType;

/**
 * Completes a Jalrivik PGW card payment with the server once the payment page has returned: the
 * completion URL the page went to is called as PayCorp's is.
 */
public class JalrivikPgwPaymentCompleteAsyncTask extends PayCorpPaymentCompleteAsyncTask {

    /**
     * The completion URL comes last here, unlike the parent where it is second, so callers must
     * pass it in this position.
     */
    public JalrivikPgwPaymentCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, TextView progressText,
            PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage, String paymentCompleteUrl) {
        super(activity, paymentCompleteUrl, transactionId, amount, progressArea, progressText, paymentStartStage);
        paymentType = PaymentType.JALRIVIK_PGW;
    }
}
