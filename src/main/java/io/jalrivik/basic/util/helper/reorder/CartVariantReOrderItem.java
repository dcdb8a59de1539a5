/*
 * The middle layer around the single variant-type result. The re-order handler always fills it,
 * even when the variant type is gone.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * Re-order result for the variant of a cart line. A cart line holds one chosen type, so types is
 * a single entry.
 */
public class CartVariantReOrderItem {

    private CartVariantTypeReOrderItem types;

    public CartVariantReOrderItem(CartVariantTypeReOrderItem types) {
        this.types = types;
    }

    public CartVariantTypeReOrderItem getTypes() {
        return types;
    }
}
