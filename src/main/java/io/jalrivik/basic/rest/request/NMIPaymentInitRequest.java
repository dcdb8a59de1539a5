/*
 * Carries only the amount to charge; set it with setAmount before sending.
 */
package io.jalrivik.basic.rest.request;

/**
 * Starts an NMI card payment for a purchase: the amount to charge.
 */
public class NMIPaymentInitRequest {

    private double amount;

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
