package io.jalrivik.basic.async.task.rewards;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.async.task.AsyncTaskCallBack;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;

/**
 * Releases a reserved stamp card reward on the server and reports the answer to the callback.
 */
public class CancelReservedStampCardAsyncTask extends AsyncTask<String, Activity, Object> {

    public CancelReservedStampCardAsyncTask(String userToken, Activity activity, CancelReserveStampRequest cancelReserveStampRequest, AsyncTaskCallBack asyncTaskCallBack) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
