/*
 * Holds a before-tax promotional amount and its expiry in Realm. ProductSummaryCache and
 * ProductVariantTypeCache both link to it, and a null link there means no promotion.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * A promotional price, before tax, valid until expiryDate.
 */
public class ProductPromotionalPriceCache extends RealmObject {

    private double amount;
    /**
     * "yyyy-MM-dd'T'HH:mm:ss" in GMT, without a zone suffix.
     */
    private String expiryDate;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductPromotionalPriceCache() {
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Returns the raw string unparsed; a caller must read it as GMT itself, because the text
     * carries no zone.
     */
    public String getExpiryDate() {
        return expiryDate;
    }
}
