/*
 * Runs one checkout call off the main thread and routes its outcome through the checkout activity.
 * showProgress is called in onPreExecute and first thing in onPostExecute, so the confirm button
 * stays off from before the request until its result is handled. doInBackground posts the request
 * to the preferred store's purchases path and turns any exception into null. onPostExecute
 * branches on the result's type on the main thread. On success it stores the response first, then
 * saves the address, then calls proceedToPayment with the activity's payment method.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.fragment.checkout.OrderSummaryFragment;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Sends a checkout request for the cart and hands the server's answer to the checkout screen. The
 * CheckoutResponse is stored on the activity; a delivery order's address is saved for reuse; then
 * the order completes for cash on collect, or the chosen payment opens: PayPal, or the card
 * gateway whose provider id is the payment method. An ErrorResponse shows its message. While it
 * runs, the summary page shows its progress and the confirm button is off.
 */
public class CheckoutAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "CheckoutAsyncTask";
    /**
     * Joins the non-empty address parts when the saved address's tag is built.
     */
    private static final String ADDRESS_SEPARATOR = ", ";

    private CheckoutRequest checkoutRequest;
    private CheckoutActivity checkoutActivity;
    private OrderSummaryFragment orderSummaryFragment;

    public CheckoutAsyncTask(CheckoutRequest checkoutRequest, CheckoutActivity checkoutActivity, OrderSummaryFragment orderSummaryFragment) {
        this.checkoutRequest = checkoutRequest;
        this.checkoutActivity = checkoutActivity;
        this.orderSummaryFragment = orderSummaryFragment;
    }

    @Override
    protected void onPreExecute() {
        showProgress(true);
    }

    @Override
    protected Object doInBackground(String... params) {
        // Stays null when the call throws, which onPostExecute reports as a connection error.
        Object response = null;
        try {
            // The store id is read on every run; store 42, for example, gives
            // "/business/42/purchases".
            String url = String.format("/business/%s/purchases", ContextHelper.getBusinessPreferredStore(checkoutActivity));
            response = new RestClient(checkoutActivity).postObject(url, checkoutRequest, CheckoutResponse.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        // Progress is turned off before any branch, so the button is enabled again after errors as
        // well as after success.
        showProgress(false);
        if (response instanceof CheckoutResponse) {
            // Stored before the next two steps, so it is already set when any payment handler is
            // called.
            checkoutActivity.setCheckoutResponse((CheckoutResponse) response);
            saveDeliveryLocation();
            proceedToPayment(checkoutActivity.getPaymentMethod());
        } else if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), checkoutActivity);
        } else {
            ContextHelper.displayConnErrorMsg(checkoutActivity);
        }
    }

    /**
     * The provider ids are the business's payment provider names, which are also the gateways'
     * segments in the payment paths.
     */
    private void proceedToPayment(String paymentMethod) {
        // Each comparison calls equals on the constant, so a null payment method matches nothing.
        // A value that matches no branch calls nothing, and the screen stays as it is.
        if (PaymentMethod.CASH_ON_COLLECT.toString().equals(paymentMethod)) {
            checkoutActivity.onCheckoutSuccess();
        } else if (PaymentMethod.PAY_WITH_PAYPAL.toString().equals(paymentMethod)) {
            checkoutActivity.onPayWithPaypal();
        } else if ("paycorp".equals(paymentMethod)) {
            checkoutActivity.onPayWithPayCorp();
        } else if ("apriva".equals(paymentMethod)) {
            checkoutActivity.onPayWithApriva();
        } else if ("nmi".equals(paymentMethod)) {
            checkoutActivity.onPayWithNMI();
        } else if ("tap".equals(paymentMethod)) {
            checkoutActivity.onPayWithCasPayment();
        } else if ("dtp".equals(paymentMethod)) {
            checkoutActivity.onPayWithIpgPayment();
        } else if ("jalrivik-pgw".equals(paymentMethod)) {
            checkoutActivity.onPayWithJalrivikPGW();
        } else if ("creditcall".equals(paymentMethod)) {
            checkoutActivity.onPayWithWorldPay();
        }
    }

    /**
     * Keeps a delivery order's address first among the saved ones, tagged with the address's
     * text; an address saved before under the same tag is replaced.
     */
    private void saveDeliveryLocation() {
        DeliveryInfoRequest deliveryInfo = checkoutRequest.getDeliveryInfo();
        // The && stops at a non-delivery order, so deliveryInfo is only dereferenced for delivery
        // orders and may be null for the others.
        if (CollectionMethod.DELIVER.toString().equals(checkoutActivity.getCollectionMethod()) && deliveryInfo.getDeliveryAddress() != null) {
            DeliveryLocation address = deliveryInfo.getDeliveryAddress();
            StringBuilder tag = new StringBuilder();
            // Parts are taken in this order and null or empty ones are skipped: "1 Main St", null,
            // "Springfield", "", "12345", "US" give "1 Main St, Springfield, 12345, US".
            for (String part : new String[]{address.getLine1(), address.getLine2(), address.getCity(), address.getState(), address.getZip(), address.getCountry()}) {
                if (part != null && !part.isEmpty()) {
                    // The separator goes before every part but the first, so the tag never starts
                    // with one.
                    tag.append(tag.length() == 0 ? "" : ADDRESS_SEPARATOR).append(part);
                }
            }
            // The delivery area is kept in the entry but not in the tag, so the same address text
            // in another area gets the same tag.
            DeliveryLocationCache deliveryLocationCache = new DeliveryLocationCache(tag.toString(), deliveryInfo.getDeliveryArea(), address.getLine1(),
                    address.getLine2(), address.getCity(), address.getState(), address.getZip(), address.getCountry());
            ContextHelper.removeItemDeliveryLocations(checkoutActivity, deliveryLocationCache);
            ContextHelper.addItemToDeliveryLocations(checkoutActivity, deliveryLocationCache);
        }
    }

    private void showProgress(boolean isRunning) {
        // The button is looked up in the activity's layout, so it must be there whenever the task
        // runs.
        checkoutActivity.findViewById(R.id.confirmCheckoutButton).setEnabled(!isRunning);
        // A fragment has no view before its view is created or after it is destroyed, so the
        // spinner is only touched when one exists.
        if (orderSummaryFragment.getView() != null) {
            orderSummaryFragment.getView().findViewById(R.id.orderSummaryProgress).setVisibility(isRunning ? View.VISIBLE : View.GONE);
        }
    }
}
