/*
 * Configures the shared init task for CreditCall, with a null request body and the WorldPay web
 * view as the payment screen.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.WorldPayPaymentWebViewActivity;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts a WorldPay (CreditCall) card payment for a purchase and opens the payment page, under
 * the internal app id that the gateway's validation URL carries. The server charges the
 * purchase's own total, so no request goes with it.
 */
public class WorldPayInitAsyncTask extends PayCorpPaymentInitializeAsyncTask {

    public WorldPayInitAsyncTask(Activity activity, String transactionId, String amount) {
        // Posts to /business/<internal app id>/purchases/<transactionId>/payments/creditcall/init,
        // the same id WorldPayCompleteAsyncTask validates under.
        super(activity, activity.getString(R.string.internal_app_id), "creditcall", null, WorldPayPaymentWebViewActivity.class,
                ContextHelper.WORLD_PAY_PAYMENT_WINDOW_URL, transactionId, amount);
    }
}
