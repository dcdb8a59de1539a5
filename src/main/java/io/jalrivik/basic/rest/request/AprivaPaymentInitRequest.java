/*
 * Carries only the amount to charge as the body that starts a card payment; call setAmount before
 * sending.
 */
package io.jalrivik.basic.rest.request;

/**
 * Starts an Apriva (and Jalrivik PGW) card payment for a purchase: the amount to charge.
 */
public class AprivaPaymentInitRequest {

    private double amount;

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
