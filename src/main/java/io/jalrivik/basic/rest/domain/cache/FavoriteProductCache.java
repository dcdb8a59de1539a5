/*
 * Realm-stored favourite keyed by store and product together, so the same product favourited in
 * two stores gives two rows, while favouriting it twice in one store hits the same key.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product the user marked as a favourite in one store. It is not part of the catalogue, so a
 * catalogue refresh leaves it alone.
 */
public class FavoriteProductCache extends RealmObject {

    /**
     * storeId + "/" + productId, so a product is saved once per store.
     */
    @PrimaryKey
    private String id;
    private String productId;
    private String storeId;

    /**
     * Realm needs this public no-argument constructor.
     */
    public FavoriteProductCache() {
    }

    public FavoriteProductCache(String productId, String storeId) {
        // Store s1 and product p9 give the key s1/p9.
        this.id = storeId + "/" + productId;
        this.productId = productId;
        this.storeId = storeId;
    }

    public String getProductId() {
        return productId;
    }
}
