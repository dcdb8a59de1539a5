/*
 * A mutable result filled field by field through setters. status sums up the nested old and new
 * values, and REMOVED takes precedence over MODIFIED.
 */
package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * The result of checking one cart line against the current catalogue: its status, the product's
 * name, variant and add-ons with old and new values, and the image to show. An item whose product
 * is gone carries only the status, product id, image, old name and old variant SKU; one whose
 * variant or add-on is gone is REMOVED too, with null new values.
 */
public class CartReOrderItem {

    /**
     * Copied from the cart line, not from the product cache.
     */
    private String productId;
    /**
     * Also taken from the cart line, so a change to the product's image is not reported.
     */
    private String image;
    private CartReOrderStatus status;
    /**
     * Reported only. A name change on its own leaves the status UNMODIFIED in
     * ProductBasicDetailsReOrderHandler.
     */
    private CartReOrderChangedItem name;
    private CartVariantReOrderItem variants;
    /**
     * One entry per add-on of the cart line, in the cart's order. It is empty, not null, for a
     * line with no add-ons.
     */
    private List<CartAddonReOrderItem> addons;
    /**
     * The cart line's quantity, which the new full price is counted for.
     */
    private int quantity;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public CartReOrderStatus getStatus() {
        return status;
    }

    public void setStatus(CartReOrderStatus status) {
        this.status = status;
    }

    public CartReOrderChangedItem getName() {
        return name;
    }

    public void setName(CartReOrderChangedItem name) {
        this.name = name;
    }

    public CartVariantReOrderItem getVariants() {
        return variants;
    }

    public void setVariants(CartVariantReOrderItem variants) {
        this.variants = variants;
    }

    public List<CartAddonReOrderItem> getAddons() {
        return addons;
    }

    public void setAddons(List<CartAddonReOrderItem> addons) {
        this.addons = addons;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
