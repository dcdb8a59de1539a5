/*
 * Two constructors feed one flow: the public one fills in PayCorp's values and delegates to the
 * protected one, which subclasses call directly with their own gateway segment, request object and
 * target screen. The init URL is built once, in the constructor. doInBackground posts the request
 * without a user token and returns whatever parsed object arrives, or null on an exception.
 * onPostExecute then branches on that object's runtime type on the UI thread.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.PayCorpPaymentInitializeRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PaymentInitResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts a PayCorp card payment for a purchase: asks the server for the gateway's payment page
 * and opens the payment screen on it, with the purchase's transaction id and amount. An
 * ErrorResponse shows its message and a failed call the connection error; the checkout stays.
 * The other gateways' init tasks extend this one with their gateway, request and screen.
 */
public class PayCorpPaymentInitializeAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "PayCorpPaymentInitializeAsyncTask";
    /**
     * Filled with business id, transaction id and gateway segment in that order, e.g. business B,
     * transaction 42 and gateway paycorp give /business/B/purchases/42/payments/paycorp/init.
     */
    private static final String INIT_URL_FORMAT = "/business/%s/purchases/%s/payments/%s/init";

    private Activity taskActivity;
    private String initUrl;
    /**
     * Typed as Object so each gateway can send its own request class; WorldPay passes null.
     */
    private Object paymentInitRequest;
    private Class<? extends Activity> paymentScreen;
    /**
     * The extra key under which the page URL reaches paymentScreen; each gateway passes its own
     * ContextHelper constant.
     */
    private String paymentWindowUrlKey;
    private String transactionId;
    private String amount;

    public PayCorpPaymentInitializeAsyncTask(Activity activity, PayCorpPaymentInitializeRequest payCorpPaymentInitializeRequest, String transactionId, String amount) {
        this(activity, activity.getString(R.string.internal_app_id), "paycorp", payCorpPaymentInitializeRequest, PayCorpPaymentCompleteActivity.class,
                ContextHelper.PAY_CORP_PAYMENT_WINDOW_URL, transactionId, amount);
    }

    /**
     * businessId is the id that the gateway's completion URL, which the screen watches for,
     * carries: the server returns from the page under the id the init was called with. The page
     * URL goes to the screen under paymentWindowUrlKey.
     */
    protected PayCorpPaymentInitializeAsyncTask(Activity activity, String businessId, String gateway, Object paymentInitRequest,
            Class<? extends Activity> paymentScreen, String paymentWindowUrlKey, String transactionId, String amount) {
        this.taskActivity = activity;
        this.initUrl = String.format(INIT_URL_FORMAT, businessId, transactionId, gateway);
        this.paymentInitRequest = paymentInitRequest;
        this.paymentScreen = paymentScreen;
        this.paymentWindowUrlKey = paymentWindowUrlKey;
        this.transactionId = transactionId;
        this.amount = amount;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // PaymentInitResponse is the type asked for; onPostExecute also checks for
            // ErrorResponse.
            response = new RestClient(taskActivity).postObject(initUrl, paymentInitRequest, PaymentInitResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // Only this branch continues the payment: the screen gets the page URL plus the
        // transaction id and amount.
        if (response instanceof PaymentInitResponse) {
            Intent intent = new Intent(taskActivity, paymentScreen);
            intent.putExtra(paymentWindowUrlKey, ((PaymentInitResponse) response).getPaymentPageUrl());
            intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, transactionId);
            intent.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, amount);
            // The current activity is not finished, so leaving the payment screen returns to it.
            taskActivity.startActivity(intent);
        } else if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), taskActivity);
        } else {
            // A null response means the post threw; nothing is stored or retried.
            ContextHelper.displayConnErrorMsg(taskActivity);
        }
    }
}
