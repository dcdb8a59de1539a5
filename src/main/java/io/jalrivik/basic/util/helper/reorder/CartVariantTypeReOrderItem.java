/*
 * Built by the re-order handler from the cart variant's typeSku and price. The new SKU and the new
 * price are both null when no product variant type has that SKU.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * Re-order result for the chosen variant type of a cart line: its SKU and price, old and new.
 */
public class CartVariantTypeReOrderItem {

    private CartReOrderChangedItem sku;
    private CartPriceReOrderChangedItem price;

    public CartVariantTypeReOrderItem(CartReOrderChangedItem sku, CartPriceReOrderChangedItem price) {
        this.sku = sku;
        this.price = price;
    }

    public CartReOrderChangedItem getSku() {
        return sku;
    }

    public CartPriceReOrderChangedItem getPrice() {
        return price;
    }
}
