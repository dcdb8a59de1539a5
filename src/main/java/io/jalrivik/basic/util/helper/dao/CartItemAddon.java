/*
 * A mutable holder for one chosen add-on. The re-order check finds its current match in the cached
 * product by addonSku alone and then compares the price exactly. Because of this, a changed label,
 * name or sub-type name on its own never changes the line's status.
 */
package io.jalrivik.basic.util.helper.dao;

/**
 * One add-on choice of a cart line. label is the add-on's name (for example "Sauce"), name the
 * chosen type ("None" means no choice), subTypeName the chosen sub-type ("[x1]" when there is only
 * one) and addonSku that sub-type's SKU, which is what a checkout sends. price is per unit.
 */
public class CartItemAddon {

    private String label;
    private String name;
    private String subTypeName;
    /**
     * The only key used to find this add-on again in the product, so two sub-types sharing a SKU
     * cannot be told apart.
     */
    private String addonSku;
    private double price;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getAddonSku() {
        return addonSku;
    }

    public void setAddonSku(String addonSku) {
        this.addonSku = addonSku;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
