/*
 * Read-only; both strings stay null unless the business JSON provides them.
 */
package io.jalrivik.basic.rest.domain;

/**
 * The business currency: the ISO code (for example "USD") sent to PayPal, and the symbol (for
 * example "$") shown before prices.
 */
public class Currency {

    private String code;
    private String symbol;

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }
}
