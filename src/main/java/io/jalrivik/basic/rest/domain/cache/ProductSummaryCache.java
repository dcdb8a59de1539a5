/*
 * Caches in Realm, keyed by productId, what a grid or suggestion needs of one product. The price
 * span and any promotion sit in linked objects. taxPercentage is kept beside them because those
 * prices exclude tax.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * What a product grid or search suggestion shows of a product. Prices are before tax.
 */
public class ProductSummaryCache extends RealmObject {

    /**
     * Unique in Realm. ProductFullDetailsCache uses the same id, so each product maps to one
     * summary row, and writing it again under that id targets the same row.
     */
    @PrimaryKey
    private String productId;
    private String name;
    private String thumbImage;
    private double taxPercentage;
    /**
     * Lowest and highest variant type price.
     */
    private ProductPriceRangeCache price;
    /**
     * Null when the product has no promotion.
     */
    private ProductPromotionalPriceCache promotionalPrice;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductSummaryCache() {
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    /**
     * Like any Realm link, this can be null when no range object was stored, so check it before
     * reading lowest or highest.
     */
    public ProductPriceRangeCache getPrice() {
        return price;
    }

    public ProductPromotionalPriceCache getPromotionalPrice() {
        return promotionalPrice;
    }
}
