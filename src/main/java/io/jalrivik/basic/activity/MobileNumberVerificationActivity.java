/*
 * Drives a two-step exchange with the server from one screen. The send button posts the typed
 * number, and the verify button posts the number with the typed code; both go through the same
 * task with different paths. Each answer updates the stored number status. Only a verified status
 * leaves the screen, while an unverified one reveals the code field.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.StatusCode;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.request.MobileNumberVerificationRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.ContextHelper;

/**
 * Verifies the user's mobile number before a purchase: the server sends a code to the number and
 * the code typed back verifies it. The verified state is stored through ContextHelper, and the
 * purchase goes on from the cart (MainActivity with MOBILE_VERIFICATION_PURCHASE_SEND).
 */
public class MobileNumberVerificationActivity extends BaseAppCompactActivity {

    private static final String TAG = "MobileNumberVerificationActivity";

    private EditText mobileNumberText;
    private EditText verificationCodeText;
    private LinearLayout verificationCodeArea;
    private TextView verificationMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verification);
        setTitle(R.string.mobile_verification_title);

        mobileNumberText = (EditText) findViewById(R.id.mobileNumberText);
        verificationCodeText = (EditText) findViewById(R.id.verificationCodeText);
        verificationCodeArea = (LinearLayout) findViewById(R.id.verificationCodeArea);
        verificationMessageText = (TextView) findViewById(R.id.verificationMessageText);

        // Null when no status has been stored yet, and the number field then stays empty.
        NumberStatus numberStatus = ContextHelper.retrieveUserNumber(this);
        if (numberStatus != null) {
            mobileNumberText.setText(numberStatus.getMsisdn());
        }

        findViewById(R.id.sendCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msisdn = mobileNumberText.getText().toString().trim();
                // An invalid number never reaches the server; the message line explains instead.
                if (ContextHelper.isValidMobileNumber(msisdn)) {
                    // Sent with a null code; the task fills the path's %s with the preferred store
                    // id.
                    new MobileNumberVerificationAsyncTask("/business/%s/consumers/msisdn", new MobileNumberVerificationRequest(msisdn, null)).execute("");
                } else {
                    verificationMessageText.setText(R.string.mobile_verification_invalid_number);
                }
            }
        });

        findViewById(R.id.verifyCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MobileNumberVerificationAsyncTask("/business/%s/consumers/msisdn/verify", new MobileNumberVerificationRequest(mobileNumberText.getText().toString().trim(),
                        verificationCodeText.getText().toString().trim())).execute("");
            }
        });
    }

    /**
     * Posts the number alone to have a code sent, or with its code to verify it, and shows the
     * answer: a NumberStatus, an ErrorResponse, or null when the call failed.
     */
    private class MobileNumberVerificationAsyncTask extends AsyncTask<String, Activity, Object> {

        /**
         * Format pattern with one %s for the store id.
         */
        private String path;
        private MobileNumberVerificationRequest request;

        MobileNumberVerificationAsyncTask(String path, MobileNumberVerificationRequest request) {
            this.path = path;
            this.request = request;
        }

        @Override
        protected Object doInBackground(String... params) {
            Object response = null;
            try {
                // E.g. a store id of 42 turns /business/%s/consumers/msisdn into
                // /business/42/consumers/msisdn.
                String url = String.format(path, ContextHelper.getBusinessPreferredStore(MobileNumberVerificationActivity.this));
                // Sends the saved user token as the authorization; the answer is a NumberStatus or
                // an object the client returned in its place, such as an ErrorResponse.
                response = new RestClient(MobileNumberVerificationActivity.this).postObjectWithAuthorization(url,
                        ContextHelper.getUserToken(MobileNumberVerificationActivity.this), request, NumberStatus.class);
                Log.d(TAG, "Received Request [" + response + "]");
            } catch (Exception e) {
                // On any exception the response stays null and is shown as the generic server
                // error.
                Log.d(TAG, e.getMessage(), e.fillInStackTrace());
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            if (response instanceof NumberStatus) {
                NumberStatus numberStatus = (NumberStatus) response;
                // Every NumberStatus is stored as JSON, verified or not, so the latest server
                // state is what gets saved.
                ContextHelper.storeUserNumber(MobileNumberVerificationActivity.this, new Gson().toJson(numberStatus));
                if (numberStatus.isVerified()) {
                    // The flag is set before MainActivity opens, and the extra asks it to carry on
                    // with the purchase; finish removes this screen so back does not return to it.
                    ContextHelper.verifyMobileNumberProcess(MobileNumberVerificationActivity.this, true);
                    Intent intent = new Intent(MobileNumberVerificationActivity.this, MainActivity.class);
                    intent.putExtra(ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND, ContextHelper.MOBILE_VERIFICATION_PURCHASE_SEND);
                    startActivity(intent);
                    finish();
                } else {
                    // An unverified status means a code was sent: the code area is shown and the
                    // message names the number the server reports.
                    verificationCodeArea.setVisibility(View.VISIBLE);
                    verificationMessageText.setText(getString(R.string.mobile_verification_code_sent, numberStatus.getMsisdn()));
                }
            } else if (response instanceof ErrorResponse && StatusCode.MSISDN_VERIFY_CODE_INVALID.equals(((ErrorResponse) response).getCode())) {
                verificationMessageText.setText(R.string.mobile_verification_wrong_code);
            } else {
                verificationMessageText.setText(R.string.error_500);
            }
        }
    }
}
