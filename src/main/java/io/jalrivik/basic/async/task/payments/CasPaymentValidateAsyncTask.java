/*
 * Checks on a worker thread whether a CAS-style payment went through, then settles its retry state
 * and the next screen on the main thread. doInBackground GETs the stored completion URL and turns
 * any exception into null. onPostExecute builds one retry item first, because both outcomes use
 * it. Success removes the item and clears the task before opening the receipt. Failure shows an
 * error, then stores the item and restarts at MainActivity on the first attempt, or just finishes
 * on a retry. Subclasses change only the PaymentType that keys the item.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentRetryItem;
import io.jalrivik.basic.util.PaymentStartStage;
import io.jalrivik.basic.util.PaymentType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Validates a CAS card payment with the server once the payment page has returned: a GET of the
 * completion URL, which answers the paid purchase. Paid, the payment's retry item goes and the
 * receipt opens. Otherwise the error is shown; on the first try the payment is kept as a retry
 * item under its completion URL and the main screen opens, which offers it again; a failed retry
 * leaves the item stored and closes the retry screen.
 */
public class CasPaymentValidateAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CasPaymentValidateAsyncTask";
    /**
     * Twelve-hour clock with an AM/PM marker: in an English locale 14:05 is written as 02:05 PM.
     */
    private static final String RETRY_DATE_FORMAT = "yyyy-MM-dd hh:mm a";

    private String amount;
    private String transactionId;
    private String paymentCompleteUrl;
    private Activity activity;
    private PaymentStartStage paymentStartStage;
    private PaymentType paymentType;

    public CasPaymentValidateAsyncTask(String amount, String transactionId, String paymentCompleteUrl, Activity activity, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
        // The public constructor fixes the type to CAS, so transaction t9 gets the retry key
        // "CAS_t9".
        this(amount, transactionId, paymentCompleteUrl, activity, paymentStartStage, PaymentType.CAS);
    }

    /**
     * For the gateways whose completion URL works the same way; paymentType names the retry item.
     */
    protected CasPaymentValidateAsyncTask(String amount, String transactionId, String paymentCompleteUrl, Activity activity,
            PaymentStartStage paymentStartStage, PaymentType paymentType) {
        this.amount = amount;
        this.transactionId = transactionId;
        this.paymentCompleteUrl = paymentCompleteUrl;
        this.activity = activity;
        this.paymentStartStage = paymentStartStage;
        this.paymentType = paymentType;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            response = new RestClient(activity).getObject(paymentCompleteUrl, CheckoutResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // One item per purchase: the type name followed by the transaction id.
        PaymentRetryItem retryItem = new PaymentRetryItem(paymentType.name() + "_" + transactionId, paymentCompleteUrl,
                new PaymentRetryItem.PaymentRetryAdditionalDetails(new SimpleDateFormat(RETRY_DATE_FORMAT).format(new Date()), transactionId, amount, null));
        if (response instanceof CheckoutResponse) {
            // Success clears any item that an earlier failure stored for this purchase.
            ContextHelper.removeItemToRetryPayments(activity, retryItem);
            Intent intent = new Intent(activity, CheckoutSuccessActivity.class);
            intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, transactionId);
            intent.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, amount);
            // As after a cash order: Back from the receipt can not return to the payment.
            activity.finishAffinity();
            activity.startActivity(intent);
            return;
        }
        if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), activity);
        } else {
            ContextHelper.displayConnErrorMsg(activity);
        }
        // On a retry the item is already stored, so it is not added again and only the retry
        // screen closes.
        if (paymentStartStage == PaymentStartStage.INITAIL) {
            ContextHelper.addItemToRetryPayments(activity, retryItem);
            // finishAffinity also closes the screens below this one in the task, so MainActivity
            // starts with nothing behind it.
            activity.finishAffinity();
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            activity.finish();
        }
    }
}
