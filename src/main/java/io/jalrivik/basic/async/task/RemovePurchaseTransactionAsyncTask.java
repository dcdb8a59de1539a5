package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Removes an unpaid purchase from the server when its card payment is abandoned.
 */
public class RemovePurchaseTransactionAsyncTask extends AsyncTask<String, Activity, Object> {

    public RemovePurchaseTransactionAsyncTask(Activity activity, String transactionId, LinearLayout progressArea, boolean startMainActivity, TextView progressText) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
