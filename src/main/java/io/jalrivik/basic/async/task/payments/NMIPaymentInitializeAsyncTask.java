/*
 * Configures the shared init task for NMI; unlike the other gateways it names the business by the
 * stored preferred store rather than the internal app id.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;

import io.jalrivik.basic.activity.NMIPaymentCompleteActivity;
import io.jalrivik.basic.rest.request.NMIPaymentInitRequest;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts an NMI card payment for a purchase and opens the payment page, under the preferred store
 * that NMI's completion URL carries.
 */
public class NMIPaymentInitializeAsyncTask extends PayCorpPaymentInitializeAsyncTask {

    public NMIPaymentInitializeAsyncTask(Activity activity, NMIPaymentInitRequest nmiPaymentInitRequest, String transactionId, String amount) {
        // For transaction T the request is posted to /business/<preferred
        // store>/purchases/T/payments/nmi/init, and the page URL travels under the
        // NMI_PAYMENT_WINDOW_URL key.
        super(activity, ContextHelper.getBusinessPreferredStore(activity), "nmi", nmiPaymentInitRequest, NMIPaymentCompleteActivity.class,
                ContextHelper.NMI_PAYMENT_WINDOW_URL, transactionId, amount);
    }
}
