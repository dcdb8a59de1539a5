/*
 * onCreate reads the gateway URL, transaction id and amount from the intent extras, loads the URL
 * with JavaScript enabled and installs CustomWebClient. The client toggles a progress overlay as
 * pages start and finish. It checks each URL override against the completion prefix, and on a
 * match hands the full redirect URL to the completion task. A main-frame load error opens an error
 * dialog whose button removes the purchase transaction and closes the screen, and a certificate
 * error removes the transaction directly. Back and up ask for confirmation before going to
 * MainActivity.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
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
import io.jalrivik.basic.async.task.payments.JalrivikPgwPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;

/**
 * Shows the gateway payment page in a WebView and watches its redirects. When the page heads for
 * this transaction's jalrivik-pgw completion URL, the redirect is not loaded and
 * JalrivikPgwPaymentCompleteAsyncTask finishes the payment instead.
 */
public class JalrivikPgwPaymentCompleteActivity extends BaseAppCompactActivity {

    /**
     * This tag has 34 characters, above lint's 23-character limit, which is why
     * shouldOverrideUrlLoading carries the LongLogTag suppression.
     */
    private static String LOG_ACTIVITY = "JalrivikPgwPaymentCompleteActivity";

    /**
     * transactionId forms part of the completion URL prefix. Together with amount, it is passed to
     * the completion task and the removal task.
     */
    private String transactionId;
    private String amount;
    private WebView webView;
    private LinearLayout progressBar;
    private TextView progressText;
    /**
     * Set to this activity in onCreate, so the inner classes have a context for dialogs and can
     * finish the activity.
     */
    private Activity taskActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Expects the extras JALRIVIK_PGW_PAYMENT_WINDOW_URL, ORDER_TRX_ID_INTENT and
        // ORDER_AMOUNT_INTENT. getExtras() returns null for an intent with no extras, and the next
        // line then throws.
        Bundle bundle = getIntent().getExtras();
        taskActivity = this;

        // The gateway page to show comes from the JALRIVIK_PGW_PAYMENT_WINDOW_URL extra.
        String redirectUrl = bundle.getString(ContextHelper.JALRIVIK_PGW_PAYMENT_WINDOW_URL);

