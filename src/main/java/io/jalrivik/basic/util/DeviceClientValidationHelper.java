package io.jalrivik.basic.util;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Checks that this device can run a card gateway's payment page (shell). */
public class DeviceClientValidationHelper {

    public static boolean isValidClient() {
        return false;
    }

    public void showDeviceCompatibleIssueDialog(Activity activity, String transactionId, TextView progressText, LinearLayout progressBar) {
    }
}
