/*
 * The prices are text from String.valueOf(double), so 12.5 appears as "12.5", not "12.50", and
 * must be parsed before comparing or formatting. oldPrice is always set by the re-order handler.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * A price of a cart line before and after re-order validation, as numeric text such as "12.50".
 * newPrice is null when there is no current price.
 */
public class CartPriceReOrderChangedItem {

    private String oldPrice;
    private String newPrice;

    public CartPriceReOrderChangedItem(String oldPrice, String newPrice) {
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getNewPrice() {
        return newPrice;
    }
}
