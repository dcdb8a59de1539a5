/*
 * Builds two confirmation dialogs from inflated layouts and wires their buttons. The cancel paths
 * start a RemovePurchaseTransactionAsyncTask for the given transaction id and pass it the progress
 * views it reports through. Each method creates its dialog before wiring the buttons, because the
 * click listeners capture that dialog to dismiss it.
 */
package io.jalrivik.basic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;

/** Dialogs of the card gateway pages: SSL error, leaving before the payment ends. */
public class PaymentDialogHelper {

    /**
     * Both buttons stop the load, so the page is never loaded over a bad certificate; cancel also
     * removes the unpaid purchase and closes the page.
     */
    public void showErrorSSLDialog(final SslErrorHandler handler, final Activity activity, final TextView progressText, final String transactionId, final LinearLayout progressBar) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // With a null root, the layout's root parameters are not applied from a parent; the dialog
        // sizes the view.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        dialogBuilder.setView(dialogView);
        // Created first, so the final reference exists when the listeners below capture it.
        final AlertDialog errorViewDialog = dialogBuilder.create();

        Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the handler refuses the certificate, so proceed only closes the
                // dialog and leaves the page unloaded.
                handler.cancel();
                errorViewDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.cancel();
                errorViewDialog.dismiss();
                // The final flag is false here, where the leave dialog passes true.
                RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(activity, transactionId, progressBar, false, progressText);
                removePurchaseTransactionAsyncTask.execute("");
                // The activity finishes right after the removal task starts and does not wait for
                // its result.
                activity.finish();
            }
        });
        errorViewDialog.show();
    }

    /**
     * Asks before leaving the payment page: leaving hides the page and removes the unpaid purchase,
     * which then opens the main screen; staying only closes the dialog.
     */
    public void showVerificationDialogBox(final Activity activity, final WebView webView, final TextView progressText, final String transactionId, final LinearLayout progressBar) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog verificationDialog = dialogBuilder.create();

        Button confirmButton = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gateway page is hidden first so it cannot be used while the removal task
                // runs, and the progress bar and text take its place.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText(activity.getString(R.string.checkout_screen_cancel_purchase));
                verificationDialog.dismiss();
                // Passes true, unlike the SSL cancel path; the activity is not finished here.
                RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(activity, transactionId, progressBar, true, progressText);
                removePurchaseTransactionAsyncTask.execute("");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing only, so the payment page stays as it was.
                verificationDialog.dismiss();
            }
        });
        verificationDialog.show();
    }
}
