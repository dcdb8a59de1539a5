/*
 * Wraps one Realm instance with the catalogue, favourite and postal code queries. saveCatalogue is
 * static and works in the caller's open write transaction, while the favourite writes open their
 * own transactions. Catalogue refreshes delete products and categories no longer listed, which
 * makes them drop out of live results such as favourites and cart checks.
 */
package io.jalrivik.basic.util.cache;

import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.FavoriteProductCache;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries on the cached catalogue, favourites and postal codes of one Realm instance. The caller
 * owns the instance and closes it; results are live and follow later cache updates.
 */
public class BusinessCacheHelper {

    /**
     * A top-level category has no parent: null, or an empty id.
     */
    private static final String[] NO_PARENT = new String[]{null, ""};

    /**
     * Owned by the caller; every query and write here goes through it, on its thread.
     */
    private final Realm realm;

    public BusinessCacheHelper(Realm realm) {
        this.realm = realm;
    }

    /**
     * Replaces the cached catalogue with a JSON array of categories; runs inside a write transaction.
     */
    public static void saveCatalogue(Realm realm, String json) {
        // Only the top-level BusinessCategoryCache rows are dropped; the nested objects survive
        // until the stale sweep below.
        realm.delete(BusinessCategoryCache.class);
        realm.createOrUpdateAllFromJson(BusinessCategoryCache.class, json);
        // Categories and products still listed were updated in place, so open screens keep valid
        // objects. The ones no longer listed are deleted, so the cart check sees them as removed.
        Set<String> categoryIds = new HashSet<>();
        Set<String> productIds = new HashSet<>();
        for (BusinessCategoryCache businessCategory : realm.where(BusinessCategoryCache.class).findAll()) {
            categoryIds.add(businessCategory.getCategoryId());
            // A product listed under several categories is counted once in the set.
            for (ProductFullDetailsCache productFullDetails : businessCategory.getProductsFullDetails()) {
                productIds.add(productFullDetails.getProductId());
            }
        }
        List<String> staleCategoryIds = new ArrayList<>();
        for (CategoryCache category : realm.where(CategoryCache.class).findAll()) {
            if (!categoryIds.contains(category.getId())) {
                staleCategoryIds.add(category.getId());
            }
        }
        // A stale product can show up in up to three of these tables, so its id may appear several
        // times in the list; in() matches it either way.
        List<String> staleProductIds = new ArrayList<>();
        for (ProductFullDetailsCache productFullDetails : realm.where(ProductFullDetailsCache.class).findAll()) {
            if (!productIds.contains(productFullDetails.getProductId())) {
                staleProductIds.add(productFullDetails.getProductId());
            }
        }
        for (ProductCache product : realm.where(ProductCache.class).findAll()) {
            if (!productIds.contains(product.getProductId())) {
                staleProductIds.add(product.getProductId());
            }
        }
        for (ProductSummaryCache productSummary : realm.where(ProductSummaryCache.class).findAll()) {
            if (!productIds.contains(productSummary.getProductId())) {
                staleProductIds.add(productSummary.getProductId());
            }
        }
        // One array drives all three product deletes, so a product leaves the full details,
        // summary and product tables together.
        String[] staleProducts = staleProductIds.toArray(new String[0]);
        // Stale ids are collected from getId() and matched here against the categoryId field.
        realm.where(CategoryCache.class).in("categoryId", staleCategoryIds.toArray(new String[0])).findAll().deleteAllFromRealm();
        realm.where(ProductFullDetailsCache.class).in("productId", staleProducts).findAll().deleteAllFromRealm();
        realm.where(ProductSummaryCache.class).in("productId", staleProducts).findAll().deleteAllFromRealm();
        realm.where(ProductCache.class).in("productId", staleProducts).findAll().deleteAllFromRealm();
    }

    /**
     * The top-level categories in catalogue order, each carrying its own products.
     */
    public RealmResults<BusinessCategoryCache> getAllCategory() {
        // Results follow the stored order of the rows, which come from the JSON array.
        return realm.where(BusinessCategoryCache.class)
                .in("category.parentCategoryId", NO_PARENT)
                .findAll();
    }

    /**
     * The category with this id, as a result of at most one entry so callers can watch it for
     * updates; get(0) carries the category's products.
     */
    public RealmResults<BusinessCategoryCache> getProducts(String categoryId) {
        // Returns results rather than a single object so a caller can attach a change listener;
        // the result is empty when the id is not cached.
        return realm.where(BusinessCategoryCache.class)
                .equalTo("categoryId", categoryId)
                .findAll();
    }

