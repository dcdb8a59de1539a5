/*
 * Holds a product's before-tax price span as two doubles in Realm, linked from
 * ProductSummaryCache.price. Where lowest equals highest, a single price can be shown.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * The price span of a product's variant types, before tax. Equal values mean one price.
 */
public class ProductPriceRangeCache extends RealmObject {

    private double lowest;
    private double highest;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductPriceRangeCache() {
    }

    public double getLowest() {
        return lowest;
    }

    public double getHighest() {
        return highest;
    }
}
