/*
 * Wraps a single string as a Realm object, because a RealmList here holds objects; toString
 * returns the raw value so the wrapper prints as its string.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;

/**
 * Wraps one string so it can sit in a RealmList, such as an image URL or a category id.
 */
public class RealmString extends RealmObject {

    private String val;

    /**
     * Realm needs this public no-argument constructor.
     */
    public RealmString() {
    }

    public String getVal() {
        return val;
    }

    @Override
    public String toString() {
        // Gives null when val was never set.
        return val;
    }
}
