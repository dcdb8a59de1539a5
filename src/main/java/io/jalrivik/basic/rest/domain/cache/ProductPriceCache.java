/*
 * Holds one before-tax amount in Realm, linked as the price of both variant types and add-on
 * sub-types.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * The price of a variant type or add-on sub-type, before tax, in the business currency.
 */
public class ProductPriceCache extends RealmObject {

    private double amount;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductPriceCache() {
    }

    public double getAmount() {
        return amount;
    }
}
