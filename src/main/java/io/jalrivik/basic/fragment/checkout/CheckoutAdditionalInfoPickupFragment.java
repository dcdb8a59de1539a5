package io.jalrivik.basic.fragment.checkout;

/** Checkout step for pick-up orders; extends the delivery step, whose field holds it (shell). */
public class CheckoutAdditionalInfoPickupFragment extends CheckoutAdditionalInfoDeliveryFragment {

    public CheckoutAdditionalInfoPickupFragment() {
    }
}
