/*
 * Loads one product's details from the preferred store on a worker thread. On the main thread it
 * swaps the loading view for the description view before looking at the result. A response with a
 * description is rendered as HTML. Anything else, including a null description or a failed call,
 * clears the text and shows the internal error message.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.widget.UlTagHandler;

/**
 * Fetches and shows a product's full description when the cached one is only a placeholder. The
 * loading view gives way to the description view whatever the outcome; a failure leaves the
 * description empty and says so in a toast.
 */
public class ProductDetailsAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "ProductDetailsAsyncTask";

    private Activity taskActivity;
    private String productId;
    private LinearLayout loadingView;
    private LinearLayout descriptionView;
    private TextView descriptionText;

    public ProductDetailsAsyncTask(Activity activity, String productId, LinearLayout loadingView, LinearLayout descriptionView,
            TextView descriptionText, BusinessCacheHelper businessCacheHelper) {
        this.taskActivity = activity;
        this.productId = productId;
        this.loadingView = loadingView;
        this.descriptionView = descriptionView;
        this.descriptionText = descriptionText;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Stays null if the request throws; onPostExecute treats that as an error.
        Object productDetailResponse = null;
        try {
            // For example, store 42 and product p1 give "/business/42/products/p1".
            String url = String.format("/business/%s/products/%s", ContextHelper.getBusinessPreferredStore(taskActivity), productId);
            RestClient restClient = new RestClient(taskActivity);
            productDetailResponse = restClient.getObject(url, ProductDetailResponse.class);
            Log.d(TAG, "Received Request [" + productDetailResponse + "]");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return productDetailResponse;
    }

    @Override
    protected void onPostExecute(Object productDetailResponse) {
        super.onPostExecute(productDetailResponse);

        // The views switch before the result is checked, so the loading view is hidden on every
        // outcome.
        loadingView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.VISIBLE);

        // A response whose description is null counts as a failure, not as an empty description.
        if (productDetailResponse instanceof ProductDetailResponse
                && ((ProductDetailResponse) productDetailResponse).getDescription() != null) {
            String description = ((ProductDetailResponse) productDetailResponse).getDescription();
            // No image getter is passed, so images are not loaded; tags that Html.fromHtml does
            // not handle itself go to UlTagHandler.
            descriptionText.setText(Html.fromHtml(description, null, new UlTagHandler()));
        } else {
            Log.d(TAG, "Error occurred Getting Product Details");
            // Clearing the text means nothing set on this view before remains shown.
            descriptionText.setText("");
            ContextHelper.displayInternalErrorMsg(taskActivity);
        }
    }
}
