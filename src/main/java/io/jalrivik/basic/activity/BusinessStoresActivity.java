/*
 * Loads the business's stores off the UI thread, lists them by name in a single-choice list and
 * restarts the app when one is picked. The task fetches the stores and onPostExecute hands the
 * result to showStores or to an error message. showStores keeps the fetched array so a tapped row
 * index maps straight back to its store. The only shared state is the preferred store kept by
 * ContextHelper, which both the fetch URL and the restarted launcher read.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.BusinessStore;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store picker: lists the business's stores with the current one (STORE_ACTIVITY_FRAG_INTENT)
 * checked. Choosing a store makes it the preferred one and runs the start again, which reloads the
 * business details and the catalogue of that store.
 */
public class BusinessStoresActivity extends BaseAppCompactActivity {

    private static final String TAG = "BusinessStoresActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_stores);
        getSupportActionBar().setTitle(R.string.title_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The string argument is ignored; doInBackground builds its URL from the saved preferred
        // store.
        new BusinessStoresAsyncTask(this).execute("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showStores(final BusinessStore[] stores) {
        ListView storeList = (ListView) findViewById(R.id.businessStoresList);
        List<String> storeNames = new ArrayList<>();
        for (BusinessStore store : stores) {
            storeNames.add(store.getName());
        }
        // Rows follow the array order, so row i is stores[i] for both the check mark and the click
        // handler.
        storeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, storeNames));
        String currentStoreId = getIntent().getStringExtra(ContextHelper.STORE_ACTIVITY_FRAG_INTENT);
        // Marks every store whose id equals the one passed in; with a null or unknown id nothing
        // is checked, since equals with a non-matching or null argument returns false.
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].getStoreId().equals(currentStoreId)) {
                storeList.setItemChecked(i, true);
            }
        }
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseStore(stores[position]);
            }
        });
    }

    /**
     * Stores the preferred store's id and name, then restarts from the launcher with a new task
     * so that no screen of the former store stays behind.
     */
    private void chooseStore(BusinessStore store) {
        ContextHelper.saveBusinessPreferredStore(this, store.getStoreId());
        ContextHelper.saveBusinessPreferredStoreName(this, store.getName());
        Intent intent = new Intent(this, StarterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishing first removes the picker as well; the launcher then reads the id saved above
        // and falls back to its own default only when that id is empty.
        finish();
        startActivity(intent);
    }

    /**
     * Fetches the stores of the business through the preferred store.
     */
    private class BusinessStoresAsyncTask extends AsyncTask<String, Activity, Object> {

        private final Activity taskActivity;

        BusinessStoresAsyncTask(Activity taskActivity) {
            this.taskActivity = taskActivity;
        }

        @Override
        protected Object doInBackground(String... params) {
            Object stores = null;
            try {
                // Asks for the stores under the preferred store's id, e.g. an id of 42 gives
                // /business/42/stores.
                String url = String.format("/business/%s/stores", ContextHelper.getBusinessPreferredStore(taskActivity));
                stores = new RestClient(taskActivity).getObject(url, BusinessStore[].class);
            } catch (Exception e) {
                // Any exception leaves the result null, which onPostExecute reports as a
                // connection error.
                Log.d(TAG, e.getMessage(), e.fillInStackTrace());
            }
            return stores;
        }

        @Override
        protected void onPostExecute(Object stores) {
            findViewById(R.id.businessStoresLoadingView).setVisibility(View.GONE);
            // The result is the store array, an ErrorResponse the client returned in its place, or
            // null; the loading view is hidden first in every case.
            if (stores instanceof BusinessStore[]) {
                showStores((BusinessStore[]) stores);
            } else if (stores instanceof ErrorResponse) {
                ContextHelper.displayInternalErrorMsgWithCode(taskActivity, ((ErrorResponse) stores).getCode());
            } else {
                ContextHelper.displayConnErrorMsg(taskActivity);
            }
        }
    }
}
