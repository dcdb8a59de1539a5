package io.jalrivik.basic.async.task.rewards;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.async.task.AsyncTaskCallBack;

/**
 * Fetches the consumer's rewards at a store and reports the answer to the callback.
 */
public class RewardsAsyncTask extends AsyncTask<String, Activity, Object> {

    public RewardsAsyncTask(Activity activity, String storeId, String userToken, AsyncTaskCallBack asyncTaskCallBack) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
