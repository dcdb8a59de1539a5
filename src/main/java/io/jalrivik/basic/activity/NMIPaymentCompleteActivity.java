/*
 * Shows an NMI payment page in a WebView and hands the payment to NMIPaymentCompleteAsyncTask once
 * the page redirects to the app's own completion URL. onCreate reads the page URL, transaction id
 * and amount from the launching Intent and loads the page. CustomWebClient then watches each
 * navigation and swaps between the WebView and a progress area while pages load. The enableWebView
 * flag is shared between the redirect check and onPageFinished, so that after the handover a
 * finished page does not bring the WebView back. Back and Up both open a confirm dialog instead of
 * leaving.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;
import io.jalrivik.basic.async.task.payments.NMIPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;

import java.util.HashMap;
import java.util.Map;

/**
 * The log tag is 26 characters, longer than the 23-character limit that the LongLogTag lint check
 * reports.
 */
@SuppressLint("LongLogTag")
public class NMIPaymentCompleteActivity extends BaseAppCompactActivity {

    private WebView webView;
    /**
     * Holds this activity so the inner WebViewClient and the dialog listeners can use it for
     * context, resources and finish().
     */
    private Activity taskActivity;
    private LinearLayout progressBar;
    private TextView progressText;
    private static String LOG_ACTIVITY = "NMIPaymentCompleteActivity";
    private String transactionId;
    private String amount;
    /**
     * Starts true and is set false when the completion URL is handed to the async task; from then
     * on onPageFinished no longer reveals the WebView.
     */
    private boolean enableWebView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycorp_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() returns null when the Intent carries no extras, so this screen must be
        // started with the page URL, transaction id and amount, or the getString calls below
        // throw.
        Bundle extras = getIntent().getExtras();
        taskActivity = this;

        String url = extras.getString(ContextHelper.NMI_PAYMENT_WINDOW_URL);
        Log.d(LOG_ACTIVITY, url);
        transactionId = extras.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = extras.getString(ContextHelper.ORDER_AMOUNT_INTENT);
        webView = findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);
        webView.getSettings().setJavaScriptEnabled(true);
        // These headers are added to this first request for the payment page and ask it for
        // British English.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Accept-Language", "en-GB;q=0.8");
        webView.loadUrl(url, extraHeaders);

        webView.setWebViewClient(new CustomWebClient());
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must first confirm cancelling in the dialog.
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
            // The completion URL is rebuilt on every navigation from the API base,
            // nmi_complete_url_format, the preferred store and the transaction id. The check
            // compares prefixes only, so if the format yielded base/store/id, a redirect to
            // base/store/id?status=1 would still count as completion.
            String paymentCompleteUrl = String.format(Property.APITIZER_API_URL +
                            getResources().getString(R.string.nmi_complete_url_format),
                    ContextHelper.getBusinessPreferredStore(taskActivity), transactionId);


            // Any other URL, such as a card verification step, is left to the WebView, which
            // shows it once loaded.
            if (url.startsWith(paymentCompleteUrl)) {
                webView.setVisibility(View.GONE);
                progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));

                // The full redirect URL, including anything the payment page appended, goes to the
                // task along with the transaction id, the amount and the progress views it
                // updates.
                NMIPaymentCompleteAsyncTask nmiPaymentCompleteAsyncTask = new NMIPaymentCompleteAsyncTask(NMIPaymentCompleteActivity.this, url, transactionId,
                        amount,
                        progressBar, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.INITAIL);


                // Cleared before the task starts, so a page that finishes later cannot make the
                // WebView visible over the processing message.
                enableWebView = false;
                nmiPaymentCompleteAsyncTask.execute("");
                // Only the completion URL is kept from the WebView; the task takes over from here.
                return true;
            }


            // Returning false lets the WebView load the URL itself, which fires onPageStarted and
            // onPageFinished for it.
            return false;
        }


        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so a page without a valid certificate is
            // never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed subresource, such as an image, leaves the loaded page as it is.
            if (request.isForMainFrame()) {
                Toast.makeText(getApplicationContext(), taskActivity.getString(R.string.nmi_payemnet_on_error_message), Toast.LENGTH_SHORT).show();
                // The pending transaction is removed and the screen closes when the page fails.
                removeTransaction();
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page load the WebView performs, redirects included, hides the page and shows
            // the waiting message until onPageFinished runs.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_ACTIVITY, "onPageFinished");
            super.onPageFinished(view, url);
            // After the handover the progress area stays up, so the user keeps seeing the
            // processing message while the task runs.
            if (enableWebView) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Builds the cancel confirmation: confirming finishes this screen and opens MainActivity,
     * while the other button only closes the dialog.
     */
    private void showVerificationDialogBox() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NMIPaymentCompleteActivity.this);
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
     * without waiting for the task's result.
     */
    private void removeTransaction() {
        RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(taskActivity, transactionId, progressBar, false, progressText);
        removePurchaseTransactionAsyncTask.execute("");
        taskActivity.finish();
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
