/*
 * Stores a product's variant choice in Realm. Its types are an ordered RealmList of
 * ProductVariantTypeCache links, each carrying its own sku and price.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The one variant choice of a product, such as "Size", and its types. The product screen needs
 * at least one type.
 */
public class ProductVariantCache extends RealmObject {

    private String name;
    private RealmList<ProductVariantTypeCache> types;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductVariantCache() {
    }

    public String getName() {
        return name;
    }

    /**
     * On an object read from Realm, this is the managed list, which reflects later writes to it.
     */
    public RealmList<ProductVariantTypeCache> getTypes() {
        return types;
    }
}
