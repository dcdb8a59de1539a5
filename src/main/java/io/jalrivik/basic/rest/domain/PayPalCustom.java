/*
 * Constructor-only value with no getters; both fields are fixed at creation and matter only once
 * turned into JSON.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The custom field attached to a PayPal payment, as JSON: which app build and which user paid, so
 * the payment can be matched to the purchase.
 */
public class PayPalCustom {

    private String internalAppId;
    private String username;

    public PayPalCustom(String internalAppId, String username) {
        this.internalAppId = internalAppId;
        this.username = username;
    }
}
