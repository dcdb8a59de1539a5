/*
 * Shows the first stored incomplete payment (date, transaction id, amount) and lets the user retry
 * or abandon it. retryPayment reads the first stored retry item, picks an async task by the prefix
 * of its payment type and hands it the progress area and text. Cancel, back and the home button
 * all open a confirmation dialog; confirming clears the stored retry items and starts
 * MainActivity, closing it keeps them. Only the first item of the stored list is ever shown or
 * retried.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.payments.JalrivikPgwPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.AprivaPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.CasPaymentValidateAsyncTask;
import io.jalrivik.basic.async.task.payments.IpgPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.NMIPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.PayCorpPaymentCompleteAsyncTask;
import io.jalrivik.basic.async.task.payments.WorldPayCompleteAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.PaymentRetryItem;
import io.jalrivik.basic.util.PaymentStartStage;
import io.jalrivik.basic.util.PaymentType;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import java.util.ArrayList;

public class InCompletePaymentsActivity extends BaseAppCompactActivity {

    private  static String LOG = InCompletePaymentsActivity.class.getName();
    private LinearLayout progressArea;
    private LinearLayout contentArea;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_payments);

        getSupportActionBar().setTitle(getString(R.string.complete_payment_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView date = (TextView) findViewById(R.id.date);
        TextView transactionId = (TextView) findViewById(R.id.transactionId);
        TextView amount = (TextView) findViewById(R.id.amount);
        contentArea = (LinearLayout) findViewById(R.id.contentArea);

        //Progress Components
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.checkoutProcessingText);


        // With an empty list the three fields keep whatever the layout gives them.
        ArrayList<PaymentRetryItem>   retryablePaymentTypes = ContextHelper.getRetryablePaymentTypes(getApplicationContext());

        if(retryablePaymentTypes.size()>0) {
            date.setText(retryablePaymentTypes.get(0).
                    getPaymentRetryAdditionalDetails().getDate());
            transactionId.setText(retryablePaymentTypes.get(0).
                    getPaymentRetryAdditionalDetails().getTransactionId());
            // The amount is stored as a string and parsed with Double.valueOf, so a non-numeric
            // value throws NumberFormatException; for "12.5" the text is the currency symbol
            // followed by formatPrice(12.5).
            amount.setText(BusinessHelper.getBusinessInfo(this).getCurrency().getSymbol() + CommonHelper.formatPrice(Double.valueOf(retryablePaymentTypes.get(0).
                    getPaymentRetryAdditionalDetails().getAmount())));
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The details are hidden and the progress
     * area shown before the task is picked, so the task starts with the progress visible.
     */
    public void retryPayment(View view) {
        contentArea.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);

        ArrayList<PaymentRetryItem>   retryablePaymentTypes  = ContextHelper.getRetryablePaymentTypes(getApplicationContext());

        if (retryablePaymentTypes.size() > 0) {
            PaymentRetryItem paymentRetryItem = retryablePaymentTypes.get(0);

            // Types are matched by prefix in this order, so a type string such as the enum name
            // plus a suffix still reaches its branch, and the first matching prefix wins.
            if(paymentRetryItem.getPaymentType().startsWith(PaymentType.APRIVA.name())) {

                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String reqId = paymentRetryItem.getPaymentRetryAdditionalDetails().getReqId();

                // Only this branch clears the stored retry items before launching its task.
                ContextHelper.clearRetryPaymentItems(getApplicationContext());

                // The Apriva task gets the request id in place of a URL.
                AprivaPaymentCompleteAsyncTask aprivaPaymentCompleteAsyncTask = new AprivaPaymentCompleteAsyncTask(InCompletePaymentsActivity.this, transactionId, amount, progressArea, reqId, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.PAYMENT_RETRY);
                aprivaPaymentCompleteAsyncTask.execute("");
            }
            else if (paymentRetryItem.getPaymentType().startsWith(PaymentType.PAY_CORP.name())) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String url = paymentRetryItem.getUrl();

                // PayCorp, NMI, the Jalrivik gateway, CAS and IPG tasks all get the stored URL
                // with the transaction id and amount, in differing argument orders.
                PayCorpPaymentCompleteAsyncTask payCorpPaymentCompleteAsyncTask = new PayCorpPaymentCompleteAsyncTask(InCompletePaymentsActivity.this, url, transactionId, amount, progressArea, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.PAYMENT_RETRY);
                payCorpPaymentCompleteAsyncTask.execute("");
            }
            else if (paymentRetryItem.getPaymentType().startsWith(PaymentType.NMI.name())) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String url = paymentRetryItem.getUrl();

                NMIPaymentCompleteAsyncTask nmiPaymentCompleteAsyncTask = new NMIPaymentCompleteAsyncTask(InCompletePaymentsActivity.this, url, transactionId, amount, progressArea, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.PAYMENT_RETRY);
                nmiPaymentCompleteAsyncTask.execute("");
            }
            else if (paymentRetryItem.getPaymentType().startsWith(PaymentType.JALRIVIK_PGW.name())) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String url = paymentRetryItem.getUrl();

                JalrivikPgwPaymentCompleteAsyncTask jalrivikPgwPaymentCompleteAsyncTask = new JalrivikPgwPaymentCompleteAsyncTask(InCompletePaymentsActivity.this, transactionId, amount, progressArea, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.PAYMENT_RETRY, url);
                jalrivikPgwPaymentCompleteAsyncTask.execute("");
            }

            else if ( paymentRetryItem.getPaymentType().startsWith(PaymentType.CAS.name()) ) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String url = paymentRetryItem.getUrl();

                CasPaymentValidateAsyncTask casPaymentValidateAsyncTask = new CasPaymentValidateAsyncTask(amount, transactionId, url, InCompletePaymentsActivity.this, progressArea, progressText, PaymentStartStage.PAYMENT_RETRY);
                casPaymentValidateAsyncTask.execute("");
            } else if ( paymentRetryItem.getPaymentType().startsWith(PaymentType.IPG.name()) ) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();
                String url = paymentRetryItem.getUrl();

                IpgPaymentCompleteAsyncTask ipgPaymentCompleteAsyncTask = new IpgPaymentCompleteAsyncTask(amount, transactionId, url, InCompletePaymentsActivity.this, progressArea, progressText, PaymentStartStage.PAYMENT_RETRY);
                ipgPaymentCompleteAsyncTask.execute("");
            }else if ( paymentRetryItem.getPaymentType().startsWith(PaymentType.CREDIT_CALL.name()) ) {
                String transactionId = paymentRetryItem.getPaymentRetryAdditionalDetails().getTransactionId();
                String amount = paymentRetryItem.getPaymentRetryAdditionalDetails().getAmount();

                // A CREDIT_CALL payment is retried with the WorldPay task, passed the USER_RETRY
                // stage rather than PAYMENT_RETRY.
                WorldPayCompleteAsyncTask worldPayCompleteAsyncTask = new WorldPayCompleteAsyncTask(InCompletePaymentsActivity.this,  transactionId, amount, progressArea, progressText, PayCorpPaymentCompleteAsyncTask.PaymentStartStage.USER_RETRY, false);
                worldPayCompleteAsyncTask.execute("");

            }
            else {
                ContextHelper.displayToast("Other Payments not Supported Yet", InCompletePaymentsActivity.this);
                // No task runs to end the progress, so the details come back.
                progressArea.setVisibility(View.GONE);
                contentArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cancel button does not clear anything itself; it only asks for confirmation.
     */
    public void cancelRetryPayment(View view) {
        showVerificationDialogBox();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of finishing the activity.
        showVerificationDialogBox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home) {
            // The dialog is shown and the superclass still gets the item, and its result is
            // returned.
            showVerificationDialogBox();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inflates a custom dialog view and wires its confirm and close buttons to the dialog built
     * from it.
     */
    private void showVerificationDialogBox(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.activity_retry_incomplete_payment_cancel_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog verificationDialog = dialogBuilder.create();
        verificationDialog.show();

        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationDialog.dismiss();
                // Clearing the retry items means they are no longer stored for this screen;
                // MainActivity is started without finishing this activity.
                ContextHelper.clearRetryPaymentItems(getApplicationContext());
                Intent intent = new Intent(InCompletePaymentsActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog, so the stored retry items stay in place.
                verificationDialog.dismiss();
            }
        });

        verificationDialog.show();
    }
}
