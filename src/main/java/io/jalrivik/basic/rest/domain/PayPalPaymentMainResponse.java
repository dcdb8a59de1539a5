/*
 * Holds only the part of the confirmation it needs, and Gson skips the other keys of the PayPal
 * JSON.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The JSON of a PayPal PaymentConfirmation. Only the payment id inside "response" is used; it is
 * recorded with the server.
 */
public class PayPalPaymentMainResponse {

    private PayPalPaymentResponse response;

    /**
     * Null when the JSON has no response object, so check it before reading the id.
     */
    public PayPalPaymentResponse getResponse() {
        return response;
    }

    /**
     * The "response" object of the confirmation.
     */
    public static class PayPalPaymentResponse {

        private String id;

        public String getId() {
            return id;
        }
    }
}
