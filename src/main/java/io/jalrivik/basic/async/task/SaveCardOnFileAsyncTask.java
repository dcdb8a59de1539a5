/*
 * Posts the save request on a worker thread and updates the save card dialog on the main thread.
 * The call goes to the purchase's cardonfile path with the stored user token, and a thrown
 * exception becomes null. onPostExecute hides the progress bar on every outcome. On a
 * PaymentCompleteResponse it dismisses the dialog; otherwise it swaps the dialog's offer and
 * button row for the error view and its single button row.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.SaveCardOnFIleRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PaymentCompleteResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Asks the server to keep the card of a completed purchase on file for the signed-in consumer,
 * driving the save card dialog: once saved the dialog closes with a note; a refusal or a failed
 * call replaces the offer with its message and the buttons with OK.
 */
public class SaveCardOnFileAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "SaveCardOnFileAsyncTask";

    private Activity taskActivity;
    private ProgressBar progressBar;
    private AlertDialog dialogBox;
    private SaveCardOnFIleRequest saveCardOnFIleRequest;
    private String transactionId;
    private LinearLayout errorView;
    private LinearLayout contentView;
    private TextView errorMessage;
    private LinearLayout successBtnView;
    private LinearLayout normalBtnView;

    public SaveCardOnFileAsyncTask(Activity activity, ProgressBar progressBar, AlertDialog dialogBox, SaveCardOnFIleRequest saveCardOnFIleRequest,
            String transactionId, LinearLayout errorView, LinearLayout contentView, TextView errorMessage,
            LinearLayout successBtnView, LinearLayout normalBtnView) {
        this.taskActivity = activity;
        this.progressBar = progressBar;
        this.dialogBox = dialogBox;
        this.saveCardOnFIleRequest = saveCardOnFIleRequest;
        this.transactionId = transactionId;
        this.errorView = errorView;
        this.contentView = contentView;
        this.errorMessage = errorMessage;
        this.successBtnView = successBtnView;
        this.normalBtnView = normalBtnView;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // With store 42 and transaction t9 this is "/business/42/purchases/t9/cardonfile".
            String url = String.format("/business/%s/purchases/%s/cardonfile", ContextHelper.getBusinessPreferredStore(taskActivity), transactionId);
            // Unlike the other calls in these tasks, this one is sent with the signed-in
            // consumer's token.
            response = new RestClient(taskActivity).postObjectWithAuthorization(url, ContextHelper.getUserToken(taskActivity), saveCardOnFIleRequest,
                    PaymentCompleteResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        progressBar.setVisibility(View.GONE);
        if (response instanceof PaymentCompleteResponse) {
            dialogBox.dismiss();
            ContextHelper.displayToast(taskActivity.getString(R.string.card_on_file_saved), taskActivity);
            // Returning here leaves the dialog's layout untouched on success.
            return;
        }
        // An ErrorResponse shows the server's message; null or any other result shows the
        // connection error text.
        errorMessage.setText(response instanceof ErrorResponse ? ((ErrorResponse) response).getMessage() : taskActivity.getString(R.string.connection_error));
        // The content and normal buttons are hidden and the error view and success buttons shown,
        // so only one of the two layouts is visible.
        contentView.setVisibility(View.GONE);
        normalBtnView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        successBtnView.setVisibility(View.VISIBLE);
    }
}
