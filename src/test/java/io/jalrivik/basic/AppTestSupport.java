/*
 * A base class for the app tests. It brings the stub API server up before each test and down after
 * it. It offers helpers that pump the main looper until a condition holds, follow the
 * started-activity intents from the launcher to the main screen, and drive a full pick-up
 * checkout. That checkout stores a cart item directly, taps through the cart, the order-type
 * dialog, the date and time pickers and the confirm buttons, and leaves the checkout showing its
 * payment choice.
 */
package io.jalrivik.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.stub.server.ApiStubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server around each test and drives the app from its launcher.
 */
public abstract class AppTestSupport {

    /**
     * Set per test by startServer. Subclasses read its data and purchases to set up the business
     * and to check payment outcomes.
     */
    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Null when start threw, so stop is only called on a server that is running.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Allows about 20 seconds. Each round drains the main looper and checks the condition,
        // then sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only after the deadline; it fails the test instead of returning.
        fail("Condition not met in time");
    }

    /**
     * Launches StarterActivity and waits until it starts the next screen; answers that intent.
     */
    public static Intent startApp() throws Exception {
        Robolectric.buildActivity(StarterActivity.class).setup();
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in place, so the following get consumes it and returns it.
        waitUntil(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity();
    }

    /**
     * Runs the start and opens the main screen it leads to.
     */
    public static MainActivity startMainActivity() throws Exception {
        Intent next = startApp();
        assertNotNull(next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    public static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until the activity starts the next screen and answers that intent.
     */
    public static Intent nextStarted(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Hands the payment screen's web client a certificate error and taps proceed in the dialog it
     * shows; answers whether the page then went on loading past the certificate.
     */
    public static boolean proceedsPastCertificateError(Activity screen) {
        // A one-element array lets the anonymous handler record the call, because captured locals
        // must be effectively final.
        final boolean[] proceeded = {false};
        WebView webView = screen.findViewById(R.id.webview);
        // The screen's own client gets a null SslError, and the code then expects that client to
        // have shown its proceed dialog.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.proceedButton).performClick();
        // Stays false unless the screen's proceed button called handler.proceed.
        return proceeded[0];
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so whatever the click posted, such as a dialog, has already run
        // when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After the start: puts a brownie in the cart as the product screen stores it, opens the
     * checkout from the cart's checkout button for pick-up, takes tomorrow noon in the business's
     * zone as the ready time through the date and time pickers, names the collector and confirms
     * the order; answers the checkout, whose payment choice then shows.
     */
    public CheckoutActivity confirmPickupOrder() throws Exception {
        // A tax of 0.28 on a variant price of 3.5 makes the 3.78 order amount that the payment
        // tests expect.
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
        // The cart is emptied first so it holds only this brownie, whatever was stored before.
        CartHelper.resetCart(RuntimeEnvironment.getApplication());
        CartHelper.addItem(RuntimeEnvironment.getApplication(), item);

        // Built without an intent, unlike startMainActivity, so the start is expected to have run
        // already.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cart, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View cart = main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
        cart.findViewById(R.id.checkoutBtnArea).performClick();
        // The checkout button starts background work behind a progress circle; once the circle is
        // gone, that work has finished.
        waitUntil(() -> cart.findViewById(R.id.progressCircleArea).getVisibility() == View.GONE);
        AlertDialog orderType = ShadowAlertDialog.getLatestAlertDialog();
        // The order-type dialog may not show, so pick-up is clicked only when it is showing.
        if (orderType != null && orderType.isShowing()) {
            orderType.findViewById(R.id.pickUpButton).performClick();
        }
        // Opens the checkout from the intent the cart screen recorded.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Appends the business timezone text to GMT to form an offset zone id; Java falls back to
        // GMT when it cannot parse the id. Starting from now in that zone, the code adds one day
        // and sets 12:00.
        Calendar readyTime = Calendar.getInstance(TimeZone.getTimeZone("GMT" + server.data().with("business").path("timezone").asText()));
        readyTime.add(Calendar.DAY_OF_MONTH, 1);
        readyTime.set(Calendar.HOUR_OF_DAY, 12);
        readyTime.set(Calendar.MINUTE, 0);
        // The pickers take device-local fields, so the same instant is read again in the default
        // zone. For a business at GMT+10 and a device at GMT, noon there becomes 02:00 here.
        Calendar deviceTime = Calendar.getInstance();
        deviceTime.setTimeInMillis(readyTime.getTimeInMillis());
        click(checkout, R.id.orderReadyTime);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(deviceTime.get(Calendar.YEAR), deviceTime.get(Calendar.MONTH), deviceTime.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(deviceTime.get(Calendar.HOUR_OF_DAY), deviceTime.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) checkout.findViewById(R.id.orderCollectorName)).setText("Kim Park");
        // Continue, then confirm. After confirm the checkout shows the payment choice dialog that
        // callers read through ShadowDialog.
        click(checkout, R.id.continueCheckoutButton);
        click(checkout, R.id.confirmCheckoutButton);
        return checkout;
    }
}
