/*
 * Read-only; both fields stay null unless a JSON parser fills them, and the store id goes into
 * paths unchanged.
 */
package io.jalrivik.basic.rest.domain;

/**
 * One store of the business. The store id goes into every /business/{storeId}/... path.
 */
public class BusinessStore {

    private String storeId;
    private String name;

    public String getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }
}
