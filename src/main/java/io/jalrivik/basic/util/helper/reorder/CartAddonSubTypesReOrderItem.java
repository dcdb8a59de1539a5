/*
 * The leaf of the add-on result tree built by ProductBasicDetailsReOrderHandler. name pairs the
 * cart's chosen type name with the name of the matched add-on type. Every new value here is null
 * when no sub-type with the cart's SKU was found.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * Re-order result for one add-on sub-type of a cart line: its name, SKU and price, old and new.
 */
public class CartAddonSubTypesReOrderItem {

    private CartReOrderChangedItem name;
    private CartReOrderChangedItem sku;
    private CartPriceReOrderChangedItem price;

    public CartAddonSubTypesReOrderItem(CartReOrderChangedItem name, CartReOrderChangedItem sku, CartPriceReOrderChangedItem price) {
        this.name = name;
        this.sku = sku;
        this.price = price;
    }

    public CartReOrderChangedItem getName() {
        return name;
    }

    public CartReOrderChangedItem getSku() {
        return sku;
    }

    public CartPriceReOrderChangedItem getPrice() {
        return price;
    }
}
