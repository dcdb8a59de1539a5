/*
 * Reuses the PayCorp initialisation task with the provider id "tap", no request body and the CAS
 * payment window URL; the store id is read at construction, not when the task runs.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;

import io.jalrivik.basic.activity.CasPaymentCompleteActivity;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts a CAS card payment for a purchase and opens the CAS page in CasPaymentCompleteActivity,
 * with the purchase's id and amount.
 */
public class CasPaymentInitAsyncTask extends PayCorpPaymentInitializeAsyncTask {

    public CasPaymentInitAsyncTask(Activity activity, String transactionId, String amount) {
        super(activity, ContextHelper.getBusinessPreferredStore(activity), "tap", null, CasPaymentCompleteActivity.class,
                ContextHelper.CAS_PAYMENT_WINDOW_URL, transactionId, amount);
    }
}
