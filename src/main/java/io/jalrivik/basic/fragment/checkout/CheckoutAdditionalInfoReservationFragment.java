package io.jalrivik.basic.fragment.checkout;

/** Checkout step for dine-in orders; extends the delivery step, whose field holds it (shell). */
public class CheckoutAdditionalInfoReservationFragment extends CheckoutAdditionalInfoDeliveryFragment {

    public CheckoutAdditionalInfoReservationFragment() {
    }
}
