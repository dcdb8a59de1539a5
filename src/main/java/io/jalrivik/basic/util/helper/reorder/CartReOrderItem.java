package io.jalrivik.basic.util.helper.reorder;

import java.util.List;

/**
 * The result of checking one cart line against the current catalogue: its status, the product's
 * name, variant and add-ons with old and new values, and the image to show. A REMOVED item carries
 * only the status, product id, image and old name.
 */
public class CartReOrderItem {

    private String productId;
    private String image;
    private CartReOrderStatus status;
    private CartReOrderChangedItem name;
    private CartVariantReOrderItem variants;
    private List<CartAddonReOrderItem> addons;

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

    public List<CartAddonReOrderItem> getAddons() {
        return addons;
    }
}
