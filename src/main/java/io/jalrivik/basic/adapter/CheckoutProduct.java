/*
 * Plain data holder that the checkout fills through its setters and the order summary reads back
 * through its getters; no value is checked, so a field never set stays null, 0 or 0.0.
 */
package io.jalrivik.basic.adapter;

/**
 * One cart line as shown in the order summary: its display name, quantity, unit price including
 * add-ons, currency symbol and the add-on lines, one per line.
 */
public class CheckoutProduct {

    private String productName;
    private int quantity;
    /**
     * Unit price as a double with the add-ons already counted; no line total is stored, only this
     * price and the quantity.
     */
    private double price;
    private String currency;
    /**
     * A single string that holds every add-on line, separated by line breaks, rather than a list.
     */
    private String addOns;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAddOns(String addOns) {
        this.addOns = addOns;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getAddOns() {
        return addOns;
    }
}
