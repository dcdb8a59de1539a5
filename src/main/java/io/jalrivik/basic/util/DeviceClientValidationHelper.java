/*
 * Offers a static check of whether the default TLS setup already has TLS 1.2 turned on, and a
 * dialog that removes a purchase. The check is static while the dialog needs an instance, and the
 * dialog does not run the check itself, so callers must check first and show the dialog only on
 * failure.
 */
package io.jalrivik.basic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.RemovePurchaseTransactionAsyncTask;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

/** Checks that this device can run a card gateway's payment page. */
public class DeviceClientValidationHelper {

    /**
     * The gateways' pages need TLS 1.2, which devices before Android 5 support but do not turn on
     * by default.
     */
    public static boolean isValidClient() {
        try {
            // Reads the default parameters' protocol list, which holds the protocols turned on
            // rather than all the supported ones. A device that supports TLS 1.2 but leaves it off
            // therefore returns false.
            return Arrays.asList(SSLContext.getDefault().getDefaultSSLParameters().getProtocols()).contains("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            // With no default context, nothing can open the page, so the device counts as
            // unsupported.
            return false;
        }
    }

    /**
     * Tells the user that the card can't be paid on this device. OK removes the purchase, which
     * can't be paid here, so that the order can be placed again with another payment.
     */
    public void showDeviceCompatibleIssueDialog(final Activity activity, final String transactionId, final TextView progressText, final LinearLayout progressBar) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.device_not_supported_title)
                .setMessage(R.string.device_not_supported_message)
                .setCancelable(false)
                .setPositiveButton(R.string.card_on_file_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the progress views to the task and runs it with an empty string
                        // argument; the dialog closes on the click while the task goes on.
                        new RemovePurchaseTransactionAsyncTask(activity, transactionId, progressBar, false, progressText).execute("");
                    }
                })
                .show();
    }
}
