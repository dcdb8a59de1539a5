/*
 * Hosts a card payment page in a WebView and turns the page's result into a completion request.
 * onCreate takes the page URL, transaction id and amount from the intent extras, loads the page,
 * registers a JavaScript bridge named INTERFACE and installs CustomWebClient. After each page load
 * the client hands the HTML of divManualCreditSaleResponse to MyJavaScriptInterface, which parses
 * it with Gson and passes its unique identifier to aprivaCompleteRequest to start
 * AprivaPaymentCompleteAsyncTask. Main-frame load errors and certificate errors remove the
 * purchase transaction and close the screen, while back and up ask for confirmation before going
 * to MainActivity.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;
import io.jalrivik.basic.async.task.payments.AprivaPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.rest.response.AprivaTransactionResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Lint's long log tag check is suppressed because LOG_ACTIVITY has 28 characters, and lint flags
 * tags over 23.
 */
@SuppressLint("LongLogTag")
public class AprivaPaymentWebViewActivity extends BaseAppCompactActivity {
    private static String LOG_ACTIVITY = "AprivaPaymentWebViewActivity";
    private WebView webView;
    private TextView progressText;
    private LinearLayout progressBar;
    /**
     * Filled from the intent extras in onCreate and handed to both the completion task and the
     * removal task.
     */
    private String transactionId;
    private String amount;
    /**
     * Set to this activity in onCreate, so the inner listener and client classes have a context to
     * build dialogs with and an activity to finish.
     */
    private Activity taskActivity;
    private String businessId;

    /**
     * Called from processContent, which runs on the WebView's JavaScript thread rather than the UI
     * thread. The view changes and the execute call are therefore posted with runOnUiThread, and
     * AsyncTask.execute has to be called on the UI thread.
     */
    private void aprivaCompleteRequest(final String uniqueIdentifier) {
        Log.d(LOG_ACTIVITY, "Sending Apriva Complete Request " + uniqueIdentifier);

        // The task gets the progress views to report into, the page's unique identifier and
        // INITAIL as its PaymentStartStage.
        final AprivaPaymentCompleteAsyncTask aprivaPaymentCompleteAsyncTask = new AprivaPaymentCompleteAsyncTask(this, transactionId, amount, progressBar, uniqueIdentifier, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.INITAIL);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The constructor carries all of the task's inputs; one empty string is passed as
                // the execute argument.
                aprivaPaymentCompleteAsyncTask.execute("");
            }
        });
    }

    /**
     * JavaScript must be enabled for the onPageFinished script and the INTERFACE bridge to run;
     * the annotation silences lint's warning about turning it on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apriva_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() returns null for an intent without extras, and the getString calls below
        // would then throw. The page URL, transaction id and amount are all read from this bundle.
        Bundle bundle = getIntent().getExtras();
        taskActivity = this;

        String redirectUrl = bundle.getString(ContextHelper.PAY_CORP_PAYMENT_WINDOW_URL);

        transactionId = bundle.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = bundle.getString(ContextHelper.ORDER_AMOUNT_INTENT);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);
        businessId = ContextHelper.getBusinessPreferredStore(taskActivity);

        // The progress overlay covers the WebView until CustomWebClient's onPageFinished swaps the
        // two.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressText.setText(taskActivity.getResources().getString(R.string.checkout_screen_checkout_waiting));

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Uses hardware layers from KitKat on and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        // LOAD_NO_CACHE makes each load of the payment page go to the network instead of using a
        // cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setAcceptThirdPartyCookies only exists from Lollipop on; it lets third-party content in
        // the page set and read cookies inside this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.loadUrl(redirectUrl);
        // The bridge name INTERFACE must match window.INTERFACE in the script that onPageFinished
        // runs.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "INTERFACE");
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
     * Confirm hides the page and goes to MainActivity without calling removeTransaction. Cancel
     * only closes the dialog and leaves the payment page as it was.
     */
    private void showVerificationDialogBox() {
        AlertDialog.Builder cancelDialogBuilder = new AlertDialog.Builder(AprivaPaymentWebViewActivity.this);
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
     * execute returns at once, so the activity finishes while the removal task is still running
     * with this screen's progress views.
     */
    private void removeTransaction() {
        RemovePurchaseTransactionAsyncTask removePurchaseTransactionAsyncTask = new RemovePurchaseTransactionAsyncTask(taskActivity, transactionId, progressBar, false, progressText);
        removePurchaseTransactionAsyncTask.execute("");
        taskActivity.finish();
    }

    /**
     * Finishes this screen before opening MainActivity, so back from MainActivity does not return
     * to the payment page.
     */
    public void startMainActivity() {
        Intent mainIntent = new Intent(taskActivity, MainActivity.class);
        taskActivity.finish();
        taskActivity.startActivity(mainIntent);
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
     * Drives the progress overlay from page events and sends load and certificate errors to
     * removeTransaction.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_ACTIVITY, "Finished Url :" + url);
            // Runs on every finished page. The script reads the innerHTML of
            // divManualCreditSaleResponse and passes it to processContent. On a page without that
            // element, getElementById returns null, reading innerHTML throws inside the page, and
            // processContent is not called.
            view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementById('divManualCreditSaleResponse').innerHTML);");
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_ACTIVITY, "Started Url :" + url);
            // Each navigation, redirects inside the payment flow included, hides the page behind
            // the processing text until onPageFinished shows it again.
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d(LOG_ACTIVITY, "Error Loading  :");
            // A failed subresource, such as an image, leaves the loaded page as it is.
            if (request.isForMainFrame()) {
                Toast.makeText(getApplicationContext(), "Payment Provider failed to load.Please try again later", Toast.LENGTH_SHORT).show();
                // After the notice, the purchase transaction is removed and the activity is
                // finished.
                removeTransaction();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.d(LOG_ACTIVITY, "SSL Error :");
            // The default WebViewClient behaviour cancels the load, so a page with a bad
            // certificate is never shown; removeTransaction then drops the purchase and closes the
            // screen.
            super.onReceivedSslError(view, handler, error);
            removeTransaction();
        }
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void processContent(String content) {
            // The WebView invokes this method on a background thread, which is why
            // aprivaCompleteRequest posts its UI work.
            Gson gson = new Gson();
            try {
                // The element's HTML must be JSON that Gson maps to AprivaTransactionResponse.
                // Malformed JSON, or a null anywhere along the getter chain, throws and is caught
                // below; the page then stays on screen and no completion request is sent.
                AprivaTransactionResponse aprivaTransactionResponse = gson.fromJson(content, AprivaTransactionResponse.class);
                aprivaCompleteRequest(aprivaTransactionResponse.getTransactionRequestData().getUniqueIdentifier());
            } catch (Exception ex) {

            }
        }
    }
}
