/*
 * Plugs the Jalrivik PGW gateway into the shared init task by fixing the gateway path segment,
 * request, completion screen and page-URL extra key; posting and opening the screen all happen in
 * the parent.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts a Jalrivik PGW card payment for a purchase and opens the payment page, under the
 * internal app id that the gateway's completion URL carries.
 */
public class JalrivikPgwPaymentIntializeAsyncTask extends PayCorpPaymentInitializeAsyncTask {

    public JalrivikPgwPaymentIntializeAsyncTask(Activity activity, String transactionId, String amount, AprivaPaymentInitRequest paymentInitRequest) {
        // With transaction T the request goes to /business/<internal app
        // id>/purchases/T/payments/jalrivik-pgw/init.
        super(activity, activity.getString(R.string.internal_app_id), "jalrivik-pgw", paymentInitRequest, JalrivikPgwPaymentCompleteActivity.class,
                ContextHelper.JALRIVIK_PGW_PAYMENT_WINDOW_URL, transactionId, amount);
    }
}
