/*
 * Fetches the preferred store's business details over REST on a background thread and fills a
 * contact screen with them. The constructor looks up the views under rootView, onPreExecute shows
 * the loading view, and doInBackground returns the REST result, or null when any exception is
 * thrown. onPostExecute hides the loading view and then shows either the first contact number, the
 * address and the first delivery area, or the error view. It also wires the call button to the
 * dialer and the directions button to a maps link. The strings passed to execute are not read.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.util.ContextHelper;

import java.util.List;

/**
 * Progress values are never published, and the result is typed Object, so onPostExecute checks the
 * runtime type before using it.
 */
public class ContactInfoAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "ContactInfoAsyncTask";

    Activity currentActivity;
    TextView mobileNumbText;
    TextView addressText;
    TextView deliveryAreasText;
    LinearLayout contentView;
    LinearLayout errorView;
    LinearLayout deliveryAreasView;
    LinearLayout mobileNumberView;
    LinearLayout addressView;
    Button getDirectionsButton;
    Button callNowButton;
    /**
     * A null rootView leaves every view field null and skips filling in content in onPostExecute.
     */
    View rootView;
    List<String> addressCityList;
    LinearLayout progressView;


    /**
     * View fields are looked up only when rootView is non-null; otherwise every view field stays
     * null.
     */
    public ContactInfoAsyncTask(Activity activity, View rootView, List<String> addressCityList){
        this.currentActivity = activity;
        this.rootView = rootView;
        this.addressCityList = addressCityList;
        if(this.rootView!=null){
            mobileNumbText = (TextView) this.rootView.findViewById(R.id.contactUsMobileNumberText);
            addressText = (TextView) this.rootView.findViewById(R.id.contactUsAddressText);
            deliveryAreasText  = (TextView) this.rootView.findViewById(R.id.contactUsDeliverAreaText);
            contentView = (LinearLayout) this.rootView.findViewById(R.id.contactUsContent);
            errorView = (LinearLayout) this.rootView.findViewById(R.id.contentUsError500);
            deliveryAreasView = (LinearLayout) this.rootView.findViewById(R.id.contactUsDeliveryAreaContent);
            mobileNumberView = (LinearLayout) this.rootView.findViewById(R.id.contactUsMobileNumberLayout);
            addressView = (LinearLayout) this.rootView.findViewById(R.id.contactUsAddressLayout);
            getDirectionsButton = (Button) this.rootView.findViewById(R.id.getDirectionsButton);
            callNowButton  = (Button) this.rootView.findViewById(R.id.callContactNumbers);
            progressView = (LinearLayout) this.rootView.findViewById(R.id.contactUsLoadingView);
        }
    }

    @Override
    protected void onPreExecute(){
        // The loading view is used here without a null check, so the task expects a non-null
        // rootView.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Object doInBackground(String... params){
        Object response = null;
        try {
            // The path comes from the stored preferred store, so a store id of 12 gives
            // "/business/12/details".
            String url = String.format("/business/%s/details", ContextHelper.getBusinessPreferredStore(currentActivity) ) ;
            RestClient restClient = new RestClient(currentActivity);
            response =  restClient.getObject( url, BusinessInfoResponse.class );
            Log.d( TAG, "Received Request [" + response + "]" );
        } catch (Exception e) {
            // Any failure, including a failed request, is only logged, and response stays null so
            // onPostExecute shows the error view.
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }

        if (response != null) {
            Log.d("JSON", "JSON object recieved in Async Task " + " \n >> " + response.toString());
        }
        return response ;
    }

    @Override
    protected void onPostExecute( Object getContactInfoResponse  ){
        super.onPostExecute( getContactInfoResponse );
        progressView.setVisibility(View.GONE);
        // Content is made visible before the result is checked; both error branches below hide it
        // again.
        mobileNumberView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        if( getContactInfoResponse != null  ) {
            if (getContactInfoResponse instanceof BusinessInfoResponse  ) {
                BusinessInfoResponse contactInfoResponse = (BusinessInfoResponse) getContactInfoResponse;
                if( this.rootView != null ){
                    // Only the first contact number is shown, because getContactInfoList takes the
                    // first list element.
                    mobileNumbText.setText(getContactInfoList( contactInfoResponse.getContactNumbers() ));
                    callNowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dial intent reads whatever number is displayed at click time;
                            // ACTION_DIAL opens the dialer with that number without placing the
                            // call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumbText.getText()));
                            currentActivity.startActivity(intent);
                        }
                    });
                    addressText.setText( contactInfoResponse.getAddress() );
                    getDirectionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address is URL-encoded so that spaces and commas survive as a
                            // single query value.
                            Uri gmmIntentUri = Uri.parse("http://maps.google.co.in/maps?q="+Uri.encode(addressText.getText().toString()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try {
                                currentActivity.startActivity(mapIntent);
                            }catch (ActivityNotFoundException ex) {

                            }
                        }
                    });
                    errorView.setVisibility( View.GONE );
                    contentView.setVisibility( View.VISIBLE );
                    List<String> deliveryAreas = contactInfoResponse.getDeliveryAreas();
                    // A null or empty delivery-area list hides that section; otherwise only the
                    // first area is written into the text view.
                    if (deliveryAreas == null || deliveryAreas.isEmpty()) {
                        if (deliveryAreasView != null) {
                            deliveryAreasView.setVisibility(View.GONE);
                        }
                    } else {
                        if (deliveryAreasView != null) {
                            deliveryAreasText.setText(getContactInfoList(deliveryAreas));
                        }
                    }
                }

            } else {
                Log.d(TAG, "Error occurred Getting Contact Info" );
                // The error branches check for null views, unlike the success branch.
                if( errorView != null && contentView != null ){
                    contentView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d(TAG, "Error occurred Getting Contact Info" );
            if( errorView != null && contentView != null ){
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Returns the first element trimmed, or "" for an empty list; for example, [" 98765 ",
     * "11111"] gives "98765".
     */
    private String getContactInfoList(List<String> contactInfoList )
    {
        String text = "";
        if( !contactInfoList.isEmpty() ){
            text += contactInfoList.get(0);
        }
        return text.trim();
    }


}
