/*
 * Read-only; the name is compared as text, so its spelling must match the gateway names.
 */
package io.jalrivik.basic.rest.domain;

/**
 * A card gateway the business accepts. The provider name is compared with the checkout's gateway
 * names, for example "paycorp" or "apriva".
 */
public class PaymentProviders {

    private String paymentProvider;

    public String getPaymentProvider() {
        return paymentProvider;
    }
}
