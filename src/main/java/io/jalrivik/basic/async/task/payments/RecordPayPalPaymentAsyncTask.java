/*
 * Posts the PayPal payment record in the background and hands the outcome back to the
 * CheckoutActivity that started it. That activity is both the source of the purchase's transaction
 * id and the receiver of the success call, so the task only works when started from that screen.
 */
package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.RecordPayPalPaymentRequest;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Records a PayPal payment made for the current purchase with the server. Once the server has it,
 * the checkout opens the receipt; an ErrorResponse shows its message.
 */
public class RecordPayPalPaymentAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RecordPayPalPaymentAsyncTask";

    private CheckoutActivity checkoutActivity;
    private RecordPayPalPaymentRequest recordPayPalPaymentRequest;

    /**
     * The activity is the checkout whose response holds the purchase that was paid.
     */
    public RecordPayPalPaymentAsyncTask(Activity activity, RecordPayPalPaymentRequest recordPayPalPaymentRequest) {
        // Any other kind of activity makes this cast throw ClassCastException at construction.
        this.checkoutActivity = (CheckoutActivity) activity;
        this.recordPayPalPaymentRequest = recordPayPalPaymentRequest;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // Built on the background thread from the preferred store and the checkout response,
            // e.g. store S and transaction 42 give /business/S/purchases/42/payments/paypal. If
            // getCheckoutResponse returns null, the exception is caught and the task reports a
            // connection error.
            String url = String.format("/business/%s/purchases/%s/payments/paypal", ContextHelper.getBusinessPreferredStore(checkoutActivity),
                    checkoutActivity.getCheckoutResponse().getTransactionId());
            response = new RestClient(checkoutActivity).postObject(url, recordPayPalPaymentRequest, CheckoutResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        if (response instanceof CheckoutResponse) {
            // Only the response's type signals success; its content is not read here.
            checkoutActivity.onCheckoutSuccess();
        } else if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), checkoutActivity);
        } else {
            // A null response means the post threw, and the checkout screen stays as it is.
            ContextHelper.displayConnErrorMsg(checkoutActivity);
        }
    }
}
