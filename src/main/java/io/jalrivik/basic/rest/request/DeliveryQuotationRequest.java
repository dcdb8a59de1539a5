/*
 * Pairs a delivery address with the cart lines to be sent there, as the body of a delivery charge
 * quote. Both are set through setters, and the lines stay the caller's own list, not a copy.
 */
package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.DeliveryLocation;

import java.util.List;

/**
 * Asks the server to quote the delivery charge for sending the given cart lines to an address.
 */
public class DeliveryQuotationRequest {

    private DeliveryLocation address;
    private List<CheckoutItem> purchases;

    public void setAddress(DeliveryLocation address) {
        this.address = address;
    }

    public void setPurchases(List<CheckoutItem> purchases) {
        this.purchases = purchases;
    }
}
