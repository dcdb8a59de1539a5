/*
 * Declares matching realmGet$ and realmSet$ accessors for each stored field of a category cache
 * record, and each getter returns the same type its setter accepts.
 */
package io.realm;

import io.jalrivik.basic.rest.domain.cache.ApiLinkCache;

public interface CategoryCacheRealmProxyInterface {
    public String realmGet$categoryId();
    public void realmSet$categoryId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$parentCategoryId();
    public void realmSet$parentCategoryId(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public int realmGet$itemsCount();
    public void realmSet$itemsCount(int value);
    /**
     * Links are a RealmList of ApiLinkCache records rather than plain strings.
     */
    public RealmList<ApiLinkCache> realmGet$links();
    public void realmSet$links(RealmList<ApiLinkCache> value);
}
