package io.jalrivik.basic.rest.response;

/**
 * The server's answer to a CAS payment init: the address of the CAS page that takes the card.
 */
public class CasPaymentInitResponse {

    private String paymentPageUrl;

    public String getPaymentPageUrl() {
        return paymentPageUrl;
    }
}
