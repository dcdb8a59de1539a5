package io.jalrivik.basic.fragment.checkout;

import android.support.v4.app.Fragment;

import io.jalrivik.basic.rest.request.DeliveryInfoRequest;

/** Checkout's order summary page: items, charges, promo code and tip (shell). */
public class OrderSummaryFragment extends Fragment {

    public OrderSummaryFragment() {
    }

    /**
     * The promo code the user entered, or null when none.
     */
    public String getPromoCodeValue() {
        return null;
    }

    /**
     * The tip the user chose, 0 when none.
     */
    public double getTipAmount() {
        return 0;
    }

    /**
     * Takes the delivery address and area picked on the additional info page, so the summary can
     * show the delivery charge.
     */
    public void updateDeliveryRequestInfo(DeliveryInfoRequest deliveryInfoRequest) {
    }
}