        transactionId = bundle.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = bundle.getString(ContextHelper.ORDER_AMOUNT_INTENT);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(redirectUrl);
        // From here on, every navigation passes through CustomWebClient, which is where the
        // completion redirect is caught.
        webView.setWebViewClient(new CustomWebClient());
    }

    /**
     * Back never leaves the screen directly; it opens the cancel confirmation dialog instead.
     */
    @Override
    public void onBackPressed() {
        showVerificationDialogBox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showVerificationDialogBox();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirm hides the page and leaves for MainActivity without removing the transaction. The
     * other button only closes the dialog.
     */
    private void showVerificationDialogBox() {
        AlertDialog.Builder cancelDialogBuilder = new AlertDialog.Builder(this);
        View alertDialogView = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_cancelation_dialog, null);
        cancelDialogBuilder.setView(alertDialogView);

        final AlertDialog verificationDialog = cancelDialogBuilder.create();
        verificationDialog.show();

        Button confirmButton = (Button) alertDialogView.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelButton = (Button) alertDialogView.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                progressText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                verificationDialog.dismiss();
                startMainActivity();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationDialog.dismiss();
            }
        });
        verificationDialog.show();
    }

    /**
     * execute returns at once, so finish runs while the removal task is still working with this
     * screen's progress views.
     */
    private void removeTransaction() {
        RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(taskActivity, transactionId, progressBar, false, progressText);
        removePurchaseTransactionAsyncTask.execute("");
        taskActivity.finish();
    }

    /**
     * Shows the WebView's error description in a collapsible details area. Its only button removes
     * the transaction and closes the screen; nothing is reloaded.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        LayoutInflater layoutInflater = taskActivity.getLayoutInflater();
        final View alertDialogView = layoutInflater.inflate(R.layout.activity_checkout_paycorp_error_dialog, null);
        dialogBuilder.setView(alertDialogView);
        final AlertDialog errorViewDialog = dialogBuilder.create();

        Button retryButton = (Button) alertDialogView.findViewById(R.id.retryBtn);

        final TextView viewMoreDetails = (TextView) alertDialogView.findViewById(R.id.viewMoreDetails);
        LinearLayout moreDetailsArea = (LinearLayout) alertDialogView.findViewById(R.id.moreDetailsArea);
        final ImageView arrow = (ImageView) alertDialogView.findViewById(R.id.arrowDown);
        final TextView moreDetailsValue = (TextView) alertDialogView.findViewById(R.id.moreDetailsValue);

        moreDetailsValue.setText(message);
        // Tapping the area toggles the details. translationY(0) is animated, and the visibility,
        // label and arrow change only when that animation ends: GONE becomes VISIBLE with the hide
        // label and up arrow, and a second tap turns it back.
        moreDetailsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreDetailsValue.getVisibility() == View.GONE) {
                    moreDetailsValue.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            moreDetailsValue.setVisibility(View.VISIBLE);
                            viewMoreDetails.setText(getString(R.string.checkout_payment_paycorp_payment_webview_failed_hide_details));
                            arrow.setImageDrawable(ContextCompat.getDrawable(taskActivity, R.drawable.arrow_up));

                        }
                    });
                } else {
                    moreDetailsValue.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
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

        // The dialog is dismissed before the activity finishes, so its window does not outlive the
        // screen.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorViewDialog.dismiss();
                removeTransaction();
                taskActivity.finish();
            }
        });
        errorViewDialog.show();
    }

    /**
     * Builds a dialog around a pending SslErrorHandler. Both buttons cancel the load, and only the
     * cancel button also removes the transaction and closes the screen.
     */
    private void showErrorSSLDialog(final SslErrorHandler sslErrorHandler) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
        LayoutInflater layoutInflater = taskActivity.getLayoutInflater();
        final View alertDialogView = layoutInflater.inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
        dialogBuilder.setView(alertDialogView);
        final AlertDialog errorViewDialog = dialogBuilder.create();

        Button proceedButton = (Button) alertDialogView.findViewById(R.id.proceedButton);
        Button cancelButton = (Button) alertDialogView.findViewById(R.id.cancelButton);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sslErrorHandler.cancel(); // never load the page over a bad certificate
                errorViewDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sslErrorHandler.cancel(); // cancel SSL certificate errors
                removeTransaction();
                errorViewDialog.dismiss();
            }
        });

        errorViewDialog.show();
    }

    /**
     * Finishes this screen before opening MainActivity, so back from MainActivity does not return
     * to the gateway page.
     */
    public void startMainActivity() {
        Intent mainIntent = new Intent(taskActivity, MainActivity.class);
        taskActivity.finish();
        taskActivity.startActivity(mainIntent);
    }

    private class CustomWebClient extends WebViewClient {

        @SuppressLint("LongLogTag")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_ACTIVITY, "Redirecting to Payment Complete Request");
            boolean isProcessed = false;
            // Example: with internal_app_id "A1" and transactionId "T9", the prefix is the API
            // base followed by /business/A1/purchases/T9/payments/jalrivik-pgw/complete. A
            // redirect to that path with any query string matches, while one naming another
            // business or purchase does not.
            String urlPattern = Property.APITIZER_API_URL + "/business/%s/purchases/%s/payments/jalrivik-pgw/complete";
            String paymentCompletionRequestUrlStr = String.format(urlPattern,
                    taskActivity.getString(R.string.internal_app_id), transactionId);

            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            if (url.startsWith(paymentCompletionRequestUrlStr)) {
                isProcessed = true;
                progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                // The whole redirect URL, query string included, goes to the task, along with the
                // transaction id, amount, progress views and the INITAIL start stage.
                JalrivikPgwPaymentCompleteAsyncTask jalrivikPgwPaymentCompleteAsyncTask = new JalrivikPgwPaymentCompleteAsyncTask(taskActivity,
                        transactionId, amount, progressBar, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.INITAIL, url);
                jalrivikPgwPaymentCompleteAsyncTask.execute("");
            }

            return isProcessed;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default WebViewClient behaviour cancels the load; removeTransaction then drops
            // the purchase and closes the screen.
            super.onReceivedSslError(view, handler, error);
            removeTransaction();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // WebResourceError.getDescription needs API 23. This callback also fires for failed
            // subresources such as images; only the page itself failing opens the error dialog.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && request.isForMainFrame()) {
                String errorDescription = error.getDescription().toString();
                showErrorDialog(errorDescription);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, redirects included, hides the page behind the waiting text until
            // onPageFinished shows it again.
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the page again. A completion redirect caught in shouldOverrideUrlLoading is
            // never loaded, so the processing overlay set there stays in place.
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

    }
}
