/*
 * The constant names travel as strings, so renaming one changes the request.
 */
package io.jalrivik.basic.rest.domain;

/**
 * How the customer pays. The constant names are the values sent in a checkout request.
 */
public enum PaymentMethod {
    CASH_ON_COLLECT, PAY_NOW, PAY_WITH_PAYPAL
}