    /**
     * Product summaries of the category (not of its sub-categories) whose name contains the
     * text, ignoring case; used by the product search.
     */
    public RealmResults<ProductSummaryCache> getProducts(String categoryId, String name) {
        // When the category is not cached the id list stays empty, so the search matches no
        // product.
        BusinessCategoryCache businessCategory = realm.where(BusinessCategoryCache.class)
                .equalTo("categoryId", categoryId)
                .findFirst();
        String[] productIds = new String[0];
        if (businessCategory != null) {
            productIds = new String[businessCategory.getProductsFullDetails().size()];
            for (int i = 0; i < productIds.length; i++) {
                // Only the category's own productsFullDetails are read, which is why sub-category
                // products are not searched.
                productIds[i] = businessCategory.getProductsFullDetails().get(i).getProductId();
            }
        }
        return realm.where(ProductSummaryCache.class)
                .in("productId", productIds)
                .contains("name", name, Case.INSENSITIVE)
                .findAll();
    }

    /**
     * The direct sub-categories of the category, in catalogue order.
     */
    public RealmResults<BusinessCategoryCache> getSubCategories(String categoryId) {
        // Matching on the parent id gives only one level down; grandchildren are not included.
        return realm.where(BusinessCategoryCache.class)
                .equalTo("category.parentCategoryId", categoryId)
                .findAll();
    }

    /**
     * The first category, in catalogue order, that lists the product; null when none does.
     */
    public BusinessCategoryCache getBusinessCategoryFromProductId(String productId) {
        // Queries through the productsFullDetails link list, so any category that lists the
        // product matches.
        return realm.where(BusinessCategoryCache.class)
                .equalTo("productsFullDetails.productId", productId)
                .findFirst();
    }

    /**
     * The full details the product screen shows, or null when the product is not cached.
     */
    public ProductCache getProductDetails(String productId) {
        return realm.where(ProductCache.class)
                .equalTo("productId", productId)
                .findFirst();
    }

    /**
     * The product's summary (prices, promotion, tax), or null when the product is not cached.
     */
    public ProductSummaryCache getProductSummaryCacheByProductId(String productId) {
        return realm.where(ProductSummaryCache.class)
                .equalTo("productId", productId)
                .findFirst();
    }

    /**
     * The cached products among the cart's product ids, to check the cart against the catalogue.
     * A product missing from the result is no longer sold.
     */
    public RealmResults<ProductCache> getCartProducts(String[] productIds) {
        return realm.where(ProductCache.class)
                .in("productId", productIds)
                .findAll();
    }

    public boolean isFavourited(String productId, String storeId) {
        // count() avoids loading the rows just to test existence.
        return realm.where(FavoriteProductCache.class)
                .equalTo("productId", productId)
                .equalTo("storeId", storeId)
                .count() > 0;
    }

    /**
     * Marks the product as a favourite in the store; saving it twice keeps one entry.
     */
    public void saveFavoriteProduct(final String productId, final String storeId) {
        // Opens its own transaction, so it cannot be called from inside a caller's write
        // transaction the way saveCatalogue is.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(new FavoriteProductCache(productId, storeId));
            }
        });
    }

    public void removeFavoriteProduct(final String productId, final String storeId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes every matching row, and does nothing when the product was not a
                // favourite.
                realm.where(FavoriteProductCache.class)
                        .equalTo("productId", productId)
                        .equalTo("storeId", storeId)
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
    }

    /**
     * Summaries of the store's favourite products that are still in the catalogue.
     */
    public RealmResults<ProductSummaryCache> getFavoriteProducts(String storeId) {
        List<String> productIds = new ArrayList<>();
        // Favourite rows are never touched by saveCatalogue, so a product that returns to the
        // catalogue shows as a favourite again.
        for (FavoriteProductCache favorite : realm.where(FavoriteProductCache.class).equalTo("storeId", storeId).findAll()) {
            productIds.add(favorite.getProductId());
        }
        // The result follows the summary table's order, not the order in which favourites were
        // saved.
        return realm.where(ProductSummaryCache.class)
                .in("productId", productIds.toArray(new String[0]))
                .findAll();
    }

    /**
     * True until the postal code list has been stored, which is then downloaded once.
     */
    public boolean isPostalCodeCacheEmpty() {
        // Any stored row counts, whatever its country.
        return realm.where(PostalCodeCache.class).count() == 0;
    }

    /**
     * Every suburb row with this postal code in the country, in list order.
     */
    public RealmResults<PostalCodeCache> getPostalCodeCacheByPostalCode(long postalCode, String countryCode) {
        // postalCode is numeric, so a code with leading zeros must be parsed first: "0800" matches
        // as 800.
        return realm.where(PostalCodeCache.class)
                .equalTo("postalCode", postalCode)
                .equalTo("country", countryCode)
                .findAll();
    }

    /**
     * The row of one suburb of the postal code, which names its state; null when there is none.
     */
    public PostalCodeCache getPostalCodeCacheByPostalCodeAndSuburb(long postalCode, String countryCode, String suburb) {
        // Returns the first row when several match the same code, country and suburb.
        return realm.where(PostalCodeCache.class)
                .equalTo("postalCode", postalCode)
                .equalTo("country", countryCode)
                .equalTo("suburb", suburb)
                .findFirst();
    }
}
