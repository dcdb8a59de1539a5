/*
 * Runs the start as one background task. Each step calls the server through a single RestClient
 * and stops at the first answer of the wrong type, returning that answer. onPostExecute then
 * either opens MainActivity or hands the answer to showStartError; the retry button runs start
 * again with a fresh task. Between steps the task writes business values, the user token and the
 * cache status through ContextHelper. It also broadcasts the cache update actions that the
 * receiver registered by the application listens for.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.StatusCode;
import io.jalrivik.basic.rest.domain.BusinessStore;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.ConsumerTokenResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.realm.Realm;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The launcher. Reads the business details, stores what the other screens read, gets a consumer
 * token where the business creates consumer accounts automatically, fills the catalogue cache and
 * opens MainActivity. When any step fails it shows why and offers a retry.
 */
public class StarterActivity extends BaseAppCompactActivity {

    private static final String TAG = "StarterActivity";

    private ProgressBar progressBar;
    private TextView statusText;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);
        progressBar = (ProgressBar) findViewById(R.id.starterProgress);
        statusText = (TextView) findViewById(R.id.starterStatusText);
        retryButton = (Button) findViewById(R.id.starterRetryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // The first attempt starts at once; later ones come only from the retry button.
        start();
    }

    private void start() {
        // Resets the screen from any earlier failure before the new attempt.
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusText.setText(R.string.starter_loading);
        new StarterAsyncTask(this).execute("");
    }

    /**
     * Shows why the start stopped: the business is expired or suspended, not found, or the server
     * could not be reached. Only a retry leads on.
     */
    private void showStartError(Object response) {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        if (response instanceof ErrorResponse) {
            String code = ((ErrorResponse) response).getCode();
            if (StatusCode.BUSINESS_SUBSCRIPTION_EXPIRED.equals(code) || StatusCode.BUSINESS_SUSPENDED.equals(code)) {
                statusText.setText(R.string.starter_business_unavailable);
            } else {
                // Any other code is shown as is, e.g. code E42 gives "E42: " followed by the
                // internal error text.
                statusText.setText(code + ": " + getString(R.string.internal_error));
            }
        } else {
            // A null answer, or anything else that is not an ErrorResponse, counts as a connection
            // failure.
            statusText.setText(R.string.connection_error);
        }
    }

    /**
     * Runs the start off the UI thread. Answers the BusinessInfoResponse when every step worked,
     * the ErrorResponse of the step that failed, or null when the server could not be reached.
     */
    private class StarterAsyncTask extends AsyncTask<String, Activity, Object> {

        private final Activity taskActivity;

        StarterAsyncTask(Activity taskActivity) {
            this.taskActivity = taskActivity;
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                String storeId = ContextHelper.getBusinessPreferredStore(taskActivity);
                // With no saved store the app's own id is used; saveBusinessDetails then saves it,
                // so later starts read it back.
                if (storeId == null || storeId.isEmpty()) {
                    storeId = Property.INTERNAL_APP_ID;
                }
                RestClient restClient = new RestClient(taskActivity);
                String url = String.format("/business/%s/details", storeId)
                        + "?timezone=" + URLEncoder.encode(ContextHelper.getCurrentTimeZone(), "UTF-8");
                Object details = restClient.getObject(url, BusinessInfoResponse.class);
                // Anything other than the details, such as an ErrorResponse, ends the start and is
                // shown by showStartError.
                if (!(details instanceof BusinessInfoResponse)) {
                    return details;
                }
                BusinessInfoResponse businessInfoResponse = (BusinessInfoResponse) details;
                saveBusinessDetails(storeId, businessInfoResponse);

                // A consumer account is created only when the business allows it and no token is
                // saved yet, so it happens at most once per saved token.
                if (businessInfoResponse.isAutoConsumerAccountCreationEnabled() && ContextHelper.getUserToken(taskActivity).isEmpty()) {
                    // The device's ANDROID_ID is the key the server receives for the automatic
                    // account.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    Object consumer = restClient.postObject(String.format("/business/%s/consumers/auto", storeId),
                            Collections.singletonMap("deviceId", deviceId), ConsumerTokenResponse.class);
                    if (!(consumer instanceof ConsumerTokenResponse)) {
                        return consumer;
                    }
                    ContextHelper.saveUserToken(taskActivity, ((ConsumerTokenResponse) consumer).getToken());
                    ContextHelper.saveUserAccountDetails(taskActivity, ((ConsumerTokenResponse) consumer).getAccount());
                }

                // PROGRESS is broadcast before the download, then FAILED after a bad catalogue
                // answer or COMPLETE once the cache is filled.
                ContextHelper.broadcastIntent(taskActivity, RealmDbUpdateReceiver.REALM_DB_UPDATE_PROGRESS);
                Object catalogue = restClient.getObject(String.format("/business/%s/catalogue", storeId), JsonArray.class);
                if (!(catalogue instanceof JsonArray)) {
                    ContextHelper.broadcastIntent(taskActivity, RealmDbUpdateReceiver.REALM_DB_UPDATE_FAILED);
                    return catalogue;
                }
                // The JsonArray is turned back into text because the cache helper takes the
                // catalogue as a JSON string.
                fillCatalogueCache(catalogue.toString());
                ContextHelper.broadcastIntent(taskActivity, RealmDbUpdateReceiver.REALM_DB_UPDATE_COMPLETE);
                // The details, not the catalogue, are the success result that onPostExecute checks
                // for.
                return businessInfoResponse;
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e.fillInStackTrace());
                // Any exception, from the network or the cache, gives null, which is shown as a
                // connection error.
                return null;
            }
        }

        /**
         * Stores the values the other screens read. The store chosen earlier stays, under its
         * name; otherwise the business itself is the preferred store.
         */
        private void saveBusinessDetails(String storeId, BusinessInfoResponse businessInfoResponse) {
            BusinessHelper.saveBusinessInfo(taskActivity, businessInfoResponse);
            // Saves the id used for this start, which may be the app's own id when none was saved.
            ContextHelper.saveBusinessPreferredStore(taskActivity, storeId);
            // E.g. after a store named North was picked, the restart keeps North instead of the
            // business name.
            if (ContextHelper.getBusinessPreferredStoreName(taskActivity).isEmpty()) {
                ContextHelper.saveBusinessPreferredStoreName(taskActivity, businessInfoResponse.getBusinessName());
            }
            ContextHelper.saveBusinessCurrencyCode(taskActivity, businessInfoResponse.getCurrency().getCode());
            ContextHelper.saveBusinessCurrencySymbol(taskActivity, businessInfoResponse.getCurrency().getSymbol());
            List<BusinessStore> stores = businessInfoResponse.getStores();
            // A null list and a single store both count as a single-store business.
            ContextHelper.setMultiStoreBusiness(taskActivity, stores != null && stores.size() > 1);
            // Codes are compared case-insensitively; no match saves no country, and with several
            // matches the last one wins.
            for (Country country : ContextHelper.getCountryDeliveryProperty(taskActivity)) {
                if (country.getCode().equalsIgnoreCase(businessInfoResponse.getCountry())) {
                    ContextHelper.saveBusinessCountry(taskActivity, country);
                }
            }
        }

        /**
         * Replaces the catalogue cache with the given JSON array of categories and their products.
         */
        private void fillCatalogueCache(final String catalogueJson) {
            // The status stays IN_PROGRESS while the cache is written and becomes COMPLETED only
            // after the transaction returns; an exception leaves it at IN_PROGRESS.
            ContextHelper.saveRealmDbUpdateStatus(taskActivity, "IN_PROGRESS");
            Realm realm = RealmDbConfiguration.getRealm(taskActivity);
            try {
                // executeTransaction commits all writes together, or cancels them when
                // saveCatalogue throws.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm bgRealm) {
                        BusinessCacheHelper.saveCatalogue(bgRealm, catalogueJson);
                    }
                });
            } finally {
                // The Realm instance is closed even when the transaction throws.
                realm.close();
            }
            ContextHelper.saveRealmDbUpdateStatus(taskActivity, "COMPLETED");
            // The cache time is saved as text in the Property.PO_DATE_TIME_FORMAT pattern.
            ContextHelper.saveLastBusinessCacheDate(taskActivity, new SimpleDateFormat(Property.PO_DATE_TIME_FORMAT).format(new Date()));
        }

        @Override
        protected void onPostExecute(Object response) {
            if (response instanceof BusinessInfoResponse) {
                Intent intent = new Intent(taskActivity, MainActivity.class);
                startActivity(intent);
                // finish keeps the launcher off the back stack.
                finish();
            } else {
                showStartError(response);
            }
        }
    }
}
