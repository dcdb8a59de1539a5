package io.jalrivik.basic.async.task.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.activity.CasPaymentCompleteActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.CasPaymentInitResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Starts a CAS card payment for a purchase and opens the payment page: the server answers the
 * CAS page's address, which CasPaymentCompleteActivity shows with the purchase's id and amount.
 */
public class CasPaymentInitAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CasPaymentInitAsyncTask";

    private Activity activity;
    private String transactionId;
    private String amount;

    public CasPaymentInitAsyncTask(Activity activity, String transactionId, String amount) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.amount = amount;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            String url = String.format("/business/%s/purchases/%s/payments/tap/init", ContextHelper.getBusinessPreferredStore(activity), transactionId);
            response = new RestClient(activity).postObject(url, null, CasPaymentInitResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        if (response instanceof CasPaymentInitResponse) {
            Intent intent = new Intent(activity, CasPaymentCompleteActivity.class);
            intent.putExtra(ContextHelper.CAS_PAYMENT_WINDOW_URL, ((CasPaymentInitResponse) response).getPaymentPageUrl());
            intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, transactionId);
            intent.putExtra(ContextHelper.ORDER_AMOUNT_INTENT, amount);
            activity.startActivity(intent);
        } else if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), activity);
        } else {
            ContextHelper.displayConnErrorMsg(activity);
        }
    }
}
