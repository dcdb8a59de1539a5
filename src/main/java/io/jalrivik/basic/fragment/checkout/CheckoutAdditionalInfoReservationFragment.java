/*
 * Adds nothing to the pick-up step, so a dine-in order gets exactly the same view and collection
 * details as a pick-up order.
 */
package io.jalrivik.basic.fragment.checkout;

/**
 * Checkout step for dine-in orders; like the pick-up step, it keeps the delivery step's name,
 * notes and ready time, without the address.
 */
public class CheckoutAdditionalInfoReservationFragment extends CheckoutAdditionalInfoPickupFragment {

    public CheckoutAdditionalInfoReservationFragment() {
    }
}
