/*
 * Write-only request value: setters fill it and nothing here reads it back, so the field names
 * matter as JSON keys.
 */
package io.jalrivik.basic.rest.domain;

import java.util.List;

/**
 * One purchased line sent to the server: the product, the chosen variant SKU, the quantity and the
 * SKUs of the chosen add-on sub-types. Prices are left to the server.
 */
public class CheckoutItem {

    private String productId;
    private String variantId;
    /**
     * Stays 0 if setQuantity is never called.
     */
    private int quantity;
    /**
     * Stays null if no add-ons are set; the setter keeps the caller's list by reference.
     */
    private List<String> addOnSubTypeIds;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAddOnSubTypeIds(List<String> addOnSubTypeIds) {
        this.addOnSubTypeIds = addOnSubTypeIds;
    }
}
