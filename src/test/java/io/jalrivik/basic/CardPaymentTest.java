/*
 * End-to-end card payments through each gateway's hosted page. A test configures the stub business
 * with a single card gateway, orders through the checkout and opens the payment screen from the
 * intent that the gateway's init started. It then acts as the page's browser: it fetches the page
 * over HTTP, follows the pay link and hands the resulting URL to the screen's WebViewClient.
 * Outcomes are checked on the receipt intent, on the stub's stored purchases and on retry records.
 * Helpers here drive WebViewClient callbacks and the cancel dialog directly.
 */
package io.jalrivik.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import io.jalrivik.basic.activity.AprivaPaymentWebViewActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.InCompletePaymentsActivity;
import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.NMIPaymentCompleteActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.activity.WorldPayPaymentWebViewActivity;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentRetryItem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card payments on a gateway's hosted page, reached from the checkout's payment choice, against
 * the stub server's gateway pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest extends AppTestSupport {

    /**
     * Makes this card gateway the business's only payment, runs the start and orders a brownie
     * for pickup through the checkout; answers the payment screen that the gateway's init opens.
     */
    private Intent checkoutWith(String provider) throws Exception {
        // Edits the stub's business before startApp, so the app loads a business whose only
        // payment is this gateway, with no PayPal and no cash on collect.
        ObjectNode business = server.data().with("business");
        business.putArray("paymentProviders").addObject().put("paymentProvider", provider);
        business.putNull("paypalClientId");
        business.put("cashOnCollectEnabled", false);
        // Its intent is discarded, because confirmPickupOrder builds MainActivity itself.
        startApp();
        return placeOrder();
    }

    /**
     * Orders a brownie for pickup through the checkout and picks the card payment in the payment
     * choice; answers the payment screen that the gateway's init opens.
     */
    private Intent placeOrder() throws Exception {
        CheckoutActivity checkout = confirmPickupOrder();
        // Position 0 is the only payment type left after checkoutWith; later calls in the same
        // test reuse that business.
        ListView providers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.paymentTypes);
        providers.getAdapter().getView(0, null, providers).performClick();
        return nextStarted(checkout);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when the intent targets a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ShadowWebView webView(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    /**
     * Hands the screen's own WebViewClient the URL the page goes to; answers whether the screen
     * kept it from the WebView.
     */
    private static boolean goTo(Activity screen, String url) {
        WebViewClient client = webView(screen).getWebViewClient();
        // True means the screen took the URL itself; false lets the WebView load it.
        return client.shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.webview), url);
    }

    /**
     * Hands the screen's WebViewClient a failed load: of the page itself, or of one of its
     * subresources such as an image.
     */
    private static void loadFails(Activity screen, boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            // The URL is fixed, and only isForMainFrame varies, which chooses between a page error
            // and a subresource error.
            public Uri getUrl() {
                return Uri.parse("http://localhost/logo.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
        // A host-lookup failure whose description the error dialog is expected to show.
        webView(screen).getWebViewClient().onReceivedError((WebView) screen.findViewById(R.id.webview), request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    /**
     * An image of the loaded page fails: the screen keeps the page, with no error dialog.
     */
    private static void imageFails(Activity screen) {
        // Taken before the failure, so equality afterwards shows that no new dialog appeared.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        loadFails(screen, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(latest, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
    }

    /**
     * Pays on the gateway's page as its user would: opens the page, follows its pay link and
     * answers where the gateway then sends the browser, or the page it answers with.
     */
    private static String payOnPage(String pageUrl) throws Exception {
        // The first href on the page is taken as the pay link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(read(new URL(pageUrl)));
        assertTrue(link.find());
        // The link is resolved against the page URL, so relative links work.
        HttpURLConnection pay = (HttpURLConnection) URI.create(pageUrl).resolve(link.group(1)).toURL().openConnection();
        // Redirects are not followed, so a 302 answers its Location, the URL the gateway sends the
        // browser to. Any other status answers the body fetched from the pay URL again.
        pay.setInstanceFollowRedirects(false);
        return pay.getResponseCode() == 302 ? pay.getHeaderField("Location") : read(pay.getURL());
    }

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits for the receipt that the completion opens and answers its intent.
     */
    private static Intent receipt(Activity screen) throws Exception {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        // Fails unless the screen started is the checkout success screen.
        assertEquals(CheckoutSuccessActivity.class.getName(), receipt.getComponent().getClassName());
        return receipt;
    }

    private String status(Intent intent) {
        // Looks up the stub's purchase by the order's transaction id. A missing paymentStatus
        // gives an empty string, because Jackson's missing node has empty text.
        return server.purchases().get(intent.getStringExtra("ORDER_TRX_ID_INTENT")).path("paymentStatus").asText();
    }

    /**
     * Answers the cancel dialog that Back or Up opened: stay, or leave the payment.
     */
    private static void answerCancel(boolean leave) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // leave taps the verification button; otherwise the test taps the button that keeps the
        // payment open.
        dialog.findViewById(leave ? R.id.payCorpPaymentCancelVerification : R.id.cancelPayCorpPaymentCancelFlow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payCorpPaysOnItsPageAndBackOrUpAsksBeforeLeavingItUnpaid() throws Exception {
        Intent next = checkoutWith("paycorp");
        // The amount is the brownie's price plus tax from confirmPickupOrder.
        assertEquals("3.78", next.getStringExtra("ORDER_AMOUNT_INTENT"));
        String pageUrl = next.getStringExtra("PAY_CORP_PAYMENT_WINDOW_URL");
        PayCorpPaymentCompleteActivity leaving = open(PayCorpPaymentCompleteActivity.class, next);
        assertEquals(pageUrl, webView(leaving).getLastLoadedUrl());
        // Back asks first, and choosing to stay keeps the screen open.
        leaving.onBackPressed();
        answerCancel(false);
        assertFalse(leaving.isFinishing());
        // Up asks the same question, and choosing to leave finishes the screen and returns to the
        // main screen.
        shadowOf(leaving).clickMenuItem(android.R.id.home);
        answerCancel(true);
        assertTrue(leaving.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(leaving).getNextStartedActivity().getComponent().getClassName());
        // The purchase stays on the stub with no payment status.
        assertEquals("", status(next));

        // A second screen on the same intent pays the same purchase.
        PayCorpPaymentCompleteActivity screen = open(PayCorpPaymentCompleteActivity.class, next);
        // The payment page itself is loaded by the WebView, not taken by the screen.
        assertFalse(goTo(screen, pageUrl));
        imageFails(screen);
        String completion = payOnPage(pageUrl);
        assertTrue(completion.contains("/payments/paycorp/complete?reqid="));
        // The screen takes the completion URL and opens the receipt.
        assertTrue(goTo(screen, completion));
        Intent receipt = receipt(screen);
        assertEquals(next.getStringExtra("ORDER_TRX_ID_INTENT"), receipt.getStringExtra("ORDER_TRX_ID_INTENT"));
        assertEquals("3.78", receipt.getStringExtra("ORDER_AMOUNT_INTENT"));
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(receipt.getBooleanExtra("SAVE_CARD_ONFILE_FLOW_ENALED", true));
        assertEquals("PAID", status(next));
    }

    @Test
    public void nmiCompletionThatFailsIsKeptForRetryAndTheRetryPays() throws Exception {
        Intent next = checkoutWith("nmi");
        NMIPaymentCompleteActivity screen = open(NMIPaymentCompleteActivity.class, next);
        assertFalse(goTo(screen, next.getStringExtra("NMI_PAYMENT_WINDOW_URL")));
        imageFails(screen);
        String completion = payOnPage(next.getStringExtra("NMI_PAYMENT_WINDOW_URL"));
        // Suspending the business after paying on the page, but before the screen sees the
        // completion, makes the completion fail.
        server.data().with("business").put("subscriptionStatus", "SUSPENDED");
        goTo(screen, completion);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Business suspended", ShadowToast.getTextOfLatestToast());
        // The failed completion is kept with its URL, transaction id and amount so that it can be
        // retried.
        List<PaymentRetryItem> retryItems = ContextHelper.getRetryablePaymentTypes(screen);
        assertEquals(1, retryItems.size());
        assertTrue(retryItems.get(0).getPaymentType().startsWith("NMI"));
        assertEquals(completion, retryItems.get(0).getUrl());
        assertEquals(next.getStringExtra("ORDER_TRX_ID_INTENT"), retryItems.get(0).getPaymentRetryAdditionalDetails().getTransactionId());
        assertEquals("3.78", retryItems.get(0).getPaymentRetryAdditionalDetails().getAmount());
        // The gateway authorised the card, but the purchase is not marked paid.
        assertEquals("AUTHORISED", status(next));

        // The business is reactivated so the retry can succeed.
        server.data().with("business").put("subscriptionStatus", "ACTIVE");
        InCompletePaymentsActivity retry = Robolectric.buildActivity(InCompletePaymentsActivity.class).setup().get();
        ArrayList<View> retryButton = new ArrayList<>();
        // The retry button is found by its text within the content area, and the first match
        // belongs to the only stored retry.
        retry.findViewById(R.id.contentArea).findViewsWithText(retryButton, retry.getString(R.string.incomplete_payment_retry), View.FIND_VIEWS_WITH_TEXT);
        retryButton.get(0).performClick();
        receipt(retry);
        // A successful retry clears the stored retry list.
        assertTrue(ContextHelper.getRetryablePaymentTypes(retry).isEmpty());
        assertEquals("PAID", status(next));
    }

    @Test
    public void aprivaCompletesWithTheIdentifierItsScriptReadsFromTheAnsweredPage() throws Exception {
        Intent next = checkoutWith("apriva");
        AprivaPaymentWebViewActivity screen = open(AprivaPaymentWebViewActivity.class, next);
        String pageUrl = next.getStringExtra("PAY_CORP_PAYMENT_WINDOW_URL");
        imageFails(screen);
        // INTERFACE is the object the screen exposes to page script, and the test calls its
        // processContent directly instead of running script.
        Object bridge = webView(screen).getJavascriptInterface("INTERFACE");
        Method processContent = bridge.getClass().getMethod("processContent", String.class);
        // setAccessible lets reflection call the method even when the bridge class is not public.
        processContent.setAccessible(true);
        processContent.invoke(bridge, read(new URL(pageUrl)));
        shadowOf(Looper.getMainLooper()).idle();
        // The page's content before paying starts no screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // The pay answer holds the identifier in this div, and its text is what gets passed to
        // processContent.
        Matcher response = Pattern.compile("id=\"divManualCreditSaleResponse\">([^<]+)<").matcher(payOnPage(pageUrl));
        assertTrue(response.find());
        processContent.invoke(bridge, response.group(1));
        receipt(screen);
        assertEquals("PAID", status(next));
    }

    @Test
    public void jalrivikPgwPaysOnItsPageAndAPageErrorRemovesThePurchase() throws Exception {
        Intent failed = checkoutWith("jalrivik-pgw");
        JalrivikPgwPaymentCompleteActivity failing = open(JalrivikPgwPaymentCompleteActivity.class, failed);
        // A main-frame failure shows the error dialog with the error's description.
        loadFails(failing, true);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) error.findViewById(R.id.moreDetailsValue)).getText().toString());
        // Retry finishes the screen, and the purchase is removed from the stub in the background,
        // hence the wait.
        error.findViewById(R.id.retryBtn).performClick();
        assertTrue(failing.isFinishing());
        waitUntil(() -> server.purchases().get(failed.getStringExtra("ORDER_TRX_ID_INTENT")) == null);

        // The business set up by checkoutWith is still in place, so only the order is repeated.
        Intent next = placeOrder();
        String pageUrl = next.getStringExtra("JALRIVIK_PGW_PAYMENT_WINDOW_URL");
        JalrivikPgwPaymentCompleteActivity screen = open(JalrivikPgwPaymentCompleteActivity.class, next);
        assertFalse(goTo(screen, pageUrl));
        imageFails(screen);
        assertTrue(goTo(screen, payOnPage(pageUrl)));
        receipt(screen);
        assertEquals("PAID", status(next));
    }

    @Test
    public void worldPayValidatesAfterItsPageAndBackRemovesTheUnpaidPurchase() throws Exception {
        // The creditcall provider leads to WorldPayPaymentWebViewActivity, as open asserts.
        Intent abandoned = checkoutWith("creditcall");
        WorldPayPaymentWebViewActivity leaving = open(WorldPayPaymentWebViewActivity.class, abandoned);
        leaving.onBackPressed();
        // Leaving removes the unpaid purchase before the main screen opens.
        answerCancel(true);
        waitUntil(() -> shadowOf(leaving).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(leaving).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.purchases().get(abandoned.getStringExtra("ORDER_TRX_ID_INTENT")));

        Intent next = placeOrder();
        WorldPayPaymentWebViewActivity screen = open(WorldPayPaymentWebViewActivity.class, next);
        // The screen's certificate dialog does not let the load proceed.
        assertFalse(proceedsPastCertificateError(screen));
        String validation = payOnPage(next.getStringExtra("WORLD_PAY_PAYMENT_WINDOW_URL"));
        // The gateway redirects to a validate URL, and the screen takes it before the receipt
        // opens.
        assertTrue(validation.contains("/payments/creditcall/validate?"));
        assertTrue(goTo(screen, validation));
        receipt(screen);
        assertEquals("PAID", status(next));
    }

    @Test
    public void receiptOffersToSaveTheCardAndACardOnFileIsNotOfferedAgain() throws Exception {
        // Enables automatic consumer accounts on the stub's business before the start.
        server.data().with("business").put("autoConsumerAccountCreationEnabled", true);
        Intent next = checkoutWith("paycorp");
        PayCorpPaymentCompleteActivity screen = open(PayCorpPaymentCompleteActivity.class, next);
        goTo(screen, payOnPage(next.getStringExtra("PAY_CORP_PAYMENT_WINDOW_URL")));
        CheckoutSuccessActivity receipt = open(CheckoutSuccessActivity.class, receipt(screen));
        // Advancing the looper clock by one second lets delayed posts run, which shows the offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.saveCard).performClick();
        // The offer closes once saving finishes in the background.
        waitUntil(() -> !offer.isShowing());
        assertEquals(receipt.getString(R.string.card_on_file_saved), ShadowToast.getTextOfLatestToast());

        Intent again = placeOrder();
        PayCorpPaymentCompleteActivity secondScreen = open(PayCorpPaymentCompleteActivity.class, again);
        goTo(secondScreen, payOnPage(again.getStringExtra("PAY_CORP_PAYMENT_WINDOW_URL")));
        Intent secondReceipt = receipt(secondScreen);
        // The extra must be present and false; the default of true fails otherwise.
        assertFalse(secondReceipt.getBooleanExtra("SAVE_CARD_ON_FILE_DUPLICATE", true));
        // Recorded before the second receipt opens, so equality one second later shows that no new
        // offer appeared.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        open(CheckoutSuccessActivity.class, secondReceipt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(latest, ShadowAlertDialog.getLatestAlertDialog());
    }
}
