/*
 * Holds one URL string, which is null when the answer lacks it, so check it before loading the
 * page.
 */
package io.jalrivik.basic.rest.response;

/**
 * The server's answer to a card gateway's init call: the URL of the gateway's payment page for
 * the purchase, which the payment screen loads.
 */
public class PaymentInitResponse {

    private String paymentPageUrl;

    public String getPaymentPageUrl() {
        return paymentPageUrl;
    }
}
