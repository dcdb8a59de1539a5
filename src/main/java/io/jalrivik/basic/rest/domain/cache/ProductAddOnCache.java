/*
 * Realm-stored add-on group of a product; types holds the choices, and maxSelectionsAllowed caps
 * how many may be picked together.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * An add-on group of a product, such as "Extras". Up to maxSelectionsAllowed of its types can be
 * picked together; a type named "None" stands for no add-on.
 */
public class ProductAddOnCache extends RealmObject {

    private String name;
    /**
     * Zero if the source omits it; the limit is only data here, and nothing in this class enforces
     * it.
     */
    private int maxSelectionsAllowed;
    private RealmList<ProductAddOnTypeCache> types;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductAddOnCache() {
    }

    public String getName() {
        return name;
    }

    public int getMaxSelectionsAllowed() {
        return maxSelectionsAllowed;
    }

    public RealmList<ProductAddOnTypeCache> getTypes() {
        return types;
    }
}
