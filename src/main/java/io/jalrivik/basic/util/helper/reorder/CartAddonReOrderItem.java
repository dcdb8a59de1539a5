/*
 * Wraps a list of type results. ProductBasicDetailsReOrderHandler always gives it a one-entry list
 * holding the matched type.
 */
package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * Re-order result for one add-on of a cart line: its checked types.
 */
public class CartAddonReOrderItem {

    private List<CartAddonTypeReOrderItem> types;

    public CartAddonReOrderItem(List<CartAddonTypeReOrderItem> types) {
        this.types = types;
    }

    public List<CartAddonTypeReOrderItem> getTypes() {
        return types;
    }
}
