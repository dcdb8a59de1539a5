/*
 * The middle level of the add-on result tree. The re-order handler fills it with a single sub-type
 * entry for the cart's one chosen sub-type.
 */
package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * Re-order result for one add-on type of a cart line: its checked sub-types.
 */
public class CartAddonTypeReOrderItem {

    private List<CartAddonSubTypesReOrderItem> subtypes;

    public CartAddonTypeReOrderItem(List<CartAddonSubTypesReOrderItem> subtypes) {
        this.subtypes = subtypes;
    }

    public List<CartAddonSubTypesReOrderItem> getSubtypes() {
        return subtypes;
    }
}
