/*
 * Plain holder, filled through setters, that EditCartAddOnListAdpter reads when it draws a row.
 * The currency symbol is kept apart from the number so the adapter can put it in front of the
 * formatted price.
 */
package io.jalrivik.basic.adapter;

/**
 * One row of the edit cart dialog: the variant or an add-on, with its unit price and the currency
 * symbol.
 */
public class EditCartAddOnItem {

    private String name;
    private double price;
    private String currency;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
