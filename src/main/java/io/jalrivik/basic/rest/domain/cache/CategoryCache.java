/*
 * Realm-stored copy of a category, keyed by categoryId, with a parent category id, a name, an item
 * count, an image and a list of cached links. Being a RealmObject subclass, its state is read and
 * written only through the getters and setters below.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CategoryCache extends RealmObject {
    @PrimaryKey
    private String categoryId;
    private String parentCategoryId;
    private String name;
    private int itemsCount;
    private String image;
    private RealmList<ApiLinkCache> links;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public CategoryCache() {
    }

    /**
     * Exposes the primary key under the name id; Realm rejects changing a primary key on an object
     * it already manages.
     */
    public String getId() {
        return categoryId;
    }

    public void setId(String id) {
        this.categoryId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Backed by the itemsCount field, which is 0 until set.
     */
    public int getItemCount() {
        return itemsCount;
    }

    public void setItemCount(int itemCount) {
        this.itemsCount = itemCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public RealmList<ApiLinkCache> getLinks() {
        return links;
    }

    public void setLinks(RealmList<ApiLinkCache> links) {
        this.links = links;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    @Override
    public String toString() {
        // Prints links through the RealmList's own toString, so each cached link appears in the
        // output.
        return "Category{" +
                "id='" + categoryId + '\'' +
                "parentCategoryId='" + parentCategoryId + '\'' +
                ", name='" + name + '\'' +
                ", itemsCount=" + itemsCount +
                ", image='" + image + '\'' +
                ", links=" + links +
                '}';
    }
}
