/*
 * Shows a card-payment web page in a WebView and watches its navigation for the results path built
 * from urlFormat and the internal_app_id string. onCreate reads the transaction id, amount and
 * page URL from the intent extras and loads the page. CustomWebClient then switches between the
 * WebView and a progress area as each page starts and finishes. When a navigation's path equals
 * the results path, the client reads refId from its query, builds a validate URL for the preferred
 * store and transaction, and passes it to CasPaymentValidateAsyncTask instead of loading the page.
 * Back, the up button and SSL errors all go to PaymentDialogHelper with the same progress views
 * and transaction id.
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
import io.jalrivik.basic.async.task.payments.CasPaymentValidateAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentDialogHelper;
import io.jalrivik.basic.util.PaymentStartStage;
import io.jalrivik.basic.util.Property;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CasPaymentCompleteActivity extends BaseAppCompactActivity {

    private static String LOG_ACTIVITY = CasPaymentCompleteActivity.class.getName();
    private String transactionId;
    private String amount;
    private WebView webView;
    /**
     * The %s is filled with the internal_app_id string, and only a URL's path is compared against
     * the result. Scheme, host and query never affect the match: an app id of 42 gives
     * /business/42/tap/web-payments/results.
     */
    private String urlFormat = "/business/%s/tap/web-payments/results";
    private LinearLayout progressBar;
    private TextView progressText;
    /**
     * Keeps this activity so the inner client can hand it to helpers and tasks as their context.
     */
    private Activity taskActivity;
    private PaymentDialogHelper paymentDialogHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cas_payment_complete_screen);
        getSupportActionBar().setTitle(getString(R.string.pay_with_credit_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        taskActivity = this;

        // The activity needs these extras; if the intent carries none, bundle is null and these
        // reads throw.
        transactionId = bundle.getString(ContextHelper.ORDER_TRX_ID_INTENT);
        amount = bundle.getString(ContextHelper.ORDER_AMOUNT_INTENT);
        String redirectUrl = bundle.getString(ContextHelper.CAS_PAYMENT_WINDOW_URL);
        paymentDialogHelper = new PaymentDialogHelper();
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);

        // With JavaScript off, the scripted parts of the payment page would not run inside the
        // WebView.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(redirectUrl);
        webView.setWebViewClient(new CustomWebClient());
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity here; it only opens the helper's verification dialog
        // for this transaction.
        showRemoveTransactionDialog();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The up arrow opens the same dialog, and the event is still passed on to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            showRemoveTransactionDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRemoveTransactionDialog() {
        paymentDialogHelper.showVerificationDialogBox(CasPaymentCompleteActivity.this, webView, progressText, transactionId, progressBar);
    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}. Values stay percent-encoded, and a repeated name keeps its
     * last value. A name without a value maps to "", and no query at all gives an empty map.
     */
    public static Map<String, String> getQueryMap(String query) {
        // An empty query string still splits into one empty parameter, so the map then holds the
        // single entry "" -> "" rather than being empty.
        String[] params = query == null ? new String[0] : query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            // The limit of 2 keeps any later '=' inside the value, so "t=a=b" maps t to "a=b".
            String[] pair = param.split("=", 2);
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }
        return map;
    }

    /**
     * Inner, non-static class so its callbacks can reach the activity's views, fields and
     * resources.
     */
    private class CustomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // checking the url for success check
            String urlPath = String.format(urlFormat, taskActivity.getString(R.string.internal_app_id));
            try {
                String path = new URL(url).getPath();
                if (path.equals(urlPath)) {
                    progressText.setText(getResources().getString(R.string.checkout_screen_checkout_payment_processing));
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // redirection complete
                    // perform get request to validate
                    String query = new URL(url).getQuery();
                    Map<String, String> queryMap = getQueryMap(query);
                    // If the query has no refId, this is null and String.format writes the text
                    // "null" into the validate URL.
                    String refId = queryMap.get("refId");
                    String paymentCompleteUrl = String.format("/business/%s/purchases/%s/payments/tap/validate?refId=%s", ContextHelper.getBusinessPreferredStore(taskActivity), transactionId, refId);
                    paymentCompleteUrl = Property.APITIZER_API_URL + paymentCompleteUrl;
                    // Only spaces are escaped, so a store value "Main St" becomes Main%20St; other
                    // characters pass through unchanged.
                    paymentCompleteUrl = paymentCompleteUrl.replace(" ", "%20");
                    CasPaymentValidateAsyncTask casPaymentValidateAsyncTask = new CasPaymentValidateAsyncTask(amount, transactionId, paymentCompleteUrl, taskActivity, progressBar, progressText, PaymentStartStage.INITAIL);
                    casPaymentValidateAsyncTask.execute("");
                    // Returning true stops the WebView from loading the results page. Validation
                    // continues in the async task, which receives the progress views to update.
                    return true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                // A URL that java.net.URL cannot parse is logged and falls through to return
                // false, so the WebView still loads it.
                Log.e(LOG_ACTIVITY, "Failed to Convert URL :" + e.getCause());
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.d(LOG_ACTIVITY, "On Received SSL Error " + error.getUrl());
            // The handler is passed on unanswered, so whether the load goes on or stops depends on
            // the dialog helper calling proceed or cancel on it.
            paymentDialogHelper.showErrorSSLDialog(handler, taskActivity, progressText, transactionId, progressBar);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start hides the WebView behind the waiting text until onPageFinished
            // decides which view to show.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String urlPath = String.format(urlFormat, taskActivity.getString(R.string.internal_app_id));
            try {
                String path = new URL(url).getPath();
                // If the results page finishes loading anyway, the WebView stays hidden and the
                // progress area stays up.
                if (path.equals(urlPath)) {
                    // redirection complete
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            } catch (MalformedURLException e) {
                // On a parse failure neither view changes, so the progress area shown by
                // onPageStarted remains visible.
                e.printStackTrace();
            }
        }
    }
}
