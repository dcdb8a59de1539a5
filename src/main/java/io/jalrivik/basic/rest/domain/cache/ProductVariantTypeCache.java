/*
 * Stores one variant type in Realm: its name, its sku, a linked before-tax price and an optional
 * linked promotion. Prices are linked rows rather than plain numbers.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * One type of a variant, such as "Large", with its own sku and price.
 */
public class ProductVariantTypeCache extends RealmObject {

    private String name;
    private String sku;
    private ProductPriceCache price;
    /**
     * Null when this type has no promotion.
     */
    private ProductPromotionalPriceCache promotionalPrice;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductVariantTypeCache() {
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The regular price, kept in a separate link from the promotion so that both can be read side
     * by side.
     */
    public ProductPriceCache getPrice() {
        return price;
    }

    public ProductPromotionalPriceCache getPromotionalPrice() {
        return promotionalPrice;
    }
}
