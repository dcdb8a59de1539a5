package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.os.AsyncTask;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.fragment.checkout.OrderSummaryFragment;
import io.jalrivik.basic.rest.request.CheckoutRequest;

/**
 * Sends a checkout request for the cart and hands the server's answer to the checkout screen.
 */
public class CheckoutAsyncTask extends AsyncTask<String, Activity, Object> {

    public CheckoutAsyncTask(CheckoutRequest checkoutRequest, CheckoutActivity checkoutActivity, OrderSummaryFragment orderSummaryFragment) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
