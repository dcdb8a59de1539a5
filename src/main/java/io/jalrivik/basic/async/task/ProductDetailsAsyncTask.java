package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.util.cache.BusinessCacheHelper;

/**
 * Fetches and shows a product's full description when the cached one is only a placeholder.
 */
public class ProductDetailsAsyncTask extends AsyncTask<String, Activity, Object> {

    public ProductDetailsAsyncTask(Activity activity, String productId, LinearLayout loadingView, LinearLayout descriptionView,
            TextView descriptionText, BusinessCacheHelper businessCacheHelper) {
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }
}
