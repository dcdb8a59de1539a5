/*
 * Shows a PayCorp payment page in a WebView and passes control to PayCorpPaymentCompleteAsyncTask
 * when the page redirects to a completion URL built from the API base, the app id and the
 * transaction id. onCreate reads the page URL, transaction id and amount from the Intent and loads
 * the page. CustomWebClient switches between the WebView and a progress area as pages start and
 * finish. Main-frame load errors and certificate errors each raise a dialog, and both dialogs can
 * remove the pending transaction through removeTransaction, which also closes the screen. Back and
 * Up open a confirm dialog that, when confirmed, returns to MainActivity.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;

public class PayCorpPaymentCompleteActivity extends BaseAppCompactActivity {

    private WebView webView;
    /**
     * Holds this activity so the inner WebViewClient and the dialog listeners can use it for
     * context, inflation and finish().
     */
    private Activity taskActivity;
    private LinearLayout progressBar;
    private TextView progressText;
    private static String LOG_ACTIVITY = "PayCorpPaymentCompleteActivity";
    private String transactionId;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() returns null when the Intent carries no extras, so the launcher must supply
        // the page URL, transaction id and amount, or the getString calls below throw.
        Bundle extras = getIntent().getExtras();
        taskActivity = this;
        String url = extras.getString(ContextHelper.PAY_CORP_PAYMENT_WINDOW_URL);
        transactionId = extras.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = extras.getString(ContextHelper.ORDER_AMOUNT_INTENT);
        webView = findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new CustomWebClient());
    }


    @Override
    public void onBackPressed() {
        // Back is routed to the cancel confirmation instead of leaving the payment page.
        showVerificationDialogBox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showVerificationDialogBox();
        }
        return super.onOptionsItemSelected(item);
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_ACTIVITY, "Redirecting to Payment Complete Request");
            // Rebuilt on every navigation from the API base plus paycorp_complete_url_format,
            // filled with the internal app id and the transaction id. A redirect whose URL begins
            // with this string counts as completion, for example the same URL with a query
            // appended.
            String paymentCompleteUrl = String.format(Property.APITIZER_API_URL +
                            getResources().getString(R.string.paycorp_complete_url_format),
                    taskActivity.getString(R.string.internal_app_id), transactionId);
            // Each intercepted navigation first reveals the WebView; only the completion branch
            // below hides it again behind the processing message.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (url.startsWith(paymentCompleteUrl)) {
                progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // The task receives the whole redirect URL as the page sent it, together with the
                // transaction id, the amount and the progress views it updates.
                PayCorpPaymentCompleteAsyncTask payCorpPaymentCompleteAsyncTask = new PayCorpPaymentCompleteAsyncTask(PayCorpPaymentCompleteActivity.this, url, transactionId,
                        amount,
                        progressBar, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.INITAIL);
                payCorpPaymentCompleteAsyncTask.execute("");
            } else {
                // Returning false lets the WebView load any other URL itself, so onPageStarted and
                // onPageFinished run for it.
                return false;
            }

            // Returning true cancels the navigation to the completion URL, so the WebView stays
            // hidden and the progress area stays up while the task runs.
            return true;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits on the handler until the user presses a button in the dialog.
            showErrorSSLDialog(handler);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // error.getDescription() needs API 23, so on older devices no error dialog is shown
            // and the page stays as it is; so does it when only a subresource of the page fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {

                String errorResponse = error.getDescription().toString();
                showErrorDialog(errorResponse);

            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start hides the page and shows the waiting message until onPageFinished
            // runs.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page reveals the WebView and hides the progress area, without checking
            // whether a handover is in progress.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);


        }
    }

    private void showVerificationDialogBox() {
        // Builds the cancel confirmation: confirming finishes this screen and opens MainActivity,
        // while the other button only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PayCorpPaymentCompleteActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        dialogBuilder.setView(dialogView);
        AlertDialog verificationDialog = dialogBuilder.create();
        verificationDialog.show();

        Button confirmButton = (Button) dialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.setVisibility(View.GONE);
                progressText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                verificationDialog.dismiss();
                startMainActivity();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationDialog.dismiss();
            }
        });
        verificationDialog.show();
    }

    /**
     * Starts removing the pending transaction in the background and finishes the activity at once,
     * without waiting for the task.
     */
    private void removeTransaction() {
        RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(taskActivity, transactionId, progressBar, false, progressText);
        removePurchaseTransactionAsyncTask.execute("");
        taskActivity.finish();
    }

    /**
     * Shows the load error with its description folded behind a details toggle; the dialog's only
     * button removes the pending transaction and closes the screen.
     */
    private void showErrorDialog(String errorResponse) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_error_dialog, null);
        dialogBuilder.setView(dialogView);
        AlertDialog errorViewDialog = dialogBuilder.create();
        Button getBackToCheckoutBtn = (Button) dialogView.findViewById(R.id.retryBtn);
        TextView viewMoreDetails = (TextView) dialogView.findViewById(R.id.viewMoreDetails);
        LinearLayout moreDetailsArea = (LinearLayout) dialogView.findViewById(R.id.moreDetailsArea);
        ImageView arrow = (ImageView) dialogView.findViewById(R.id.arrowDown);
        TextView moreDetailsValue = (TextView) dialogView.findViewById(R.id.moreDetailsValue);
        moreDetailsValue.setText(errorResponse);

        moreDetailsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animating translationY to 0 leaves the view at rest; it serves to run the
                // listener, which at the end shows the description, switches the label to hide
                // details and swaps in the up arrow.
                if (moreDetailsValue.getVisibility() == View.GONE) {
                    moreDetailsValue.animate()
                            .translationY(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    moreDetailsValue.setVisibility(View.VISIBLE);
                                    viewMoreDetails.setText(getString(R.string.checkout_payment_paycorp_payment_webview_failed_hide_details));
                                    arrow.setImageDrawable(ContextCompat.getDrawable(taskActivity, R.drawable.arrow_up));
                                }
                            });
                } else {
                    // Hiding works the same way and restores the view-details label and the down
                    // arrow.
                    moreDetailsValue.animate()
                            .translationY(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    moreDetailsValue.setVisibility(View.GONE);
                                    viewMoreDetails.setText(getString(R.string.checkout_payment_paycorp_payment_webview_failed_view_details));
                                    arrow.setImageDrawable(ContextCompat.getDrawable(taskActivity, R.drawable.arrow_down));
                                }
                            });

                }
            }
        });
        getBackToCheckoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so its window does not outlive the activity that
                // removeTransaction finishes.
                errorViewDialog.dismiss();
                removeTransaction();
                taskActivity.finish();
            }
        });
        errorViewDialog.show();
    }

    /**
     * Asks the user how to handle a certificate error; the WebView holds the load until one of the
     * two buttons calls the handler.
     */
    private void showErrorSSLDialog(final SslErrorHandler handler) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        dialogBuilder.setView(dialogView);
        AlertDialog errorViewDialog = dialogBuilder.create();
        Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.cancel();
                errorViewDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling also drops the pending transaction and closes the screen through
                // removeTransaction.
                handler.cancel();
                removeTransaction();
                errorViewDialog.dismiss();
            }
        });
        errorViewDialog.show();
    }

    /**
     * Closes this screen and opens MainActivity; the confirm button of the cancel dialog calls it.
     */
    public void startMainActivity() {
        Intent nextActivity = new Intent(taskActivity, MainActivity.class);
        taskActivity.finish();
        taskActivity.startActivity(nextActivity);
    }
}
