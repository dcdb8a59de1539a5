/*
 * Carries only the amount to charge as the body of the initialize call; set it with setAmount
 * first.
 */
package io.jalrivik.basic.rest.request;

/**
 * Starts a PayCorp card payment for a purchase: the amount to charge.
 */
public class PayCorpPaymentInitializeRequest {

    private double amount;

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
