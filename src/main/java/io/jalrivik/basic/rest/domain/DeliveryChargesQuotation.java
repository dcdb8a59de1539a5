/*
 * amount is 0.0 when the quotation JSON has no amount key.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A delivery charge the server quotes for a world-wide address. The accepted quotation is sent
 * back with the checkout.
 */
public class DeliveryChargesQuotation {

    private double amount;

    public double getAmount() {
        return amount;
    }
}
