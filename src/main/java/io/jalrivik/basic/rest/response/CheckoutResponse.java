/*
 * Has no setters. transactionId stays null and totalAmount 0.0 when the answer lacks them.
 */
package io.jalrivik.basic.rest.response;

/**
 * The server's answer to a checkout: the purchase's transaction id and the total it computed,
 * which the payment screens charge.
 */
public class CheckoutResponse {

    private String transactionId;
    private double totalAmount;

    public String getTransactionId() {
        return transactionId;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
