/*
 * Hosts the card payment page in a WebView, loading the gateway URL from the launch extras with a
 * bearer-token Authorization header. A nested WebViewClient checks each navigation. When a URL's
 * path matches the completion path built from the app id and transaction id, it hides the page,
 * shows the processing text and starts IpgPaymentCompleteAsyncTask against the API base URL. The
 * back and home buttons both open PaymentDialogHelper's verification dialog instead of leaving
 * directly. The fields set in onCreate are shared with the client, so they must be set before any
 * page callback fires.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.payments.IpgPaymentCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentDialogHelper;
import io.jalrivik.basic.util.PaymentStartStage;
import io.jalrivik.basic.util.Property;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IpgPaymentCompleteActivity extends BaseAppCompactActivity {

    private static String LOG_ACTIVITY = IpgPaymentCompleteActivity.class.getName();
    private String transactionId;
    private String amount;
    /**
     * Holds the same instance as this, so the inner client can pass the activity to the async task
     * and helper and read string resources.
     */
    private Activity taskActivity;
    private LinearLayout progressBar;
    private WebView webView;
    private TextView progressText;
    /**
     * The first %s takes R.string.internal_app_id and the second the transaction id, so app id
     * "a1" and transaction id "77" give /business/a1/purchases/77/payments/dtp/complete.
     */
    private String urlFormat = "/business/%s/purchases/%s/payments/dtp/complete";
    private PaymentDialogHelper paymentDialogHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cas_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();

        taskActivity = this;
        // The bundle is used without a null check, so the activity must be started with these
        // extras.
        transactionId = bundle.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = bundle.getString(ContextHelper.ORDER_AMOUNT_INTENT);
        String redirectUrl = bundle.getString(ContextHelper.CAS_PAYMENT_WINDOW_URL);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + ContextHelper.getUserToken(this));
        paymentDialogHelper = new PaymentDialogHelper();

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(redirectUrl, headers);

        webView.setWebViewClient(new CustomWebClient());
    }

    @Override
    public void onBackPressed() {
        showRemoveTransactionDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showRemoveTransactionDialog();
        }

        // The dialog is shown, and the item still goes to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void showRemoveTransactionDialog() {
        paymentDialogHelper.showVerificationDialogBox(this, webView, progressText, transactionId, progressBar);
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String urlPath = String.format(urlFormat, taskActivity.getString(R.string.internal_app_id), transactionId);
            String paymentCompleteUrl;

            try {
                URL parsedUrl = new URL(url);
                // getPath drops the host and query string, so only the path decides a match,
                // whichever host or parameters the redirect carries.
                String path = parsedUrl.getPath();
                // Payment gateway redirected to the completion path: finish the payment in the background
                if (path.equals(urlPath)) {
                    progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                    paymentCompleteUrl = String.format(urlFormat,
                            taskActivity.getString(R.string.internal_app_id), transactionId);

                    // Spaces in the joined URL become %20, so an app id "my app" is sent as
                    // "my%20app", while the path comparison above uses the unencoded form.
                    String fullPaymentUrl = (Property.APITIZER_API_URL + paymentCompleteUrl).replace(" ", "%20");
                    IpgPaymentCompleteAsyncTask ipgPaymentCompleteAsyncTask = new IpgPaymentCompleteAsyncTask(amount, transactionId, fullPaymentUrl, taskActivity, progressBar, progressText, PaymentStartStage.INITAIL);
                    ipgPaymentCompleteAsyncTask.execute("");
                    // Returning true stops the WebView from loading the completion URL itself.
                    // Returning false at the end lets it load normally, including when the URL
                    // cannot be parsed.
                    return true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_ACTIVITY, "Failed to Convert URL :" + e.getCause());
            }

            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error is handed, with its handler, to PaymentDialogHelper, and the
            // superclass method is not called here.
            paymentDialogHelper.showErrorSSLDialog(handler, taskActivity, progressText, transactionId, progressBar);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start hides the WebView behind the waiting text, and onPageFinished shows
            // it again unless the finished URL is the completion path.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String urlPath = String.format(urlFormat, taskActivity.getString(R.string.internal_app_id), transactionId);

            try {
                URL parsedUrl = new URL(url);
                String path = parsedUrl.getPath();
                // Repeats the path check from shouldOverrideUrlLoading, so a completion page that
                // finishes loading stays hidden behind the progress area.
                if (path.equals(urlPath)) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                // After a malformed URL the visibility set in onPageStarted stays, so the progress
                // area remains shown.
                e.printStackTrace();
            }
        }
    }
}
