/*
 * Stores one add-on sub-type in Realm with getters only, so its name, sku and price are filled
 * from outside the class. It is reached through ProductAddOnTypeCache.subTypes.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * The choice that ends up in the cart for an add-on type, such as "Vanilla", with its sku and
 * price.
 */
public class ProductAddOnSubTypeCache extends RealmObject {

    private String name;
    private String sku;
    /**
     * A link to a separate ProductPriceCache row rather than an embedded value, so it is null when
     * no price object was stored.
     */
    private ProductPriceCache price;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductAddOnSubTypeCache() {
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public ProductPriceCache getPrice() {
        return price;
    }
}
