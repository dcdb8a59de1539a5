/*
 * Runs one authorized GET on a background thread, then on the UI thread chooses between the
 * receipt and the retry path. doInBackground only returns the parsed response or null, so every
 * screen change and stored-state change happens in onPostExecute. The retry list is the shared
 * state: each run removes the entry keyed <paymentType>_<transactionId> and adds a fresh one only
 * on failure. Subclasses must therefore set paymentType, reqId and duplicateCardDisable in their
 * constructors, before execute is called.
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
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentRetryItem;
import io.jalrivik.basic.util.PaymentType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Completes a PayCorp card payment with the server once the payment page has returned, by calling
 * the completion URL the page went to. On success the receipt opens, told whether the card can be
 * saved, and the payment's retry item goes. On a failure the payment is kept as a
 * PaymentRetryItem (replacing the one it was retried from); after the first try the main screen
 * opens, which offers the incomplete payment, and a retry only closes its screen. The other
 * gateways' completion tasks extend this one with their completion URL and payment type.
 */
public class PayCorpPaymentCompleteAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "PayCorpPaymentCompleteAsyncTask";
    /**
     * hh is the 12-hour clock and a the AM/PM marker, so 15:05 is written as 03:05 PM after the
     * date; the value is only the retry item's display time.
     */
    private static final String RETRY_DATE_FORMAT = "yyyy-MM-dd hh:mm a";

    /**
     * Where a gateway completion was started: right after the payment page (INITAIL), from the
     * incomplete payments screen (PAYMENT_RETRY), or by the user retrying a WorldPay payment
     * (USER_RETRY). Used by the completion tasks of every gateway except CAS and IPG.
     */
    public enum PaymentStartStage {
        INITAIL, PAYMENT_RETRY, USER_RETRY
    }

    /**
     * The screen the task reports to; onPostExecute finishes or replaces it, so it must still be
     * alive when the call returns.
     */
    private Activity taskActivity;
    private String paymentCompleteUrl;
    private String transactionId;
    /**
     * Passed unchanged to the receipt and the retry item; never parsed.
     */
    private String amount;
    private PaymentStartStage paymentStartStage;
    /** The retry item's payment type starts with this name. */
    protected PaymentType paymentType = PaymentType.PAY_CORP;
    /** The gateway's request id, kept with the retry item where the gateway has one. */
    protected String reqId;
    /** Cleared where the screen rules out the save card offer, whatever the server answers. */
    protected boolean duplicateCardDisable = true;

    public PayCorpPaymentCompleteAsyncTask(Activity activity, String paymentCompleteUrl, String transactionId, String amount, LinearLayout progressArea,
            TextView progressText, PaymentStartStage paymentStartStage) {
        this.taskActivity = activity;
        this.paymentCompleteUrl = paymentCompleteUrl;
        this.transactionId = transactionId;
        this.amount = amount;
        this.paymentStartStage = paymentStartStage;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // The stored user token authorizes the GET; onPostExecute handles a
            // PaymentCompleteResponse, an ErrorResponse, or anything else as a connection failure.
            response = new RestClient(taskActivity).getObjectWithAuthorization(paymentCompleteUrl, ContextHelper.getUserToken(taskActivity), PaymentCompleteResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // Built with a fresh timestamp on every run; the key is the payment type name, an
        // underscore and the transaction id, e.g. PAY_CORP_1234 for transaction 1234.
        PaymentRetryItem paymentRetryItem = new PaymentRetryItem(paymentType.name() + "_" + transactionId, paymentCompleteUrl,
                new PaymentRetryItem.PaymentRetryAdditionalDetails(new SimpleDateFormat(RETRY_DATE_FORMAT).format(new Date()), transactionId, amount, reqId));
        // Removed on every outcome: success leaves no retry entry, while failure re-adds the item
        // below with the new timestamp instead of keeping the old one.
        ContextHelper.removeItemToRetryPayments(taskActivity, paymentRetryItem);
        if (response instanceof PaymentCompleteResponse) {
            PaymentCompleteResponse paymentCompleteResponse = (PaymentCompleteResponse) response;
            Intent intent = new Intent(taskActivity, CheckoutSuccessActivity.class);
            intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, transactionId);
            intent.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, amount);
            // Whether the receipt runs the save card flow at all comes straight from the server's
            // answer.
            intent.putExtra(ContextHelper.SAVE_CARD_ONFILE_FLOW_ENALED, paymentCompleteResponse.isCardOnFileEnabled());
            // The receipt offers to save the card only while this extra is true.
            intent.putExtra(ContextHelper.SAVE_CARD_ON_FILE_DUPLICATE, duplicateCardDisable && !paymentCompleteResponse.isCardOnFile());
            // finishAffinity clears this task's back stack first, so back from the receipt cannot
            // return to the payment or checkout screens; the receipt is then started from the
            // finishing activity.
            taskActivity.finishAffinity();
            taskActivity.startActivity(intent);
            return;
        }
        // Every non-success outcome stores the item, including a null response from a thrown
        // exception.
        ContextHelper.addItemToRetryPayments(taskActivity, paymentRetryItem);
        if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), taskActivity);
        } else {
            ContextHelper.displayConnErrorMsg(taskActivity);
        }
        // Only the first try goes to MainActivity; PAYMENT_RETRY and USER_RETRY just finish,
        // returning to the screen that launched them.
        if (paymentStartStage == PaymentStartStage.INITAIL) {
            taskActivity.startActivity(new Intent(taskActivity, MainActivity.class));
        }
        // Finished in every failure case, so the payment or progress screen does not stay open.
        taskActivity.finish();
    }
}
