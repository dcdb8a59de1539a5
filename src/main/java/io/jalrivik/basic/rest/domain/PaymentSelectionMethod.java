/*
 * Mutable pair filled through setters; id picks the provider, while header is only display text
 * and plays no part in the choice.
 */
package io.jalrivik.basic.rest.domain;

/**
 * One entry of the payment method dialog: the payment provider id and the heading shown for it.
 */
public class PaymentSelectionMethod {

    private String id;
    private String header;

    public void setId(String id) {
        this.id = id;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }
}
