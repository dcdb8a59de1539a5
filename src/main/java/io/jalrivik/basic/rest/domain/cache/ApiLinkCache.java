/*
 * Realm-stored link with no getters, so both fields are reachable only through Realm itself.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * A link of a cached resource: its relation name and the API path or URL.
 */
public class ApiLinkCache extends RealmObject {

    private String rel;
    private String href;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ApiLinkCache() {
    }
}
