package io.jalrivik.basic.util.helper.reorder;

/**
 * Re-order result for one add-on sub-type of a cart line: its name, SKU and price, old and new.
 */
public class CartAddonSubTypesReOrderItem {

    private CartReOrderChangedItem name;
    private CartReOrderChangedItem sku;
    private CartPriceReOrderChangedItem price;

    public CartReOrderChangedItem getName() {
        return name;
    }

    public void setName(CartReOrderChangedItem name) {
        this.name = name;
    }

    public CartReOrderChangedItem getSku() {
        return sku;
    }

    public void setSku(CartReOrderChangedItem sku) {
        this.sku = sku;
    }

    public CartPriceReOrderChangedItem getPrice() {
        return price;
    }

    public void setPrice(CartPriceReOrderChangedItem price) {
        this.price = price;
    }
}
