/*
 * Wraps one quotation request around the delivery location dialog. onPreExecute locks the dialog's
 * submit button and shows its progress view. doInBackground posts the request to the preferred
 * store's quotation path and turns any exception into null. onPostExecute restores both controls
 * before looking at the result, so the user can submit again after any failure.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Gets the server's delivery charge quotation for a world-wide address and passes it back. While
 * it runs the dialog shows its progress and its submit button is off; a quotation closes the
 * dialog, an error is shown as a toast and leaves the dialog open. The result is the
 * DeliveryChargesQuotation, an ErrorResponse, or null when the server can't be reached.
 */
public class DeliveryQuotationAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "DeliveryQuotationAsyncTask";

    private Activity activity;
    private DeliveryQuotationRequest deliveryQuotationRequest;
    private AlertDialog deliveryLocationDialog;
    private DeliveryQuotationAsyncResponse deliveryQuotationAsyncResponse;
    private Button submitButton;
    private LinearLayout progressView;

    public DeliveryQuotationAsyncTask(Activity activity, DeliveryQuotationRequest deliveryQuotationRequest, AlertDialog deliveryLocationDialog,
            DeliveryQuotationAsyncResponse deliveryQuotationAsyncResponse, Button submitButton, LinearLayout progressView) {
        this.activity = activity;
        this.deliveryQuotationRequest = deliveryQuotationRequest;
        this.deliveryLocationDialog = deliveryLocationDialog;
        this.deliveryQuotationAsyncResponse = deliveryQuotationAsyncResponse;
        this.submitButton = submitButton;
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
        // Disabled here and re-enabled first thing in onPostExecute, so the button cannot start a
        // second request while one is running.
        submitButton.setEnabled(false);
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            // With store 42 this is "/business/42/delivery-charges/quotation".
            String url = String.format("/business/%s/delivery-charges/quotation", ContextHelper.getBusinessPreferredStore(activity));
            response = new RestClient(activity).postObject(url, deliveryQuotationRequest, DeliveryChargesQuotation.class);
            Log.d(TAG, "Received Request [" + response + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        progressView.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        if (response instanceof DeliveryChargesQuotation) {
            // The listener gets the quotation before the dialog is dismissed, so it runs while the
            // dialog is still showing.
            deliveryQuotationAsyncResponse.updateResponse((DeliveryChargesQuotation) response);
            deliveryLocationDialog.dismiss();
        } else if (response instanceof ErrorResponse) {
            ContextHelper.displayToast(((ErrorResponse) response).getMessage(), activity);
        } else {
            // Covers null and any other result type; the dialog stays open so the request can be
            // sent again.
            ContextHelper.displayConnErrorMsg(activity);
        }
    }
}
