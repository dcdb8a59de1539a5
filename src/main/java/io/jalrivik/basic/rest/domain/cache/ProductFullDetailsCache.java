/*
 * Pairs a product's summary and its full details under one Realm primary key, so a single lookup
 * by product id reaches both; only the summary has a getter here.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product as listed in a category: the summary the grids show and the full details the product
 * screen shows.
 */
public class ProductFullDetailsCache extends RealmObject {

    /**
     * The same id as productSummary.productId and productDetails.productId.
     */
    @PrimaryKey
    private String productId;
    /**
     * Linked rather than embedded: Realm stores the summary as its own ProductSummaryCache row,
     * and that row is keyed by the same productId.
     */
    private ProductSummaryCache productSummary;
    private ProductCache productDetails;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductFullDetailsCache() {
    }

    public String getProductId() {
        return productId;
    }

    public ProductSummaryCache getProductSummary() {
        return productSummary;
    }
}
