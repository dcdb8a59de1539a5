package io.jalrivik.basic.fragment.checkout;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

/** Time picking and comments shared by the checkout's additional info pages (shell). */
public class CheckoutAdditionalCommonHelper {

    public CheckoutAdditionalCommonHelper(Activity activity, String collectionMethod, TextView orderReadyTimeTxt, EditText orderCollectorName, EditText additionalComments) {
    }

    public void updateAdditionalComments() {
    }

    /**
     * Whether "now" can be offered as the ready time, given the preparation time in minutes.
     */
    public boolean isCurrentTimeValidate(int maxPreparationTimeInMinutes) {
        return false;
    }

    /**
     * Sets the ready time to now plus the preparation time in minutes ("as soon as possible").
     */
    public void getDeliveryNowTime(int maxPreparationTimeInMinutes) {
    }

    /**
     * Opens the date and time picker and writes the picked time into orderReadyTimeTxt; the hint,
     * when not null, explains the earliest time.
     */
    public void timeSelectionPicker(int maxPreparationTimeInMinutes, String hintDescription, String addressShortName, TextView orderReadyTimeTxt, TextView orderTimeChoose) {
    }
}
