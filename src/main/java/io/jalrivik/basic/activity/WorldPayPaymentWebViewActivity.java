/*
 * Hosts a WorldPay card payment page in a WebView and watches its navigation until the page
 * redirects to this app's own validate URL. onCreate reads the redirect URL, transaction id and
 * amount from the intent extras and loads the page with a bearer token header. CustomWebClient
 * shows a progress overlay during each page load and reveals the page once it finishes. On the
 * validate URL it stops the navigation and starts WorldPayCompleteAsyncTask. Back and Up both open
 * a cancel dialog, whose confirm button runs RemovePurchaseTransactionAsyncTask for the same
 * transaction.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.WorldPayCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WorldPayPaymentWebViewActivity extends BaseAppCompactActivity {

    private static String LOG_ACTIVITY = WorldPayPaymentWebViewActivity.class.getName();

    /**
     * Path the payment page redirects to when it is done, filled with the internal app id and the
     * transaction id; for app id "abc" and transaction "42" it gives
     * "/business/abc/purchases/42/payments/creditcall/validate".
     */
    private static String COMPLETE_URL_FORMAT = "/business/%s/purchases/%s/payments/creditcall/validate";

    /**
     * Instance variables
     */
    private WebView webView;
    private LinearLayout progressBar;
    /**
     * Read once in onCreate and used both to build the completion path and to cancel or complete
     * the purchase.
     */
    private String transactionId;
    private String amount;
    private TextView progressText;
    private Activity taskActivity;
    /**
     * Passed unchanged to WorldPayCompleteAsyncTask; it is true when the intent has no
     * SAVE_CARD_ON_FILE_DUPLICATE extra.
     */
    private boolean duplicateCardDisable;


    /**
     * Assumes the intent carries extras; a missing bundle would fail on the first getString call.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_pay_activity);

        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        String redirectUrl = bundle.getString(ContextHelper.WORLD_PAY_PAYMENT_WINDOW_URL);
        transactionId = bundle.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = bundle.getString(ContextHelper.ORDER_AMOUNT_INTENT);

        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        webView = (WebView) findViewById(R.id.webview);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);
        duplicateCardDisable = getIntent().getBooleanExtra(ContextHelper.SAVE_CARD_ON_FILE_DUPLICATE, true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        taskActivity = this;
        // Starts with the overlay visible and the WebView hidden, so nothing shows until the first
        // page finishes loading.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The token header goes with this first load request only; the headers map is not kept
        // anywhere else.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + ContextHelper.getUserToken(this));

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return super.onConsoleMessage(cm);
            }
        });
        webView.loadUrl(redirectUrl, headers);
        webView.setWebViewClient(new CustomWebClient());
    }

    @Override
    public void onBackPressed() {
        // No plain back navigation in the payment flow; ask to cancel instead
        showVerificationDialogBox();
    }

    /**
     * Up shows the cancel dialog, but the event is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            showVerificationDialogBox();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Confirming hides the page and removes the purchase transaction on the server side;
     * dismissing leaves the payment page as it was.
     */
    private void showVerificationDialogBox() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View verificationScreenDialog = getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_cancelation_dialog,null);
        dialogBuilder.setView(verificationScreenDialog);

        final AlertDialog verificationDialog = dialogBuilder.create();
        verificationDialog.show();

        Button confirmButton = (Button) verificationScreenDialog.findViewById(R.id.payCorpPaymentCancelVerification);
        Button cancelButton = (Button) verificationScreenDialog.findViewById(R.id.cancelPayCorpPaymentCancelFlow);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                progressText.setText(getResources().getString(R.string.checkout_screen_cancel_purchase));
                verificationDialog.dismiss();
                // The task gets the overlay and text views so it can report progress while the
                // transaction is removed.
                RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(WorldPayPaymentWebViewActivity.this, transactionId,
                        progressBar, true, progressText);
                removePurchaseTransactionAsyncTask.execute("");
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
     * Drives the visibility of the page and the overlay from navigation events and catches the
     * redirect to the completion URL.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String completeUrlPath = String.format(COMPLETE_URL_FORMAT, getString(R.string.internal_app_id), transactionId);

            try {
                String urlPath = new URL(url).getPath();
                if (urlPath.equals(completeUrlPath)) {
                    progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    worldPayCompleteRequest();

                    // Returning true keeps the WebView from loading the validate URL itself; the
                    // app sends the completion request instead.
                    return true;
                }
            } catch (MalformedURLException e) {

            }

            // Any other URL, or one that cannot be parsed, loads in the WebView as usual.
            return false;
        }


        /**
         * Runs after each page, so the page is shown again after every load that onPageStarted
         * hid.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }


        /**
         * Both branches hide the page and show the overlay; only the text differs, a processing
         * message for the completion URL and a waiting message otherwise.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String completeUrlPath = String.format(COMPLETE_URL_FORMAT, getString(R.string.internal_app_id), transactionId);

            try {
                String urlPath = new URL(url).getPath();
                if (urlPath.equals(completeUrlPath)) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
                }
            } catch (MalformedURLException e) {
            }
        }

        /**
         * Load errors are only logged; the overlay and page visibility are left to onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(LOG_ACTIVITY, "On ERROR URL " + view.getUrl());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            showErrorSSLDialog(handler);
        }

        /**
         * Uses taskActivity as the dialog context and inflater; the handler is settled from the
         * button listeners, not here.
         */
        private void showErrorSSLDialog(final SslErrorHandler handler) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(taskActivity);
            View dialogView = taskActivity.getLayoutInflater().inflate(R.layout.activity_checkout_paycorp_ssl_error_dialog, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog errorDialog = dialogBuilder.create();

            Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
            Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.cancel();
                    errorDialog.dismiss();

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.cancel();
                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        /**
         * Starts the completion task at the INITAIL stage with the transaction, amount and the
         * duplicate-card flag; the overlay has already been shown by shouldOverrideUrlLoading.
         */
        private void worldPayCompleteRequest() {
            Log.d(LOG_ACTIVITY, "Sending WorldPay Complete Request ");

            WorldPayCompleteAsyncTask worldPayCompleteAsyncTask = new WorldPayCompleteAsyncTask(WorldPayPaymentWebViewActivity.this, transactionId,
                    amount, progressBar, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.INITAIL, duplicateCardDisable);
            worldPayCompleteAsyncTask.execute("");
        }

    }
}
