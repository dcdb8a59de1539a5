package io.jalrivik.basic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayPalCheckoutTest extends AppTestSupport {

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the start for a business with automatic consumer accounts and no open hours, puts a
     * brownie in the cart, opens the pick-up checkout from the cart's checkout button, takes the
     * earliest ready time, confirms and picks PayPal; answers the checkout once it has started
     * PayPal's PaymentActivity.
     */
    private CheckoutActivity checkoutWithPayPal() throws Exception {
        ObjectNode business = server.data().with("business");
        business.put("autoConsumerAccountCreationEnabled", true);
        business.putArray("openHours");
        startApp();
        CartItem item = new CartItem();
        item.setProductId("prod-brownie");
        item.setProductName("Brownie");
        item.setCurrency("$");
        item.setQuantity(1);
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel("Size");
        variant.setTypeName("Regular");
        variant.setTypeSku("BRW-ONE");
        variant.setPrice(3.5);
        item.setVariant(variant);
        item.setAddons(new ArrayList<>());
        item.setTax(0.28);
        CartHelper.addItem(RuntimeEnvironment.getApplication(), item);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cart, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View cart = main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
        cart.findViewById(R.id.checkoutBtnArea).performClick();
        waitUntil(() -> cart.findViewById(R.id.progressCircleArea).getVisibility() == View.GONE);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pickUpButton);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        View page = checkout.getWindow().getDecorView();
        click(page, R.id.orderReadyTime);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) page.findViewById(R.id.orderCollectorName)).setText("Kim Park");
        click(page, R.id.continueCheckoutButton);
        click(page, R.id.confirmCheckoutButton);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.payWithPaypalBtn);
        waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        return checkout;
    }

    /**
     * The result PaymentActivity gives back once PayPal approves the payment: its confirmation of
     * the payment it was started with, with PayPal's proof (state, payment id, create time,
     * intent, transaction id).
     */
    private static Intent confirmation(PayPalPayment payment, String paymentId) throws Exception {
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("sandbox", payment,
                proof.newInstance("approved", paymentId, "2025-03-14T12:00:00Z", "sale", null)));
    }

    @Test
    public void payPalIsStartedWithTheOrderTotalAndItsConfirmationRecordedBeforeTheReceipt() throws Exception {
        CheckoutActivity checkout = checkoutWithPayPal();
        Intent payPal = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payPal.getComponent().getClassName());
        PayPalPayment payment = payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals("3.78", payment.toJSONObject().getString("amount"));
        assertEquals("USD", payment.toJSONObject().getString("currency_code"));
        assertEquals("PayPalConfiguration: {environment:sandbox, client_id:sandbox-jalrivik-kitchen-client-id, languageOrLocale:null}",
                payPal.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString());
        String transactionId = checkout.getCheckoutResponse().getTransactionId();
        ObjectNode purchase = server.purchases().get(transactionId);

        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(checkout).peekNextStartedActivity());
        assertFalse(purchase.has("paymentStatus"));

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
        server.data().with("business").put("paypalLiveApp", true);
        CheckoutActivity checkout = checkoutWithPayPal();
        Intent payPal = shadowOf(checkout).getNextStartedActivity();
        assertEquals("PayPalConfiguration: {environment:live, client_id:sandbox-jalrivik-kitchen-client-id, languageOrLocale:null}",
                payPal.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString());

        server.purchases().clear();
        shadowOf(checkout).receiveResult(payPal, Activity.RESULT_OK, confirmation(payPal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT), "PAY-4RR959492F879224U"));
        waitUntil(() -> "Purchase not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(checkout).peekNextStartedActivity());
    }
}
