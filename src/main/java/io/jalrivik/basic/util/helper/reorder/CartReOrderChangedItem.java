/*
 * A pair of texts set once in the constructor by the re-order handler. old always comes from the
 * cart line. updated is also null when the variant type or add-on sub-type cannot be found.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * A text value of a cart line before and after re-order validation, such as a name or a SKU.
 * updated is null when the product is gone.
 */
public class CartReOrderChangedItem {

    private String old;
    private String updated;

    public CartReOrderChangedItem(String old, String updated) {
        this.old = old;
        this.updated = updated;
    }

    public String getOld() {
        return old;
    }

    public String getUpdated() {
        return updated;
    }
}
