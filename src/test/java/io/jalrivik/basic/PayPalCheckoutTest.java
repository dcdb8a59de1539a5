/*
 * Runs a pickup checkout through to PayPal and plays back the result PayPal's PaymentActivity
 * would return, checking both the request the app sends and what it does with each answer.
 * checkoutWithPayPal sets the business flags on the test server, starts the app, confirms the
 * order and taps the PayPal button, returning once the checkout has started an activity.
 * confirmation builds the approved result intent through reflection, and custom pulls the custom
 * JSON out of the payment. The server's purchase record, read before the result is delivered,
 * shows whether the app reported the payment.
 */
package io.jalrivik.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.util.ContextHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayPalCheckoutTest extends AppTestSupport {

    /**
     * Idling after the click lets the handlers the click posted run before the caller looks at the
     * result.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the start, for a business with automatic consumer accounts or for a guest, orders a
     * brownie for pickup through the checkout and picks PayPal; answers the checkout once it has
     * started PayPal's PaymentActivity.
     */
    private CheckoutActivity checkoutWithPayPal(boolean consumerAccount) throws Exception {
        // When automatic consumer accounts are off the user checks out as a guest, which changes
        // the custom field PayPal receives.
        server.data().with("business").put("autoConsumerAccountCreationEnabled", consumerAccount);
        startApp();
        CheckoutActivity checkout = confirmPickupOrder();
        // The payment-method choice is the newest dialog after confirmPickupOrder, so the PayPal
        // button is found in its window.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.payWithPaypalBtn);
        // Starting PaymentActivity happens asynchronously after the tap; peek leaves the intent in
        // place for the test to take.
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        return checkout;
    }

    /**
     * The result PaymentActivity gives back once PayPal approves the payment: its confirmation of
     * the payment it was started with, with PayPal's proof (state, payment id, create time,
     * intent, transaction id).
     */
    private static Intent confirmation(PayPalPayment payment, String paymentId) throws Exception {
        // ProofOfPayment and PaymentConfirmation are created through their declared constructors
        // with setAccessible, so their constructors need not be public.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        // The transaction id argument is left null; the tests check only the state and the payment
        // id the app passes on.
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("sandbox", payment,
                proof.newInstance("approved", paymentId, "2025-03-14T12:00:00Z", "sale", null)));
    }

    /**
     * The custom field PayPal was started with: the SDK has no getter for it, so it is the
     * payment's string field that holds the app id's JSON.
     */
    private static String custom(PayPalPayment payment) throws Exception {
        // Every declared field is read and the first value that looks like the app's custom JSON
        // is returned, whatever the field is called.
        for (Field field : PayPalPayment.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (String.valueOf(field.get(payment)).startsWith("{\"internalAppId\"")) {
                return (String) field.get(payment);
            }
        }
        // A payment started with no custom JSON gives null, which fails the equality checks.
        return null;
    }

    @Test
    public void payPalIsStartedWithTheOrderTotalAndItsConfirmationRecordedBeforeTheReceipt() throws Exception {
        CheckoutActivity checkout = checkoutWithPayPal(true);
        Intent payPal = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payPal.getComponent().getClassName());
        PayPalPayment payment = payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // 3.78 is the 3.50 brownie plus the 8% tax the test catalogue charges.
        assertEquals("3.78", payment.toJSONObject().getString("amount"));
        assertEquals("USD", payment.toJSONObject().getString("currency_code"));
        // With a consumer account the custom JSON adds the username of the account the app holds,
        // besides the business's app id.
        assertEquals("{\"internalAppId\":\"BIZ_atw5acfy17e\",\"username\":\"" + ContextHelper.getUserAccountDetails(checkout).getUsername() + "\"}", custom(payment));
        assertEquals("PayPalConfiguration: {environment:sandbox, client_id:sandbox-jalrivik-kitchen-client-id, languageOrLocale:null}",
                payPal.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString());
        String transactionId = checkout.getCheckoutResponse().getTransactionId();
        // The purchase node is the server's live record, so later assertions see any fields the
        // app's calls add to it.
        ObjectNode purchase = server.purchases().get(transactionId);

        // A cancelled payment must start no receipt and must not report any payment status to the
        // server.
        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(checkout).peekNextStartedActivity());
        assertFalse(purchase.has("paymentStatus"));

        // An approved result makes the app report the payment, and the server marks the purchase
        // PAID and stores PayPal's payment id before the receipt opens.
        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_OK, confirmation(payment, "PAY-4RR959492F879224U"));
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent receipt = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CheckoutSuccessActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(transactionId, receipt.getStringExtra("ORDER_TRX_ID_INTENT"));
        assertEquals("PAID", purchase.path("paymentStatus").asText());
        assertEquals("PAY-4RR959492F879224U", purchase.path("payPalPaymentId").asText());
    }

    @Test
    public void aLiveBusinessPaysInPayPalsLiveEnvironmentAndARefusedRecordShowsItsMessage() throws Exception {
        // A business with a live PayPal app switches the configuration's environment to live,
        // while the client id is the one the test server serves.
        server.data().with("business").put("paypalLiveApp", true);
        CheckoutActivity checkout = checkoutWithPayPal(true);
        Intent payPal = shadowOf(checkout).getNextStartedActivity();
        assertEquals("PayPalConfiguration: {environment:live, client_id:sandbox-jalrivik-kitchen-client-id, languageOrLocale:null}",
                payPal.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString());

        // With no purchase left on the server, reporting the payment is refused and the server's
        // message is shown as a toast.
        server.purchases().clear();
        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_OK, confirmation(payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT), "PAY-4RR959492F879224U"));
        waitUntil(() -> "Purchase not found".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused report no receipt activity is started.
        assertNull(shadowOf(checkout).peekNextStartedActivity());
    }

    @Test
    public void aGuestPaysWithPayPalAndTheConfirmationOpensTheReceipt() throws Exception {
        CheckoutActivity checkout = checkoutWithPayPal(false);
        Intent payPal = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payPal.getComponent().getClassName());
        // A guest's custom JSON carries only the app id, with no username key.
        assertEquals("{\"internalAppId\":\"BIZ_atw5acfy17e\"}", custom(payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)));

        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_OK, confirmation(payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT), "PAY-8GUEST0000000000A"));
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        assertEquals(CheckoutSuccessActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PAY-8GUEST0000000000A", server.purchases().get(checkout.getCheckoutResponse().getTransactionId()).path("payPalPaymentId").asText());
    }
}
