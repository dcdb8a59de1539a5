/*
 * Tests card payment through the CAS and IPG hosted payment pages, from the payment choice in
 * checkout to the receipt, and the list of incomplete payments that a failed completion leaves
 * behind. orderAndPayWith makes the given provider the business's only one, places a pickup order
 * and returns the intent for the payment screen. Each test builds that screen itself. It reads the
 * gateway page the screen's web view loaded, takes its pay link and hands it to the screen's web
 * client, which must take over the navigation and start the next activity. The tests check the
 * server's purchase records and the stored retry list along the way.
 */
package io.jalrivik.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.CasPaymentCompleteActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.InCompletePaymentsActivity;
import io.jalrivik.basic.activity.IpgPaymentCompleteActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentRetryItem;
import io.jalrivik.stub.server.ApiStubServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card payments on the CAS and IPG hosted pages, from the checkout's payment choice to the
 * receipt, and the incomplete payments that a failed completion leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class CasIpgPaymentTest extends AppTestSupport {

    /**
     * Runs the start with this card provider as the business's only one, orders a brownie for
     * pickup tomorrow at noon from the cart's checkout button, confirms it and picks the provider;
     * answers the payment screen the checkout then starts.
     */
    private Intent orderAndPayWith(String provider) throws Exception {
        ObjectNode business = server.data().with("business");
        // This replaces any provider list in the business data, so the payment dialog offers only
        // this provider at position 0.
        business.putArray("paymentProviders").addObject().put("paymentProvider", provider);
        startApp();
        CheckoutActivity checkout = confirmPickupOrder();

        ListView providers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.paymentTypes);
        // Choosing the provider makes checkout start the payment screen, whose intent is returned.
        providers.getAdapter().getView(0, null, providers).performClick();
        return nextStarted(checkout);
    }

    /**
     * Reads the gateway page the screen loads, as its web view would; answers its pay link.
     */
    private static String payLink(Activity screen) throws Exception {
        WebView webView = screen.findViewById(R.id.webview);
        // Fetches the page the web view last loaded over the network. The \A delimiter makes
        // Scanner return the whole stream as one token.
        String page = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the first href on the page is taken as the pay link.
        Matcher payLink = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(payLink.find());
        return payLink.group(1);
    }

    /**
     * Hands the screen's web client the address the gateway page goes to; the screen keeps it.
     */
    private static void goTo(Activity screen, String url) {
        WebView webView = screen.findViewById(R.id.webview);
        // The screen's client must return true, meaning it handles the address itself instead of
        // letting the web view load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private void assertReceiptOfPaidPurchase(Intent receipt, String transactionId) {
        assertEquals(CheckoutSuccessActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(transactionId, receipt.getStringExtra(ContextHelper.ORDER_TRX_ID_INTENT));
        assertEquals("3.78", receipt.getStringExtra(ContextHelper.ORDER_AMOUNT_INTENT));
        // Checks that the server has recorded the purchase as PAID.
        assertEquals("PAID", server.purchases().get(transactionId).path("paymentStatus").asText());
        // A completed payment leaves no entry in the retry list.
        assertTrue(ContextHelper.getRetryablePaymentTypes(RuntimeEnvironment.getApplication()).isEmpty());
    }

    private static View buttonWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches. It throws if none is found.
        return found.get(0);
    }

    @Test
    public void casPaymentOpensTheCasPageWhoseResultsLeadToTheReceiptOfThePaidPurchase() throws Exception {
        Intent page = orderAndPayWith("tap");
        assertEquals(CasPaymentCompleteActivity.class.getName(), page.getComponent().getClassName());
        String transactionId = page.getStringExtra(ContextHelper.ORDER_TRX_ID_INTENT);
        assertEquals("PAY_NOW", server.purchases().get(transactionId).path("paymentMethod").asText());
        CasPaymentCompleteActivity unreferenced = Robolectric.buildActivity(CasPaymentCompleteActivity.class, page).setup().get();
        String results = payLink(unreferenced);
        // Sending the results address with its query string cut off goes back to MainActivity
        // rather than to a receipt.
        goTo(unreferenced, results.substring(0, results.indexOf('?')));
        assertEquals(MainActivity.class.getName(), nextStarted(unreferenced).getComponent().getClassName());

        CasPaymentCompleteActivity screen = Robolectric.buildActivity(CasPaymentCompleteActivity.class, page).setup().get();
        // A fresh screen given the full pay link, with extra query parameters appended, still
        // reaches the receipt.
        goTo(screen, payLink(screen) + "&lang=&mobile");
        assertReceiptOfPaidPurchase(nextStarted(screen), transactionId);
    }

    @Test
    public void leavingTheIpgPageAsksFirstAndOnlyAConfirmationHidesThePage() throws Exception {
        Intent page = orderAndPayWith("dtp");
        IpgPaymentCompleteActivity screen = Robolectric.buildActivity(IpgPaymentCompleteActivity.class, page).setup().get();
        // The screen's web client is expected not to proceed past a certificate error.
        assertFalse(proceedsPastCertificateError(screen));
        WebView webView = screen.findViewById(R.id.webview);
        // The page is made visible so the test can see that only a confirmed leave hides it.
        webView.setVisibility(View.VISIBLE);

        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the leave dialog keeps the page visible and the screen open.
        dialog.findViewById(R.id.cancelPayCorpPaymentCancelFlow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The toolbar's home button asks the same question as back.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        leave.findViewById(R.id.payCorpPaymentCancelVerification).performClick();
        assertFalse(leave.isShowing());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(screen.getString(R.string.checkout_screen_cancel_purchase),
                ((TextView) screen.findViewById(R.id.checkoutProcessingText)).getText().toString());
        waitUntil(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The purchase is cancelled before any payment is made, so the server holds no purchase.
        assertTrue(server.purchases().isEmpty());
    }

    @Test
    public void aCompletionTheServerMissesIsOfferedOnceOnTheMainScreenAndRetriedToTheReceipt() throws Exception {
        Intent page = orderAndPayWith("dtp");
        String transactionId = page.getStringExtra(ContextHelper.ORDER_TRX_ID_INTENT);
        IpgPaymentCompleteActivity screen = Robolectric.buildActivity(IpgPaymentCompleteActivity.class, page).setup().get();
        String payLink = payLink(screen);
        ObjectNode purchase = server.purchases().get(transactionId);
        // Stopping the server makes the completion call fail after the gateway sends its result.
        server.stop();
        goTo(screen, payLink);
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // The failed completion is kept as an IPG retry item for later.
        assertTrue(ContextHelper.getRetryablePaymentTypes(screen).get(0).getPaymentType().startsWith("IPG"));

        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        // The saved purchase record is put back into the restarted server so the retry can find
        // the transaction.
        server.purchases().put(transactionId, purchase);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent offer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(InCompletePaymentsActivity.class.getName(), offer.getComponent().getClassName());
        // Pausing and resuming starts nothing new, so the incomplete payments are offered only
        // once per start.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        InCompletePaymentsActivity incomplete = Robolectric.buildActivity(InCompletePaymentsActivity.class, offer).setup().get();
        assertEquals(transactionId, ((TextView) incomplete.findViewById(R.id.transactionId)).getText().toString());
        assertEquals("$3.78", ((TextView) incomplete.findViewById(R.id.amount)).getText().toString());
        buttonWithText(incomplete, incomplete.getString(R.string.incomplete_payment_retry)).performClick();
        assertReceiptOfPaidPurchase(nextStarted(incomplete), transactionId);
    }

    @Test
    public void discardingAnIncompletePaymentClearsTheListAndReturnsToTheMainScreen() throws Exception {
        startApp();
        // Seeds a retry item directly in the stored list, without going through a payment.
        ContextHelper.addItemToRetryPayments(RuntimeEnvironment.getApplication(), new PaymentRetryItem("CAS_TRX_1", "http://localhost:18765/validate",
                new PaymentRetryItem.PaymentRetryAdditionalDetails("May 1, 2024 12:00", "TRX_1", "3.78", null)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InCompletePaymentsActivity incomplete = Robolectric.buildActivity(InCompletePaymentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        buttonWithText(incomplete, incomplete.getString(R.string.incomplete_payment_cancel)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the cancel dialog without confirming keeps the item.
        dialog.findViewById(R.id.dialogCloseBtn).performClick();
        assertEquals(1, ContextHelper.getRetryablePaymentTypes(incomplete).size());
        incomplete.onBackPressed();
        // Confirming on leaving clears the list and returns to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmButton).performClick();
        assertTrue(ContextHelper.getRetryablePaymentTypes(incomplete).isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
    }
}
