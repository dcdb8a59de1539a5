/*
 * Sends one cancel call for a purchase, reports failures and can navigate home. onPreExecute shows
 * the progress area when one is given. doInBackground posts with no body to the purchase's cancel
 * path and turns any exception into null. onPostExecute shows the server's message or the
 * connection error. Then, if startMainActivity is set, it closes this screen and opens
 * MainActivity whatever the outcome.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Removes an unpaid purchase from the server when its card payment is abandoned. The screen's
 * progress area, where it hands one, shows the purchase being cancelled; with startMainActivity
 * the screen then gives way to the main screen, whether or not the server removed it.
 */
public class RemovePurchaseTransactionAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RemovePurchaseTransactionAsyncTask";

    private Activity taskActivity;
    private String transactionId;
    private LinearLayout progressArea;
    private boolean startMainActivity;
    private TextView progressText;

    public RemovePurchaseTransactionAsyncTask(Activity activity, String transactionId, LinearLayout progressArea, boolean startMainActivity, TextView progressText) {
        this.taskActivity = activity;
        this.transactionId = transactionId;
        this.progressArea = progressArea;
        this.startMainActivity = startMainActivity;
        this.progressText = progressText;
    }

    @Override
    protected void onPreExecute() {
        // Only progressArea is checked, so a caller passing a progress area must pass progressText
        // too.
        if (progressArea != null) {
            progressText.setText(taskActivity.getString(R.string.checkout_screen_cancel_purchase));
            progressArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // For store 42 and transaction t9 this is "/business/42/purchases/t9/cancel".
            String url = String.format("/business/%s/purchases/%s/cancel", ContextHelper.getBusinessPreferredStore(taskActivity), transactionId);
            response = new RestClient(taskActivity).postObject(url, null, CheckoutResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // A CheckoutResponse is a successful cancel and shows no message.
        if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), taskActivity);
        } else if (response == null) {
            ContextHelper.displayConnErrorMsg(taskActivity);
        }
        if (startMainActivity) {
            // finish only schedules the screen to close, so it can still start MainActivity on the
            // next line.
            taskActivity.finish();
            taskActivity.startActivity(new Intent(taskActivity, MainActivity.class));
        }
    }
}
