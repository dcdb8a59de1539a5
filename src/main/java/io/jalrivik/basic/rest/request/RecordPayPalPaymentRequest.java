/*
 * Carries one payment id, fixed at construction because there is no setter, as the body of the
 * record call.
 */
package io.jalrivik.basic.rest.request;

/**
 * Records a completed PayPal payment against a purchase by its PayPal payment id.
 */
public class RecordPayPalPaymentRequest {

    private String paymentId;

    public RecordPayPalPaymentRequest(String paymentId) {
        this.paymentId = paymentId;
    }
}
