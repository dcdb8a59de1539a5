/*
 * Posts the cancel request under the user's token on a background thread and passes the raw result
 * to the caller's callback on the UI thread, leaving all screen handling to the caller. The
 * business segment of the URL comes from the preferred store setting, not from the request.
 */
package io.jalrivik.basic.async.task.rewards;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Releases a reserved stamp card reward on the server and reports the answer to the callback:
 * the released reservation, an ErrorResponse, or null when the call failed.
 */
public class CancelReservedStampCardAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CancelReservedStampCardAsyncTask";

    private String userToken;
    private Activity taskActivity;
    private CancelReserveStampRequest cancelReserveStampRequest;
    private AsyncTaskCallBack asyncTaskCallBack;

    public CancelReservedStampCardAsyncTask(String userToken, Activity activity, CancelReserveStampRequest cancelReserveStampRequest, AsyncTaskCallBack asyncTaskCallBack) {
        this.userToken = userToken;
        this.taskActivity = activity;
        this.cancelReserveStampRequest = cancelReserveStampRequest;
        this.asyncTaskCallBack = asyncTaskCallBack;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // For preferred store S the path is /business/S/stampcards/reservations/cancel.
            String url = String.format("/business/%s/stampcards/reservations/cancel", ContextHelper.getBusinessPreferredStore(taskActivity));
            // The request class is also the response type, so a success arrives as a
            // CancelReserveStampRequest object.
            response = new RestClient(taskActivity).postObjectWithAuthorization(url, userToken, cancelReserveStampRequest, CancelReserveStampRequest.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the callback still runs, with null.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // The callback receives a plain Object and must check its type itself.
        asyncTaskCallBack.onTaskCompleted(response);
    }
}
