/*
 * Declares a realmGet$ and realmSet$ pair for each stored field of a product cache record, so code
 * that holds this interface reads and writes every field through accessors of the same type.
 * Scalar fields use String or primitive types. Related data is reached through lists of
 * RealmString, a single ProductVariantCache and a list of ProductAddOnCache.
 */
package io.realm;

import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;

public interface ProductCacheRealmProxyInterface {
    public String realmGet$productId();
    public void realmSet$productId(String value);
    /**
     * Tags, categories and both image lists are strings wrapped as RealmString elements inside a
     * RealmList.
     */
    public RealmList<RealmString> realmGet$tags();
    public void realmSet$tags(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$categories();
    public void realmSet$categories(RealmList<RealmString> value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public double realmGet$rating();
    public void realmSet$rating(double value);
    public int realmGet$comments();
    public void realmSet$comments(int value);
    public boolean realmGet$deliverable();
    public void realmSet$deliverable(boolean value);
    public double realmGet$taxPercentage();
    public void realmSet$taxPercentage(double value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public RealmList<RealmString> realmGet$images();
    public void realmSet$images(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$thumbImages();
    public void realmSet$thumbImages(RealmList<RealmString> value);
    /**
     * Variants is a single ProductVariantCache reference, unlike the add-ons list below.
     */
    public ProductVariantCache realmGet$variants();
    public void realmSet$variants(ProductVariantCache value);
    public RealmList<ProductAddOnCache> realmGet$addOns();
    public void realmSet$addOns(RealmList<ProductAddOnCache> value);
}
