package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.jalrivik.basic.rest.request.SaveCardOnFIleRequest;

/**
 * Asks the server to keep the card of a completed purchase on file, driving the save card dialog.
 */
public class SaveCardOnFileAsyncTask extends AsyncTask<String, Activity, Object> {

    public SaveCardOnFileAsyncTask(Activity activity, ProgressBar progressBar, AlertDialog dialogBox, SaveCardOnFIleRequest saveCardOnFIleRequest,
            String transactionId, LinearLayout errorView, LinearLayout contentView, TextView errorMessage,
            LinearLayout successBtnView, LinearLayout normalBtnView) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
