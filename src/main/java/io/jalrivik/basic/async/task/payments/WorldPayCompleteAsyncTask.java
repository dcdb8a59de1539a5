/*
 * Builds its own completion URL from the internal app id and the transaction id, instead of
 * receiving one, and hands it to the shared completion task; only the payment type and the save
 * card flag differ from PayCorp.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.util.PaymentType;

/**
 * Completes a WorldPay (CreditCall) card payment with the server after the payment page, by
 * calling the purchase's creditcall validation path. duplicateCardDisable false (a retry) rules
 * out the save card offer.
 */
public class WorldPayCompleteAsyncTask extends PayCorpPaymentCompleteAsyncTask {

    /**
     * E.g. app id A and transaction 42 give /business/A/purchases/42/payments/creditcall/validate,
     * which is also the URL stored with the retry item.
     */
    private static final String VALIDATE_URL_FORMAT = "/business/%s/purchases/%s/payments/creditcall/validate";

    public WorldPayCompleteAsyncTask(Activity activity, String transactionId, String amount, LinearLayout progressArea, TextView progressText,
            PayCorpPaymentCompleteAsyncTask.PaymentStartStage paymentStartStage, boolean duplicateCardDisable) {
        super(activity, String.format(VALIDATE_URL_FORMAT, activity.getString(R.string.internal_app_id), transactionId),
                transactionId, amount, progressArea, progressText, paymentStartStage);
        paymentType = PaymentType.CREDIT_CALL;
        // The parent ANDs this with the server's card-on-file answer, so false hides the save
        // offer whatever the response says.
        this.duplicateCardDisable = duplicateCardDisable;
    }
}
