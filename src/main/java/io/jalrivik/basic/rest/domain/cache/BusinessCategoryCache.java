/*
 * Realm-stored catalogue entry that pairs a category key with the category record and its own
 * products. Because categoryId is the primary key, Realm allows one stored entry per category.
 * There are getters only, so the fields are filled from the catalogue JSON or by Realm.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One category of the catalogue with the products filed directly under it, as the catalogue
 * endpoint returns it. Field names are the stored schema and the JSON keys.
 */
public class BusinessCategoryCache extends RealmObject {

    /**
     * The same id as category.categoryId; it lets a catalogue refresh update the stored entry.
     */
    @PrimaryKey
    private String categoryId;
    private CategoryCache category;
    /**
     * Products of this category only, not those of its sub-categories. Empty, never null, once
     * stored.
     */
    private RealmList<ProductFullDetailsCache> productsFullDetails;

    /**
     * Realm needs this public no-argument constructor.
     */
    public BusinessCategoryCache() {
    }

    /**
     * Kept equal to the category's own id so entries can be found without opening the linked
     * category.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public CategoryCache getCategory() {
        return category;
    }

    public RealmList<ProductFullDetailsCache> getProductsFullDetails() {
        return productsFullDetails;
    }
}
