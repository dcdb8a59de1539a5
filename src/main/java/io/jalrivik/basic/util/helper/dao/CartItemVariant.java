/*
 * A mutable holder for the chosen variant. RewardsHelper fills it with price 0, and the re-order
 * check finds it again by typeSku alone.
 */
package io.jalrivik.basic.util.helper.dao;

/**
 * The chosen variant of a cart line. label is the variant group's name ("[base]" for a product
 * without variants), typeName and typeSku the chosen type, and price its unit price.
 */
public class CartItemVariant {

    private String label;
    private String typeName;
    private String typeSku;
    /**
     * Compared exactly with the price recomputed during re-order, promotion and tax included, so
     * any difference marks the line MODIFIED.
     */
    private double price;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeSku() {
        return typeSku;
    }

    public void setTypeSku(String typeSku) {
        this.typeSku = typeSku;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
