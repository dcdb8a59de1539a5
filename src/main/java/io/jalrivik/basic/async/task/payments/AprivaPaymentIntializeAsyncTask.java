/*
 * Reuses the PayCorp initialisation task with the provider id "apriva", the given init request as
 * body, AprivaPaymentWebViewActivity as the screen to open and the PayCorp payment window URL. The
 * store id is read when the task is constructed.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;

import io.jalrivik.basic.activity.AprivaPaymentWebViewActivity;
import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts an Apriva card payment for a purchase, under the preferred store, and opens the payment
 * page.
 */
public class AprivaPaymentIntializeAsyncTask extends PayCorpPaymentInitializeAsyncTask {

    public AprivaPaymentIntializeAsyncTask(Activity activity, String transactionId, String amount, AprivaPaymentInitRequest aprivaPaymentInitRequest) {
        super(activity, ContextHelper.getBusinessPreferredStore(activity), "apriva", aprivaPaymentInitRequest, AprivaPaymentWebViewActivity.class,
                ContextHelper.PAY_CORP_PAYMENT_WINDOW_URL, transactionId, amount);
    }
}
