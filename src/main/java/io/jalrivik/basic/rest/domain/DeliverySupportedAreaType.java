/*
 * Names the geographic scopes a delivery area can cover, from a single zipcode up to worldwide.
 */
package io.jalrivik.basic.rest.domain;

public enum DeliverySupportedAreaType {
    COUNTRY_WIDE, STATE_WIDE, CITY_WIDE, STATE_SPECIFIC, CITY_SPECIFIC, ZIPCODE_SPECIFIC, WORLD_WIDE;
}
