/*
 * Shows the receipt for a finished order and may then offer to save the card. onCreate first
 * clears the cart and promo code. It then reads the transaction id, amount and two card-on-file
 * flags from the intent, and fills a QR code, a shortened receipt number and the formatted total
 * into the layout's own format strings. A main-thread Handler opens the save dialog one second
 * later when both flags are true, and onDestroy clears it. The dialog's save button hands its
 * views to SaveCardOnFileAsyncTask, which updates them with the result. Back, up and the home
 * button all start MainActivity.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.SaveCardOnFileAsyncTask;
import io.jalrivik.basic.rest.request.SaveCardOnFIleRequest;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.PurchaseHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

public class CheckoutSuccessActivity extends BaseAppCompactActivity {

    private String transactionId;
    /**
     * Read with a default of false, so without the extra no save offer is shown.
     */
    private boolean isCardOnFileEnabled;
    /**
     * Read with a default of true, so only an explicit false suppresses the save offer.
     */
    private boolean duplicateCardDisable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_success_screen);
        getSupportActionBar().setTitle(getString(R.string.checkout_success_screen_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs on every creation, including when the activity is recreated after a configuration
        // change.
        CartHelper.resetCart(this);
        ContextHelper.clearPromoCode(this);

        transactionId = getIntent().getStringExtra(ContextHelper.ORDER_TRX_ID_INTENT);

        final String amount = getIntent().getStringExtra(ContextHelper.ORDER_AMOUNT_INTENT);
        isCardOnFileEnabled= getIntent().getBooleanExtra(ContextHelper.SAVE_CARD_ONFILE_FLOW_ENALED, false);
        duplicateCardDisable= getIntent().getBooleanExtra(ContextHelper.SAVE_CARD_ON_FILE_DUPLICATE, true);

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);

        ImageView qrCode = (ImageView) findViewById(R.id.orderQRCode);
        TextView transactionIdMsg = (TextView) findViewById(R.id.receiptIdText);
        TextView totalAmountText = (TextView) findViewById(R.id.totalAmountText);

        initRewardsCard(businessInfo);

        qrCode.setImageBitmap(PurchaseHelper.getQRCode(transactionId));

        // transactionId needs at least this many characters, or substring throws. With a value of
        // 8, the id ab12cd34ef is shown as #ab12cd34.
        int transactionDigits = getApplicationContext().getResources().getInteger(R.integer.payment_transaction_show_digits);
        // The TextView's layout text serves as the format pattern and must contain one placeholder
        // for the id.
        transactionIdMsg.setText(String.format(transactionIdMsg.getText().toString(), "#" + transactionId.substring(0,transactionDigits)));
        // The amount goes through formatPrice and then formatPriceWithCurrency before filling the
        // HTML pattern, which Html.fromHtml turns into styled text.
        totalAmountText.setText(Html.fromHtml(String.format(totalAmountText.getText().toString(), ContextHelper.formatPriceWithCurrency(this, ContextHelper.formatPrice(amount)))));

        // A Handler created in onCreate posts to the main thread; the save offer appears one
        // second after the receipt, unless the screen is destroyed before then.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both flags must be true, so an enabled flow with duplicateCardDisable false
                // shows nothing.
                if(isCardOnFileEnabled && duplicateCardDisable) {
                    saveCreditCardAcceptDialog();
                }
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so the delayed dialog cannot
        // open on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initRewardsCard(BusinessInfo businessInfo) {
        LinearLayout rewardsCardLayout = (LinearLayout) findViewById(R.id.checkoutLoyaltyCard);

        // The rewards card is hidden every time the receipt is built.
        rewardsCardLayout.setVisibility(View.GONE);
    }

    public void onGoToHomeClick(View v) {
        startMainActivity();
    }

    public void startMainActivity() {
        // No flags are set and finish is not called, so this call only starts MainActivity.
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        startMainActivity();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startMainActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveCreditCardAcceptDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.card_on_file_save_accept_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialogBox = dialogBuilder.create();
        Button cancelSave = (Button)dialogView.findViewById(R.id.cancelSaveCard);
        cancelSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
        final Button saveCard = (Button)dialogView.findViewById(R.id.saveCard);
        Button okButton = (Button)dialogView.findViewById(R.id.okButton);
        // Made clickable each time a dialog is built; the click handler disables it while a
        // request runs.
        saveCard.setClickable(true);
        final ProgressBar progressBar = (ProgressBar)dialogView.findViewById(R.id.progressBar);
        final LinearLayout errorView = (LinearLayout)dialogView.findViewById(R.id.errorView);
        final LinearLayout contentView = (LinearLayout)dialogView.findViewById(R.id.contentView);
        final TextView errorMessage = (TextView) dialogView.findViewById(R.id.errorMessage);
        final LinearLayout successBtnView = (LinearLayout)dialogView.findViewById(R.id.successBtnView);
        final LinearLayout normalBtnView = (LinearLayout)dialogView.findViewById(R.id.normalBtnView);
        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the task starts so repeated taps send only one request; nothing
                // in this file enables it again.
                saveCard.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);

                // The request is created empty here, and the task gets it together with the
                // transaction id.
                SaveCardOnFIleRequest saveCardOnFIleRequest = new SaveCardOnFIleRequest();
                saveCreditCard(progressBar,dialogBox,saveCardOnFIleRequest, errorView, contentView, errorMessage, successBtnView, normalBtnView);

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and cancel both just dismiss the dialog.
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }

    private void saveCreditCard(ProgressBar progressBar, AlertDialog dialogBox, SaveCardOnFIleRequest saveCardOnFIleRequest,LinearLayout errorView, LinearLayout contentView,TextView errorMessage, LinearLayout successBtnView, LinearLayout normalBtnView) {
        // Gives the task the dialog and every view it needs to show progress, an error message or
        // the success buttons.
        SaveCardOnFileAsyncTask saveCardOnFileAsyncTask = new SaveCardOnFileAsyncTask(CheckoutSuccessActivity.this, progressBar, dialogBox, saveCardOnFIleRequest, transactionId, errorView, contentView, errorMessage, successBtnView, normalBtnView);
        // The single empty string is what execute receives; the values the task works with come
        // from its constructor.
        saveCardOnFileAsyncTask.execute(new String[] {""});
    }
}
