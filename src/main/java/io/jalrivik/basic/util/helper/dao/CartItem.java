/*
 * A plain mutable cart line whose fields are all filled through setters, by RewardsHelper among
 * others. No line total is stored, so readers derive it from the parts. For example, quantity 2
 * with a variant at 5.00 and one add-on at 1.50 costs 2 * (5.00 + 1.50) = 13.00.
 */
package io.jalrivik.basic.util.helper.dao;

import java.util.List;

/**
 * One line of the cart, stored as JSON by CartHelper. Its unit price is the variant price plus
 * each add-on price. currency is the symbol shown with prices. A redeemed item is a reward, held
 * under its reservation id and not sent as a purchase. equals is left as identity on purpose:
 * CartHelper removes entries by object.
 */
public class CartItem {

    private String productId;
    private String productName;
    private String image;
    private String currency;
    /**
     * RewardsHelper sets 1 for every redeemed reward. ProductBasicDetailsReOrderHandler copies
     * this value unchanged into its CartReOrderItem.
     */
    private int quantity;
    /**
     * A tax value kept per line, apart from the variant and add-on prices. The re-order check does
     * not read it.
     */
    private double tax;
    private CartItemVariant variant;
    /**
     * ProductBasicDetailsReOrderHandler loops over this list, so it must be non-null by then.
     * RewardsHelper sets it to an empty list.
     */
    private List<CartItemAddon> addons;
    /**
     * Set by RewardsHelper from the redeemable item's reservation id.
     */
    private String reservationId;
    private boolean redeemedItem;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public CartItemVariant getVariant() {
        return variant;
    }

    public void setVariant(CartItemVariant variant) {
        this.variant = variant;
    }

    public List<CartItemAddon> getAddons() {
        return addons;
    }

    public void setAddons(List<CartItemAddon> addons) {
        this.addons = addons;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public boolean isRedeemedItem() {
        return redeemedItem;
    }

    public void setRedeemedItem(boolean redeemedItem) {
        this.redeemedItem = redeemedItem;
    }

    public double getTax() {
        return tax;
    }
}
