/*
 * Holds only the price text, which is exposed through a getter; there is no matching setter or
 * constructor here.
 */
package io.jalrivik.basic.adapter;

/**
 * An item of the older pre-order list kept by ContextHelper under ITEMS_LIST. itemPrice is numeric
 * text; text that does not parse counts as zero in the total.
 */
public class ProductListItem {

    private String itemPrice;

    public String getItemPrice() {
        return itemPrice;
    }
}
