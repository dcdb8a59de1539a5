/*
 * Realm-stored postal code row keyed by a numeric id rather than by the code, so one code can
 * appear in several rows. Only suburb and state have getters, and the code is held as a number.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One row of the postal code list: a suburb with its postal code, state code and country code.
 * A postal code can have several suburbs.
 */
public class PostalCodeCache extends RealmObject {

    /**
     * Must be unique per row, since several rows share a postal code.
     */
    @PrimaryKey
    private long id;
    private String suburb;
    private long postalCode;
    /**
     * State code, as State.getCode() gives it.
     */
    private String state;
    /**
     * Country code, as CountryView.getCode() gives it.
     */
    private String country;

    /**
     * Realm needs this public no-argument constructor.
     */
    public PostalCodeCache() {
    }

    public String getSuburb() {
        return suburb;
    }

    public String getState() {
        return state;
    }
}
