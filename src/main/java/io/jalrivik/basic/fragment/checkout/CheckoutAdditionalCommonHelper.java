/*
 * Holds the activity, the ready-time TextView, the notes field and business info read once at
 * construction, and every method works on those. Picking a time runs getEarliestTime, the date
 * picker, the time picker and getClosedMessage in that order. It writes orderReadyTimeTxt only
 * when both the earliest-time check and the open-hours check pass. Notes are mirrored into the
 * cart's CartAdditionalInfo on every edit. None of these methods stores the ready time anywhere
 * but the TextView.
 */
package io.jalrivik.basic.fragment.checkout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import io.jalrivik.basic.R;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartAdditionalInfo;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.DayOfWeek;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time picking and comments shared by the checkout's additional info pages. A ready time is
 * written as "yyyy-MM-dd hh:mm a", the text CheckoutActivity parses, and must fall within the
 * business's open hours of that day, read in the business's time zone.
 */
public class CheckoutAdditionalCommonHelper {

    /**
     * hh is the 12-hour hour and a the AM/PM marker, formatted in the device's default locale and
     * zone; e.g. 14:30 is written as 02:30 PM after the date.
     */
    private static final String READY_TIME_FORMAT = "yyyy-MM-dd hh:mm a";
    /**
     * Zero-padded, so 9:05 becomes 09:05 and plain string comparison against HH:mm open hours
     * orders correctly.
     */
    private static final String OPEN_HOURS_FORMAT = "%02d:%02d";

    private Activity activity;
    private String collectionMethod;
    private TextView orderReadyTimeTxt;
    private EditText additionalComments;
    private BusinessInfo businessInfo;

    public CheckoutAdditionalCommonHelper(Activity activity, String collectionMethod, TextView orderReadyTimeTxt, EditText orderCollectorName, EditText additionalComments) {
        this.activity = activity;
        this.collectionMethod = collectionMethod;
        this.orderReadyTimeTxt = orderReadyTimeTxt;
        this.additionalComments = additionalComments;
        // Read once, so open-hours changes made after construction are not seen.
        this.businessInfo = BusinessHelper.getBusinessInfo(activity);
    }

