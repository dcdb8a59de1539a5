package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.LinearLayout;

import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;

/**
 * Gets the server's delivery charge quotation for a world-wide address and passes it back.
 */
public class DeliveryQuotationAsyncTask extends AsyncTask<String, Activity, Object> {

    public DeliveryQuotationAsyncTask(Activity activity, DeliveryQuotationRequest deliveryQuotationRequest, AlertDialog deliveryLocationDialog,
            DeliveryQuotationAsyncResponse deliveryQuotationAsyncResponse, Button submitButton, LinearLayout progressView) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
