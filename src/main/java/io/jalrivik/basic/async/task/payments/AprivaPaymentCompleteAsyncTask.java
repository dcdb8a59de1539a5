/*
 * Reuses the PayCorp completion task, changing only the completion URL it is built with and two
 * inherited fields.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentType;

/**
 * Completes an Apriva card payment with the server once the payment page has answered: the
 * page's unique identifier goes to the purchase's apriva completion path, and is kept as the
 * retry item's request id.
 */
public class AprivaPaymentCompleteAsyncTask extends PayCorpPaymentCompleteAsyncTask {

    /**
     * Filled with the preferred store, the transaction id and the encoded identifier: store 42,
     * transaction t9 and identifier "a b" give
     * "/business/42/purchases/t9/payments/apriva/complete?reqid=a%20b".
     */
    private static final String COMPLETE_URL_FORMAT = "/business/%s/purchases/%s/payments/apriva/complete?reqid=%s";

    public AprivaPaymentCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, String uniqueIdentifier,
            TextView progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage) {
        // Uri.encode keeps characters such as & or spaces in the identifier from breaking the
        // query.
        super(activity, String.format(COMPLETE_URL_FORMAT, ContextHelper.getBusinessPreferredStore(activity), transactionId, Uri.encode(uniqueIdentifier)),
                transactionId, amount, progressArea, progressText, paymentStartStage);
        paymentType = PaymentType.APRIVA;
        // Both fields are assigned after the parent constructor has run; reqId keeps the raw
        // identifier, not the encoded one.
        reqId = uniqueIdentifier;
    }
}