    /**
     * Fills the notes with the ones kept with the cart and keeps them there as they are typed, so
     * they are not lost when the user leaves the checkout and comes back.
     */
    public void updateAdditionalComments() {
        CartAdditionalInfo cartAdditionalInfo = CartHelper.getCartAdditionalInfo(activity);
        // Nothing is written back here, so an absent cart info stays absent until the first edit.
        if (cartAdditionalInfo != null && cartAdditionalInfo.getAdditionalComments() != null) {
            additionalComments.setText(cartAdditionalInfo.getAdditionalComments());
        }
        additionalComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-read on every edit rather than held, so other fields stored in the cart info
                // are kept and only the comments are replaced.
                CartAdditionalInfo cartAdditionalInfo = CartHelper.getCartAdditionalInfo(activity);
                if (cartAdditionalInfo == null) {
                    cartAdditionalInfo = new CartAdditionalInfo();
                }
                cartAdditionalInfo.setAdditionalComments(s.toString());
                CartHelper.setCartAdditionalInfo(activity, cartAdditionalInfo);
            }
        });
    }

    /**
     * Turns the delivery page into the pick-up or dine-in page: no address, the time and name
     * captions of the collection method, and a ready time picked from the date and time pickers.
     */
    public void showCollectionDetails(View rootView) {
        // Any other method, including null, gets the reservation captions.
        boolean isPickUp = CollectionMethod.PICK_UP.toString().equals(collectionMethod);
        final TextView orderTimeChoose = (TextView) rootView.findViewById(R.id.orderTimeChoose);
        rootView.findViewById(R.id.deliveryLocationView).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.orderReadyTimeHeader)).setText(activity.getString(R.string.checkout_add_info_screen_time_caption,
                activity.getString(isPickUp ? R.string.order_type_pickup : R.string.order_type_reservation)));
        ((TextView) rootView.findViewById(R.id.orderCollectorNameTitleText)).setText(isPickUp
                ? R.string.checkout_add_info_screen_customer_caption_pickup : R.string.checkout_add_info_screen_customer_caption_reservation);
        View.OnClickListener chooseTime = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both triggers are disabled while the pickers are open, so a second tap cannot
                // open another dialog; the date picker's dismiss listener turns them back on.
                orderReadyTimeTxt.setClickable(false);
                orderTimeChoose.setClickable(false);
                // Zero preparation minutes makes the current minute the earliest time, and a null
                // hint leaves the pickers untitled.
                timeSelectionPicker(0, null, "", orderReadyTimeTxt, orderTimeChoose);
            }
        };
        orderReadyTimeTxt.setOnClickListener(chooseTime);
        orderTimeChoose.setOnClickListener(chooseTime);
    }

    /**
     * Whether "now" can be offered as the ready time, given the preparation time in minutes: the
     * store must still be open when the order is ready.
     */
    public boolean isCurrentTimeValidate(int maxPreparationTimeInMinutes) {
        // E.g. 30 minutes asked at 21:45 checks 22:15 against that day's hours.
        return getClosedMessage(getEarliestTime(maxPreparationTimeInMinutes)) == null;
    }

    /**
     * Sets the ready time to now plus the preparation time in minutes ("as soon as possible").
     */
    public void setDeliveryNowTime(int maxPreparationTimeInMinutes) {
        // E.g. 20 minutes at 12:10:45 gives 12:30, because seconds are cleared first.
        orderReadyTimeTxt.setText(formatReadyTime(getEarliestTime(maxPreparationTimeInMinutes)));
        // Clears any validation error left on the field.
        orderReadyTimeTxt.setError(null);
    }

    /**
     * Opens the date picker, then the time picker, and writes the picked time into
     * orderReadyTimeTxt when it is no earlier than now plus the preparation time and the store is
     * open then; otherwise a toast tells why. The hint, when not null, is the pickers' title.
     * Closing the date picker makes both time triggers clickable again.
     */
    public void timeSelectionPicker(int maxPreparationTimeInMinutes, final String hintDescription, String addressShortName, final TextView orderReadyTimeTxt, final TextView orderTimeChoose) {
        // Computed once when the dialog opens; a dialog left open for long still compares against
        // this value.
        final Calendar earliestTime = getEarliestTime(maxPreparationTimeInMinutes);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // The picked date and time are read in the device's zone; getClosedMessage
                        // converts to the business zone itself.
                        Calendar readyTime = Calendar.getInstance();
                        // Calendar months are zero-based, matching what the date picker delivers.
                        readyTime.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                        String closedMessage = getClosedMessage(readyTime);
                        // The earliest-time check is made first, so a time both too early and
                        // outside the hours shows only the earliest-time message.
                        if (readyTime.before(earliestTime)) {
                            ContextHelper.displayToast(activity.getString(R.string.checkout_earliest_time_message, formatReadyTime(earliestTime)), activity);
                        } else if (closedMessage != null) {
                            ContextHelper.displayToast(closedMessage, activity);
                        } else {
                            orderReadyTimeTxt.setText(formatReadyTime(readyTime));
                            orderReadyTimeTxt.setError(null);
                        }
                    }
                }, earliestTime.get(Calendar.HOUR_OF_DAY), earliestTime.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(activity));
                if (hintDescription != null) {
                    timePickerDialog.setTitle(hintDescription);
                }
                timePickerDialog.show();
            }
        }, earliestTime.get(Calendar.YEAR), earliestTime.get(Calendar.MONTH), earliestTime.get(Calendar.DAY_OF_MONTH));
        // Days before the earliest time's day cannot be picked; the one-second margin keeps the
        // minimum just below earliestTime itself.
        datePickerDialog.getDatePicker().setMinDate(earliestTime.getTimeInMillis() - 1000);
        if (hintDescription != null) {
            datePickerDialog.setTitle(hintDescription);
        }
        // Also runs after a date is set, since the date dialog closes as the time picker opens, so
        // the triggers become clickable again while the time picker shows.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                orderReadyTimeTxt.setClickable(true);
                orderTimeChoose.setClickable(true);
            }
        });
        datePickerDialog.show();
    }

    private Calendar getEarliestTime(int maxPreparationTimeInMinutes) {
        // Device time is used; seconds and milliseconds are zeroed before the minutes are added,
        // so the result falls on a whole minute.
        Calendar earliestTime = Calendar.getInstance();
        earliestTime.set(Calendar.SECOND, 0);
        earliestTime.set(Calendar.MILLISECOND, 0);
        earliestTime.add(Calendar.MINUTE, maxPreparationTimeInMinutes);
        return earliestTime;
    }

    private String formatReadyTime(Calendar readyTime) {
        return new SimpleDateFormat(READY_TIME_FORMAT).format(readyTime.getTime());
    }

    /**
     * Null when the store is open at that time, else the message that says when it is open. The
     * open hours of the day (an EVERYDAY entry first) are "HH:mm" times of the business's zone;
     * hours that end before they start run past midnight. No open hours at all means always open.
     */
    private String getClosedMessage(Calendar time) {
        // With no hours configured, every time is accepted.
        if (businessInfo.getOpenHours() == null || businessInfo.getOpenHours().isEmpty()) {
            return null;
        }
        // The zone is GMT followed by the stored offset; e.g. a stored +05:30 gives GMT+05:30, and
        // an unrecognised ID makes TimeZone fall back to GMT.
        Calendar businessTime = Calendar.getInstance(TimeZone.getTimeZone("GMT" + businessInfo.getTimezone()));
        businessTime.setTimeInMillis(time.getTimeInMillis());
        // The English upper-case day name, e.g. MONDAY, is what open-hours entries are matched
        // against.
        String dayOfWeek = businessTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
        BusinessOpenHours openHours = null;
        // An EVERYDAY entry ends the search at once; otherwise the last entry for that day wins.
        for (BusinessOpenHours businessOpenHours : businessInfo.getOpenHours()) {
            if (businessOpenHours.getDayOfWeek().equals(DayOfWeek.EVERYDAY.name())) {
                openHours = businessOpenHours;
                break;
            } else if (businessOpenHours.getDayOfWeek().equals(dayOfWeek)) {
                openHours = businessOpenHours;
            }
        }
        // No entry for that day means the store is closed all day.
        if (openHours == null) {
            return activity.getString(R.string.checkout_store_closed_choose_time_message);
        }
        // Locale.US keeps the digits ASCII, so the text compares correctly with the stored HH:mm
        // strings.
        String timeOfDay = String.format(Locale.US, OPEN_HOURS_FORMAT, businessTime.get(Calendar.HOUR_OF_DAY), businessTime.get(Calendar.MINUTE));
        // Both ends are inclusive. E.g. with 09:00 to 17:00, 12:30 is open and 18:00 closed; with
        // 22:00 to 02:00, 23:30 and 01:00 are open and 03:00 is closed.
        boolean isOpen = openHours.getFrom().compareTo(openHours.getTo()) <= 0
                ? timeOfDay.compareTo(openHours.getFrom()) >= 0 && timeOfDay.compareTo(openHours.getTo()) <= 0
                : timeOfDay.compareTo(openHours.getFrom()) >= 0 || timeOfDay.compareTo(openHours.getTo()) <= 0;
        // The message shows the stored from and to strings unchanged.
        return isOpen ? null : activity.getString(R.string.checkout_store_closed_message, openHours.getFrom(), openHours.getTo());
    }
}
