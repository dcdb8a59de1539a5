/*
 * Stores one add-on type in Realm. Its sub-types are held in a RealmList, which Realm keeps as an
 * ordered list of links to ProductAddOnSubTypeCache rows.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One type of an add-on, such as "Syrup", with at least one sub-type to choose from.
 */
public class ProductAddOnTypeCache extends RealmObject {

    private String name;
    private RealmList<ProductAddOnSubTypeCache> subTypes;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ProductAddOnTypeCache() {
    }

    public String getName() {
        return name;
    }

    public RealmList<ProductAddOnSubTypeCache> getSubTypes() {
        return subTypes;
    }
}
