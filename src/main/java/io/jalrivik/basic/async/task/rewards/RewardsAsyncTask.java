/*
 * Does one authorized GET of the store's stamp cards and forwards the untyped result to the
 * callback. Unlike the cancel task, the caller supplies the store id.
 */
package io.jalrivik.basic.async.task.rewards;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.RewardsResponse;

/**
 * Fetches the consumer's rewards at a store and reports the answer to the callback: a
 * RewardsResponse, an ErrorResponse, or null when the server could not be reached.
 */
public class RewardsAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RewardsAsyncTask";

    private Activity taskActivity;
    private String storeId;
    private String userToken;
    private AsyncTaskCallBack asyncTaskCallBack;

    public RewardsAsyncTask(Activity activity, String storeId, String userToken, AsyncTaskCallBack asyncTaskCallBack) {
        this.taskActivity = activity;
        this.storeId = storeId;
        this.userToken = userToken;
        this.asyncTaskCallBack = asyncTaskCallBack;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object rewardsResponse = null;
        try {
            // For store S the path is /business/S/stampcards.
            String url = String.format("/business/%s/stampcards", storeId);
            rewardsResponse = new RestClient(taskActivity).getObjectWithAuthorization(url, userToken, RewardsResponse.class);
        } catch (Exception e) {
            // An exception leaves the result null; unlike the other tasks, a successful response
            // is not logged.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return rewardsResponse;
    }

    @Override
    protected void onPostExecute(Object response) {
        // Runs on the UI thread, so the callback may update views directly.
        asyncTaskCallBack.onTaskCompleted(response);
    }
}
